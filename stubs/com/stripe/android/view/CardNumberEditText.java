package com.stripe.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.stripe.android.model.CardBrand;

/** Stand-in for the Stripe SDK's card number field (not served): a plain text field checked by brand and Luhn. */
public class CardNumberEditText extends EditText {
    public CardNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isCardNumberValid() {
        String number = getText().toString();
        return CardBrand.of(number).isValidNumber(number);
    }

    /** The digits of a valid number, else null. */
    public String getCardNumber() {
        return isCardNumberValid() ? getText().toString().replaceAll("[ -]", "") : null;
    }
}
