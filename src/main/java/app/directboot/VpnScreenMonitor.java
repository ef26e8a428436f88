/*
 * Tracks how long the screen stays off while the VPN service runs. The screen receiver records the
 * screen-off time and posts message 1 to a main-thread handler. The handler re-posts itself every
 * ten seconds until more than ten minutes have passed, then starts ScreenOffService and broadcasts
 * to a named receiver class. Turning the screen on removes the pending message and ends the
 * polling.
 */
package app.directboot;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.github.shadowsocks.bg.ScreenOffService;
import com.github.shadowsocks.bg.VpnService;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class VpnScreenMonitor {
    /**
     * Wall-clock milliseconds of the latest screen-off, written by ScreenStateReceiver and read by
     * the handler.
     */
    public long lastScreenOffTime;
    public final VpnService service;
    public final String screenOffReceiverClass;
    public final int screenOffWhat;
    public final long screenOffTimeout;
    public final Handler handler;
    /**
     * Created on first access through ScreenReceiverFactory, so the receiver and the handler share
     * this monitor's fields.
     */
    public final Lazy screenReceiver;

    static final class ScreenReceiverFactory extends Lambda implements Function0 {
        final VpnScreenMonitor monitor;

        ScreenReceiverFactory(VpnScreenMonitor monitor) {
            super(0);
            this.monitor = monitor;
        }

        @Override
        public Object invoke() {
            return new ScreenStateReceiver(this);
        }
    }

    public VpnScreenMonitor(VpnService service) {
        this.service = service;
        this.screenOffReceiverClass = "com.quamevel.vpn.KTScreenOffReceiver";
        this.screenOffWhat = 1;
        // Ten minutes in milliseconds. Example: the screen goes off at t=0 and checks run at about
        // 10 s, 20 s and so on. At 600 s the difference of 600000 is not yet greater than the
        // timeout, so the check near 610 s starts the service.
        this.screenOffTimeout = 600000L;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == VpnScreenMonitor.this.screenOffWhat) {
                    if (VpnService.isRunning) {
                        // Any exception is swallowed and nothing is re-posted, so polling stops
                        // until the next screen-off.
                        try {
                            long currentTimeMillis = System.currentTimeMillis();
                            VpnScreenMonitor monitor = VpnScreenMonitor.this;
                            // once the screen has been off long enough, hand over to ScreenOffService
                            if (currentTimeMillis - monitor.lastScreenOffTime > monitor.screenOffTimeout) {
                                // API 26 and later restrict starting services from the background,
                                // so a foreground-service start is used there.
                                if (Build.VERSION.SDK_INT >= 26) {
                                    monitor.service.startForegroundService(new Intent(monitor.service, ScreenOffService.class));
                                } else {
                                    monitor.service.startService(new Intent(monitor.service, ScreenOffService.class));
                                }
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(monitor.service, monitor.screenOffReceiverClass));
                                monitor.service.sendBroadcast(intent);
                            } else {
                                sendEmptyMessageDelayed(monitor.screenOffWhat, 10000L);
                            }
                        } catch (Exception ignored) {
                            // ignored
                        }
                    }
                }
            }
        };
        this.screenReceiver = LazyKt.lazy(new ScreenReceiverFactory(this));
    }
}
