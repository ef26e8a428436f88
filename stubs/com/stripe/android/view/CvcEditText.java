package com.stripe.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** Stand-in for the Stripe SDK's CVC field (not served): a plain text field; Card checks its length. */
public class CvcEditText extends EditText {
    public CvcEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getCvcValue() {
        return getText().toString().trim();
    }
}
