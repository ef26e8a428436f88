/*
 * Shared click listener that flips a clicked view's activated state, so the view acts as a
 * checkbox.
 */
package app.feedback.dialog;

import android.view.View;

public final class IgnoreToggle implements View.OnClickListener {

    public final static IgnoreToggle instance = new IgnoreToggle();

    @Override
    public final void onClick (View view) {
        view.setActivated (!view.isActivated ());

    }
}
