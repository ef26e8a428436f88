package d.d.b.c;

import android.view.View;
import android.view.ViewGroup;

/**
 * The app's shrunk view helper that the user center calls to lock the plans a promo doesn't cover.
 */
public final class a {
    private a() {
    }

    /** Enables or disables a view and every view inside it. */
    public static void E(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                E(group.getChildAt(i), enabled);
            }
        }
    }
}
