package com.stripe.android.model;

/** Stand-in for the Stripe SDK's payment intent (not served): its status and last payment error. */
public interface StripeIntent {
    Status getStatus();

    Error getLastPaymentError();

    enum Status {
        Succeeded
    }

    interface Error {
        String getMessage();
    }
}
