/*
 * Turns screen broadcasts into scheduling on the monitor's handler. Screen-off while the VPN runs
 * records the time and queues a check ten seconds later, and screen-on cancels any queued check.
 */
package app.directboot;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.github.shadowsocks.bg.VpnService;

import m.v.c.j_2;

public final class ScreenStateReceiver extends BroadcastReceiver {
    public final VpnScreenMonitor.ScreenReceiverFactory factory;

    public ScreenStateReceiver(VpnScreenMonitor.ScreenReceiverFactory factory) {
        super();
        this.factory = factory;
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onReceive(Context context, Intent intent) {
        if (j_2.a(intent != null ? intent.getAction() : null, "android.intent.action.SCREEN_OFF")) {
            if (VpnService.isRunning) {
                this.factory.monitor.lastScreenOffTime = System.currentTimeMillis();
                // Removing the pending message first keeps at most one check queued when
                // screen-off arrives repeatedly.
                this.factory.monitor.handler.removeMessages(this.factory.monitor.screenOffWhat);
                this.factory.monitor.handler.sendEmptyMessageDelayed(this.factory.monitor.screenOffWhat, 10000L);
            }
        } else if (j_2.a(intent != null ? intent.getAction() : null, "android.intent.action.SCREEN_ON")) {
            // The check is cancelled even when the VPN is not running, so a check queued earlier
            // cannot fire after the screen comes back on.
            this.factory.monitor.handler.removeMessages(this.factory.monitor.screenOffWhat);
        }
    }
}
