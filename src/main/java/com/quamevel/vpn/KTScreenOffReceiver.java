package com.quamevel.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import settings.Settings2;
import com.github.shadowsocks.Core;

/**
 * Sent by VpnScreenMonitor once the screen has stayed off for ten minutes while the VPN runs: the
 * VPN is stopped unless the user keeps it on with the screen off (a setting only VIP users can turn
 * on).
 */
public final class KTScreenOffReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Settings2.INSTANCE.getKeepConnectionAfterScreenOff()) {
            Core.stopService();
        }
    }
}
