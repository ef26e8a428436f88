package com.stripe.android;

import com.stripe.android.model.StripeIntent;

/** Stand-in for the Stripe SDK's payment result (not served): the declining stand-in never makes one. */
public interface PaymentIntentResult {
    StripeIntent getIntent();
}
