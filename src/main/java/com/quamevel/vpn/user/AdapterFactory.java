/*
 * Supplies the lazy initializer for the promo screen's adapter: one shared no-argument function
 * that builds a new PromoAdapter each time it is invoked.
 */
package com.quamevel.vpn.user;

import app.main.feature.adapter.PromoAdapter;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AdapterFactory extends Lambda implements Function0 {
    public static final AdapterFactory INSTANCE = new AdapterFactory();

    public AdapterFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return new PromoAdapter();
    }
}
