package com.stripe.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** Stand-in for the Stripe SDK's postal code field (not served): a plain text field. */
public class PostalCodeEditText extends EditText {
    public PostalCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
