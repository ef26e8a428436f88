package com.stripe.android;

import android.app.Activity;
import android.content.Intent;

import com.stripe.android.model.ConfirmPaymentIntentParams;

/**
 * Stand-in for the Stripe Android SDK's entry point (not served; payment services are not
 * rebuilt): a payment goes to a page that returns at once, and its result is declined through
 * the callback's onError. It never answers paid.
 */
public class Stripe {
    static final int PAYMENT_REQUEST_CODE = 4242;

    /** Starts the payment page for a result, which comes back to the activity's onActivityResult. */
    public void confirmPayment(Activity activity, ConfirmPaymentIntentParams params) {
        activity.startActivityForResult(new Intent(activity, PaymentDeclineActivity.class), PAYMENT_REQUEST_CODE);
    }

    /** Declines a payment result; false for a result that is not a payment's. */
    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE) return false;
        callback.onError(new Exception("Your card was declined."));
        return true;
    }
}
