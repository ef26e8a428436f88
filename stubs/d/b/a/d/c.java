package d.b.a.d;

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
 * Stand-in for the shrunk name of the shadowsocks core's ShadowsocksConnection: binds to the VPN
 * service (a(context, callback) connects, b(context) disconnects) and hands the service's state and
 * traffic to the Callback (a) on the given handler. f is the bandwidth timeout, g the bound service,
 * d_4 the callback that the service reports to.
 */
public final class c implements ServiceConnection, IBinder.DeathRecipient {
    /** The Callback: c stateChanged, k0 trafficUpdated, U trafficPersisted, d onServiceConnected, a onServiceDisconnected, b onBinderDied. */
    public interface a {
        void c(BaseService.State state, String profileName, String msg);

        void k0(long profileId, e stats);

        void U(long profileId);

        void d(d.b.a.d.a service);

        void a();

        void b();
    }

    public long f;
    public d.b.a.d.a g;
    public final b d_4 = new b() {
        @Override
        public void stateChanged(int state, String profileName, String msg) {
            handler.post(() -> {
                if (callback != null) callback.c(BaseService.State.values()[state], profileName, msg);
            });
        }

        @Override
        public void trafficUpdated(long profileId, e stats) {
            handler.post(() -> {
                if (callback != null) callback.k0(profileId, stats);
            });
        }

        @Override
        public void trafficPersisted(long profileId) {
            handler.post(() -> {
                if (callback != null) callback.U(profileId);
            });
        }
    };

    private final Handler handler;
    private final boolean listenForDeath;
    private a callback;
    private boolean connectionActive;
    private IBinder binder;

    public c(Handler handler, boolean listenForDeath) {
        this.handler = handler;
        this.listenForDeath = listenForDeath;
    }

    /** connect */
    public void a(Context context, a callback) {
        if (connectionActive) return;
        connectionActive = true;
        this.callback = callback;
        Intent intent = new Intent(context, VpnService.class).setAction(VpnService.ACTION_SERVICE);
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /** disconnect */
    public void b(Context context) {
        if (g != null) g.unregisterCallback(d_4);
        if (connectionActive) context.unbindService(this);
        connectionActive = false;
        if (listenForDeath && binder != null) binder.unlinkToDeath(this, 0);
        binder = null;
        g = null;
        callback = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.binder = binder;
        g = (d.b.a.d.a) binder;
        if (listenForDeath) {
            try {
                binder.linkToDeath(this, 0);
            } catch (RemoteException e) {
                // the service is already gone: binderDied follows
            }
        }
        g.registerCallback(d_4);
        if (f > 0) g.y0(d_4, f);
        callback.d(g);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        g = null;
        binder = null;
        if (callback != null) callback.a();
    }

    @Override
    public void binderDied() {
        g = null;
        handler.post(() -> {
            if (callback != null) callback.b();
        });
    }
}
