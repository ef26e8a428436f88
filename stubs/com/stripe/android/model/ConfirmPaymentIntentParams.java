package com.stripe.android.model;

/** Stand-in for the Stripe SDK's payment confirmation parameters (not served): the card and the server's client secret. */
public final class ConfirmPaymentIntentParams {
    final PaymentMethodCreateParams paymentMethod;
    final String clientSecret;

    private ConfirmPaymentIntentParams(PaymentMethodCreateParams paymentMethod, String clientSecret) {
        this.paymentMethod = paymentMethod;
        this.clientSecret = clientSecret;
    }

    public static ConfirmPaymentIntentParams createWithPaymentMethodCreateParams(PaymentMethodCreateParams paymentMethod, String clientSecret) {
        return new ConfirmPaymentIntentParams(paymentMethod, clientSecret);
    }
}
