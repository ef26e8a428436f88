/*
 * Runs the connection state machine on the main looper. A start picks a profile and posts the
 * connected step, which starts the local SOCKS port and any enabled proxies and begins traffic
 * polling. A stop or reload takes these down and adds the counted bytes to the profile, then
 * either stops or runs the start path again. The callback list and bandwidth listeners are shared
 * with the binder, which is handed out only for ACTION_SERVICE.
 */
package com.github.shadowsocks.bg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserManager;

import androidx.core.app.NotificationCompat;

import app.directboot.CallbackReceiver;
import app.directboot.DirectBootReceiver;
import app.directboot.VpnScreenMonitor;
import app.json.FileLogger;
import app.proxy.forwarder.HttpProxyServer;
import app.proxy.forwarder.RelayServer;
import app.proxy.socks.relay.RelayChannel;
import app.launcher.vpn.database.Profile;

import com.github.shadowsocks.database.PrivateDatabase;
import com.quamevel.vpn.R;

import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import m.h_2;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.preference.DataStore;

/**
 * Stand-in for the shadowsocks core's VPN service. Started (Core.startService()) it reads the
 * selected profile and goes Connecting, then Connected, reporting traffic (the device's bytes,
 * which a VPN would carry) to the callbacks bound through ShadowsocksConnection; stopped
 * (Core.stopService()) it goes Stopping, then Stopped, and adds the traffic to the profile;
 * reloaded (Core.reloadService()) it restarts. It opens no TUN and carries no traffic. The app's
 * own parts run off it: the screen-off monitor (VpnScreenMonitor) while it is connected, and the
 * direct-boot copy of the profile (DirectBootReceiver), which it reads and writes before the user
 * first unlocks. While connected it offers the tunnel's local SOCKS5 port (LocalSocksServer,
 * connecting out directly) and, as DataStore says, runs the app's proxies: sharing over LAN on port
 * 2013 (RelayServer: SOCKS5 relayed as is, or HTTP turned into SOCKS5), whose hosts getSharedHosts
 * lists and denySharedHost denies; and the parent proxy (HttpProxyServer on loopback port
 * parentProxyPort, through which the tunnel would reach its server). No socket needs protecting
 * from a tunnel that captures nothing.
 */
public class VpnService extends android.net.VpnService {
    public static final String ACTION_SERVICE = "com.github.shadowsocks.SERVICE";
    public static final String ACTION_CLOSE = "com.github.shadowsocks.CLOSE";
    public static final String ACTION_RELOAD = "com.github.shadowsocks.RELOAD";
    private static final String CHANNEL = "service-vpn";
    public static final int SHARE_PORT = 2013;
    public static boolean isRunning;
    public static int parentProxyPort;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseService.State state = BaseService.State.Idle;
    private Profile profile;
    private VpnScreenMonitor screenMonitor;
    private LocalSocksServer socks;
    private RelayServer share;
    private HttpProxyServer parentProxy;
    private long lastTx, lastRx, lastTime, txTotal, rxTotal;
    private final List<IShadowsocksServiceCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<IShadowsocksServiceCallback, Long> bandwidthListeners = new ConcurrentHashMap<>();
    private final IBinder binder = new ServiceBinder();
    private final Function2<Context, Intent, Unit> onAction = (context, intent) -> {
        if (ACTION_CLOSE.equals(intent.getAction()) && state.canStop) stopRunner(false);
        if (ACTION_RELOAD.equals(intent.getAction()) && state.canStop) stopRunner(true);
        return Unit.INSTANCE;
    };
    private final CallbackReceiver actionReceiver = new CallbackReceiver(onAction);

    private final Runnable connected = () -> {
        isRunning = true;
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screen.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver((BroadcastReceiver) screenMonitor.screenReceiver.getValue(), screen);
        startProxies();
        lastTx = totalTx();
        lastRx = totalRx();
        lastTime = SystemClock.elapsedRealtime();
        txTotal = rxTotal = 0;
        changeState(BaseService.State.Connected, null);
        scheduleTraffic();
    };

    private final Runnable trafficTick = () -> {
        com.github.shadowsocks.aidl.TrafficStats stats = count();
        for (IShadowsocksServiceCallback callback : bandwidthListeners.keySet()) callback.trafficUpdated(profile.id, stats);
        scheduleTraffic();
    };

    @Override
    public void onCreate() {
        super.onCreate();
        screenMonitor = new VpnScreenMonitor(this);
        IntentFilter actions = new IntentFilter(ACTION_CLOSE);
        actions.addAction(ACTION_RELOAD);
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(actionReceiver, actions, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(actionReceiver, actions);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return ACTION_SERVICE.equals(intent.getAction()) ? binder : super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (state == BaseService.State.Idle || state == BaseService.State.Stopped) startRunner();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (state.canStop) stopRunner(false);
        unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    private void startRunner() {
        profile = currentProfile();
        if (profile == null) {
            changeState(BaseService.State.Stopped, "No profile selected");
            stopSelf();
            return;
        }
        startForeground(1, notification());
        changeState(BaseService.State.Connecting, null);
        handler.post(connected);
    }

    private void stopRunner(boolean restart) {
        handler.removeCallbacks(connected);
        handler.removeCallbacks(trafficTick);
        changeState(BaseService.State.Stopping, null);
        if (isRunning) {
            isRunning = false;
            unregisterReceiver((BroadcastReceiver) screenMonitor.screenReceiver.getValue());
            screenMonitor.handler.removeMessages(screenMonitor.screenOffWhat);
            stopProxies();
            persistTraffic();
        }
        stopForeground(true);
        if (restart) {
            startRunner();
        } else {
            changeState(BaseService.State.Stopped, null);
            stopSelf();
        }
    }

    private void startProxies() {
        try {
            socks = new LocalSocksServer();
            if (DataStore.getShareOverLan()) {
                share = new RelayServer(SHARE_PORT, socks.port(), DataStore.getShareOverHttp());
                run(share);
            }
            if (DataStore.isParentProxy()) {
                try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                    parentProxyPort = free.getLocalPort();
                }
                parentProxy = new HttpProxyServer(this, parentProxyPort);
                run(parentProxy);
            }
        } catch (IOException e) {
            FileLogger.INSTANCE.logException(e);
        }
    }

    private void stopProxies() {
        if (socks != null) socks.close();
        for (Selector selector : new Selector[]{share == null ? null : share.getSelector(),
                parentProxy == null ? null : parentProxy.getSelector()}) {
            if (selector == null) continue;
            try {
                List<SelectionKey> keys = new ArrayList<>(selector.keys());
                selector.close();
                for (SelectionKey key : keys) key.channel().close();
            } catch (IOException e) {
                FileLogger.INSTANCE.logException(e);
            }
        }
        socks = null;
        share = null;
        parentProxy = null;
    }

    private static void run(Runnable server) {
        Thread thread = new Thread(server, "proxy");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public boolean protect(Socket socket) {
        // Returns true without taking the socket out of any route, unlike
        // android.net.VpnService.protect, which keeps the socket outside the VPN and returns false
        // when that fails.
        return true;
    }

    /**
     * The selected profile, also saved for direct boot. Before the first unlock only that saved copy
     * can be read; DirectBootReceiver then waits for the unlock to write it back.
     */
    private Profile currentProfile() {
        if (userUnlocked()) {
            Profile selected = PrivateDatabase.Companion.getProfileDao().getById(DataStore.getProfileId());
            DirectBootReceiver.INSTANCE.saveProfile(selected);
            return selected;
        }
        if (!DirectBootReceiver.registered) {
            Core.getApp().registerReceiver(DirectBootReceiver.INSTANCE, new IntentFilter(Intent.ACTION_USER_UNLOCKED));
            DirectBootReceiver.registered = true;
        }
        h_2<Profile, Profile> saved = DirectBootReceiver.INSTANCE.readProfiles();
        return saved == null ? null : saved.c;
    }

    private void persistTraffic() {
        count();
        profile.tx += txTotal;
        profile.rx += rxTotal;
        if (userUnlocked()) {
            PrivateDatabase.Companion.getProfileDao().update(profile);
        } else {
            profile.dirty = true;
            DirectBootReceiver.INSTANCE.saveProfile(profile);
        }
        for (IShadowsocksServiceCallback callback : callbacks) callback.trafficPersisted(profile.id);
    }

    private boolean userUnlocked() {
        return Build.VERSION.SDK_INT < 24 || getSystemService(UserManager.class).isUserUnlocked();
    }

    private void changeState(BaseService.State newState, String msg) {
        state = newState;
        String name = profile == null ? null : profile.namePut;
        for (IShadowsocksServiceCallback callback : callbacks) callback.stateChanged(newState.ordinal(), name, msg);
    }

    /** Counts the bytes since the last count into the totals and returns the rates. */
    private com.github.shadowsocks.aidl.TrafficStats count() {
        long now = SystemClock.elapsedRealtime();
        long tx = totalTx() - lastTx;
        long rx = totalRx() - lastRx;
        long millis = Math.max(1, now - lastTime);
        lastTx += tx;
        lastRx += rx;
        lastTime = now;
        txTotal += tx;
        rxTotal += rx;
        return new com.github.shadowsocks.aidl.TrafficStats(tx * 1000 / millis, rx * 1000 / millis);
    }

    private void scheduleTraffic() {
        handler.removeCallbacks(trafficTick);
        if (state != BaseService.State.Connected || bandwidthListeners.isEmpty()) return;
        long timeout = Long.MAX_VALUE;
        for (long each : bandwidthListeners.values()) timeout = Math.min(timeout, each);
        handler.postDelayed(trafficTick, timeout);
    }

    private static long totalTx() {
        return Math.max(0, TrafficStats.getTotalTxBytes());
    }

    private static long totalRx() {
        return Math.max(0, TrafficStats.getTotalRxBytes());
    }

    private Notification notification() {
        if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_service_active)
                .setContentTitle(profile.namePut)
                .setOngoing(true)
                .build();
    }

    private final class ServiceBinder extends android.os.Binder implements IShadowsocksService {
        @Override
        public int getState() {
            return state.ordinal();
        }

        @Override
        public void registerCallback(IShadowsocksServiceCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void unregisterCallback(IShadowsocksServiceCallback callback) {
            callbacks.remove(callback);
            bandwidthListeners.remove(callback);
        }

        @Override
        public void startListeningForBandwidth(IShadowsocksServiceCallback callback, long timeout) {
            bandwidthListeners.put(callback, timeout);
            scheduleTraffic();
        }

        /** The hosts with open connections to the shared port. */
        @Override
        public String getSharedHosts() {
            RelayServer relay = share;
            List<String> hosts = new ArrayList<>();
            if (relay != null) {
                synchronized (RelayChannel.class) {
                    for (Map.Entry<String, Boolean> host : relay.getIpConnections().entrySet()) {
                        Integer count = RelayChannel.connectionCounts.get(host.getKey());
                        if (host.getValue() && count != null && count > 0) hosts.add(host.getKey());
                    }
                }
            }
            return String.join(",", hosts);
        }

        /** Refuses the host's further connections to the shared port. */
        @Override
        public void denySharedHost(String host) {
            RelayServer relay = share;
            if (relay != null) relay.getIpConnections().put(host, false);
        }
    }
}
