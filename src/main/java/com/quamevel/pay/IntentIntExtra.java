/*
 * Supplies an int extra from a KTUnionPayActivity's launching intent, for use as a lazy
 * initializer. The variant number picks the key, and a missing extras bundle or a missing key both
 * yield 0.
 */
package com.quamevel.pay;

import android.content.Intent;
import android.os.Bundle;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Variant 0 reads the "amount" extra, variant 1 the "promo_id" extra.
public final class IntentIntExtra extends Lambda<Integer> implements Function0<Integer> {
    /**
     * owner must be a KTUnionPayActivity; it is stored as Object and cast only when invoke runs.
     */
    public IntentIntExtra(int variant, Object owner) {
        super(0);
        this.variant = variant;
        this.owner = owner;
    }

    public final int variant;
    public final Object owner;

    @Override
    public final Integer invoke() {
        // Any variant other than 0 or 1 reaches throw null, which raises a NullPointerException.
        if (variant != 0) {
            if (variant != 1) {
                throw null;
            }
            Intent intent = ((KTUnionPayActivity) owner).getIntent();
            Intrinsics.checkNotNullExpressionValue(intent, "intent");
            Bundle bundle = intent.getExtras();
            // Bundle.getInt returns 0 for an absent key, so a launch without promo_id gives 0.
            return Integer.valueOf(bundle != null ? bundle.getInt("promo_id") : 0);
        }
        Intent intent = ((KTUnionPayActivity) owner).getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        Bundle bundle = intent.getExtras();
        return Integer.valueOf(bundle != null ? bundle.getInt("amount") : 0);
    }
}
