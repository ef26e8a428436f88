package com.stripe.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.stripe.android.model.Card;

import kotlin.Pair;

/** Stand-in for the Stripe SDK's expiry field (not served): a plain text field read as MM/YY or MM/YYYY. */
public class ExpiryDateEditText extends EditText {
    public ExpiryDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDateValid() {
        return getValidDateFields() != null;
    }

    /** Month and four-digit year of a date that has not passed, else null. */
    public Pair<Integer, Integer> getValidDateFields() {
        String digits = getText().toString().replaceAll("\\D", "");
        if (digits.length() != 4 && digits.length() != 6) return null;
        int month = Integer.parseInt(digits.substring(0, 2));
        int year = Integer.parseInt(digits.substring(2)) + (digits.length() == 4 ? 2000 : 0);
        return Card.isValidExpiry(month, year) ? new Pair<>(month, year) : null;
    }
}
