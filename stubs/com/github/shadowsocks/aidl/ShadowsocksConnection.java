/*
 * Binds to VpnService with ACTION_SERVICE and registers one service callback that reposts every
 * report onto the given handler; connect is ignored while a binding is active, and disconnect
 * drops the service, binder and callback.
 */
package com.github.shadowsocks.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.github.shadowsocks.bg.VpnService;

import com.github.shadowsocks.bg.BaseService;

/**
 * Stand-in for the shadowsocks core's ShadowsocksConnection: binds to the VPN service (connect,
 * disconnect) and hands the service's state and traffic to the Callback on the given handler.
 */
public final class ShadowsocksConnection implements ServiceConnection, IBinder.DeathRecipient {
    public interface Callback {
        void stateChanged(BaseService.State state, String profileName, String msg);

        void trafficUpdated(long profileId, TrafficStats stats);

        void trafficPersisted(long profileId);

        void onServiceConnected(IShadowsocksService service);

        void onServiceDisconnected();

        void onBinderDied();
    }

    public long bandwidthTimeout;
    public IShadowsocksService service;
    /** The callback that the service reports to. */
    public final IShadowsocksServiceCallback serviceCallback = new IShadowsocksServiceCallback() {
        @Override
        public void stateChanged(int state, String profileName, String msg) {
            handler.post(() -> {
                if (callback != null) callback.stateChanged(BaseService.State.values()[state], profileName, msg);
            });
        }

        @Override
        public void trafficUpdated(long profileId, TrafficStats stats) {
            handler.post(() -> {
                if (callback != null) callback.trafficUpdated(profileId, stats);
            });
        }

        @Override
        public void trafficPersisted(long profileId) {
            handler.post(() -> {
                if (callback != null) callback.trafficPersisted(profileId);
            });
        }
    };

    private final Handler handler;
    private final boolean listenForDeath;
    private Callback callback;
    private boolean connectionActive;
    private IBinder binder;

    public ShadowsocksConnection(Handler handler, boolean listenForDeath) {
        this.handler = handler;
        this.listenForDeath = listenForDeath;
    }

    public void connect(Context context, Callback callback) {
        if (connectionActive) return;
        connectionActive = true;
        this.callback = callback;
        Intent intent = new Intent(context, VpnService.class).setAction(VpnService.ACTION_SERVICE);
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public void disconnect(Context context) {
        if (service != null) service.unregisterCallback(serviceCallback);
        if (connectionActive) context.unbindService(this);
        connectionActive = false;
        if (listenForDeath && binder != null) binder.unlinkToDeath(this, 0);
        binder = null;
        service = null;
        callback = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.binder = binder;
        // The binder is cast straight to the interface, which works only while the service runs in
        // this process, unlike the shadowsocks core's connection, which wraps the binder with
        // AIDL's asInterface.
        service = (IShadowsocksService) binder;
        if (listenForDeath) {
            try {
                binder.linkToDeath(this, 0);
            } catch (RemoteException e) {
                // the service is already gone: binderDied follows
            }
        }
        service.registerCallback(serviceCallback);
        if (bandwidthTimeout > 0) service.startListeningForBandwidth(serviceCallback, bandwidthTimeout);
        callback.onServiceConnected(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
        binder = null;
        if (callback != null) callback.onServiceDisconnected();
    }

    @Override
    public void binderDied() {
        service = null;
        handler.post(() -> {
            if (callback != null) callback.onBinderDied();
        });
    }
}
