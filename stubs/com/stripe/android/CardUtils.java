package com.stripe.android;

import com.stripe.android.model.CardBrand;

/** Stand-in for the Stripe SDK's card helpers (not served): the brand that a number's first digits show. */
public final class CardUtils {
    private CardUtils() {
    }

    public static CardBrand getPossibleCardBrand(String number) {
        return CardBrand.of(number);
    }
}
