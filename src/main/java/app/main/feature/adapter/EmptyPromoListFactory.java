package app.main.feature.adapter;

import java.util.ArrayList;

import m.v.b.a;
import m.v.c.k_2;

/**
 * Loader that returns a new empty promo list on every call.
 */
public final class EmptyPromoListFactory extends k_2 implements a {

    public static final EmptyPromoListFactory instance = new EmptyPromoListFactory();

    public EmptyPromoListFactory() {
        super(0);
    }

    @Override
    public Object invoke() {

        return new ArrayList<>();
    }
}
