/*
 * Shared stateless loader for PromoAdapter; each invoke returns a new, empty ArrayList, so a load
 * starts with no promos.
 */
package app.main.feature.adapter;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class EmptyPromoListFactory extends Lambda implements Function0 {

    public static final EmptyPromoListFactory instance = new EmptyPromoListFactory();

    public EmptyPromoListFactory() {
        super(0);
    }

    @Override
    public Object invoke() {

        return new ArrayList<>();
    }
}
