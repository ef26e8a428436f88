package com.stripe.android;

import android.app.Activity;
import android.os.Bundle;

/** Stand-in for the Stripe SDK's payment page: with no payment service it returns at once, and Stripe declines the result. */
public final class PaymentDeclineActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
