/*
 * Shows a RefreshTipPopup over the given container, closes it on a tap, and closes it by itself
 * two seconds later.
 */
package app.luckydraw.popup;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public final class PopupAutoDismissRunnable implements Runnable {
    public final ViewGroup container;
    public final RefreshTipPopup popup;

    public PopupAutoDismissRunnable(ViewGroup container, RefreshTipPopup menu) {
        this.container = container;
        this.popup = menu;
    }

    @Override
    public final void run() {
        // NO_GRAVITY with offsets 0,0 places the popup at the top-left of the container's window.
        popup.showAtLocation(container, Gravity.NO_GRAVITY, 0, 0);
        popup.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                popup.dismiss();
            }
        });
        popup.getContentView().postDelayed(new Runnable() {
            @Override
            public final void run() {
                // The check skips a second dismiss when a tap already closed it within the 2000
                // ms.
                if (popup.isShowing())
                    popup.dismiss();
            }
        }, 2000);
    }
}
