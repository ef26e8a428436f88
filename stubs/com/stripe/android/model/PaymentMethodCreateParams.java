package com.stripe.android.model;

/** Stand-in for the Stripe SDK's payment method parameters (not served): the card to pay with. */
public final class PaymentMethodCreateParams {
    final Card card;

    PaymentMethodCreateParams(Card card) {
        this.card = card;
    }
}
