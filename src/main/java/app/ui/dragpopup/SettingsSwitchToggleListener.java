/*
 * Flips the switch found under sw_settings_switch in the given KTViewSettings on each click,
 * whichever view was clicked. The found view must be a KTViewSwitch for the cast to succeed.
 */
package app.ui.dragpopup;

import android.view.View;

import com.quamevel.kutogroup.view.KTViewSettings;
import com.quamevel.kutogroup.view.KTViewSwitch;
import com.quamevel.vpn.R;

public final class SettingsSwitchToggleListener implements View.OnClickListener {
    public final KTViewSettings settings;


    @Override
    public final void onClick(View it) {

        KTViewSwitch sw = (KTViewSwitch) settings.findCachedView(R.id.sw_settings_switch);
        sw.setChecked(!sw.getChecked());

    }

    public SettingsSwitchToggleListener(KTViewSettings settings) {
        this.settings = settings;
    }
}
