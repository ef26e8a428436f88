/*
 * Computes an Integer about a KTViewIndicator on demand as a zero-argument function. Mode 0
 * returns the page count of the indicator's pager adapter, and mode 1 divides the view width by
 * the indicator count.
 */
package unnamed;

import com.quamevel.vpn.global.view.KTViewIndicator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import m.v.c.j_2;

public final class IndicatorCountFunction extends Lambda<Integer> implements Function0<Integer> {

    @Override
    public final Integer invoke() {
        if (mode != 0) {
            if (mode != 1) {
                // Modes other than 0 and 1 end with a NullPointerException.
                throw null;
            }

            // width of a single indicator item
            return  ((KTViewIndicator) view).getWidth() / ((KTViewIndicator) view).getCount();
        }
        // A pager without an adapter never reaches the count, because that branch ends by
        // throwing.
        androidx.viewpager.widget.PagerAdapter adapter = ((KTViewIndicator) view).getPager().getAdapter();
        if (adapter == null) {
            j_2.k();
            throw null;
        }
        j_2.b(adapter, "pager.adapter!!");
        return adapter.getCount();
    }

    public IndicatorCountFunction(int mode, Object view) {
        // The 0 passed up is the function's arity, matching Function0.
        super(0);
        this.mode = mode;
        this.view = view;
    }

    public final int mode;
    public final Object view;
}
