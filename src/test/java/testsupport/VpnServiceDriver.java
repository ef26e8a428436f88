package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.launcher.vpn.database.Profile;

import com.github.shadowsocks.bg.VpnService;

import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import proxy.database.ProfileStore;
import com.github.shadowsocks.preference.DataStore;

/**
 * Runs the VPN service as Android would under Robolectric, which neither creates bound services nor
 * runs started ones: ShadowsocksConnection binds to one service instance, and run() hands it each
 * start that Core asked for (other services' starts are kept in otherStarts), then runs the main
 * looper.
 */
public final class VpnServiceDriver {
    public final List<Intent> otherStarts = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceController<VpnService> controller = Robolectric.buildService(VpnService.class).create();

    public VpnServiceDriver() {
        Intent bind = new Intent(app, VpnService.class).setAction(VpnService.ACTION_SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VpnService.class), controller.get().onBind(bind));
    }

    public void run() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(VpnService.class.getName())) {
                controller.withIntent(started).startCommand(0, 0);
            } else {
                otherStarts.add(started);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a profile with this name and selects it, as the server list does before a connect. */
    public static Profile select(String name) {
        Profile profile = new Profile();
        profile.namePut = name;
        ProfileStore.INSTANCE.addProfile(profile);
        DataStore.publicStore.putLong("profileId", profile.id);
        return profile;
    }

    /** Binds a ShadowsocksConnection as the main screen does (traffic every second) and records what it is told. */
    public Recorder connect() {
        Recorder recorder = new Recorder();
        recorder.connection.bandwidthTimeout = 1000L;
        recorder.connection.connect(app, recorder);
        run();
        return recorder;
    }

    public static final class Recorder implements ShadowsocksConnection.Callback {
        public final ShadowsocksConnection connection = new ShadowsocksConnection(new Handler(Looper.getMainLooper()), true);
        public final List<BaseService.State> states = new ArrayList<>();
        public final List<String> names = new ArrayList<>();
        public final List<TrafficStats> traffic = new ArrayList<>();

        @Override
        public void stateChanged(BaseService.State state, String profileName, String msg) {
            states.add(state);
            names.add(profileName);
        }

        @Override
        public void trafficUpdated(long profileId, TrafficStats stats) {
            traffic.add(stats);
        }

        @Override
        public void trafficPersisted(long profileId) {
        }

        @Override
        public void onServiceConnected(IShadowsocksService service) {
        }

        @Override
        public void onServiceDisconnected() {
        }

        @Override
        public void onBinderDied() {
        }
    }
}
