/*
 * Flips the given switch's checked state on each click, then invalidates it so it redraws in the
 * new state.
 */
package app.ui.dragpopup;

import android.view.View;

import com.quamevel.kutogroup.view.KTViewSwitch;

public final class SwitchToggleListener implements View.OnClickListener {
    public final KTViewSwitch switchView;

    @Override
    public final void onClick(View it) {
        this.switchView.setChecked(!this.switchView.getChecked());
        this.switchView.invalidate();

    }

    public SwitchToggleListener(KTViewSwitch switchView) {
        this.switchView = switchView;
    }
}
