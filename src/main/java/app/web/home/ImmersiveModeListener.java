/*
 * Re-applies fixed system UI flag bits to the window's decor view each time its visibility
 * changes, so bits the system clears are set again.
 */
package app.web.home;

import android.view.View;
import android.view.Window;

import m.v.c.j_2;

public final class ImmersiveModeListener implements View.OnSystemUiVisibilityChangeListener {

    public final Window window;

    public ImmersiveModeListener(Window window, int visibility) {
        this.window = window;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        View decorView1 = this.window.getDecorView();
        j_2.b(decorView1, "decorView");
        View decorView2 = this.window.getDecorView();
        j_2.b(decorView2, "decorView");
        // ORs 4098 into the current flags, keeping any other flags already set.
        decorView1.setSystemUiVisibility(decorView2.getSystemUiVisibility() | 4098);
    }
}
