package testsupport;

import android.app.Application;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.lifecycle.AppContext;
import appserver.AppServer;

/**
 * Starts the app's server stand-in once per test JVM on loopback, at the port of the tests'
 * domain setting (app.server.domain; the hosts file leads its names here), and gives the test device the
 * Android ID and native library folder that the app's requests carry.
 */
public final class ServerStandIn {
    private ServerStandIn() {
    }

    public static AppServer start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // DeviceInfo reads it from the System table.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        // Robolectric gives no native library folder; the app's requests list it.
        app.getApplicationInfo().nativeLibraryDir = new File(app.getApplicationInfo().dataDir, "lib").getPath();
        try {
            return AppServer.launch(Integer.parseInt(AppContext.domain.substring(AppContext.domain.indexOf(':') + 1)));
        } catch (java.net.BindException e) {
            // A test class in another Robolectric sandbox (its own class loader, e.g. native
            // graphics) has started the stand-in on this port already; it answers here too.
            return null;
        }
    }

    /**
     * Runs the main looper, its clock kept up with real time so that delayed posts run too, until
     * the app hands a result to the reference (or 20 s pass).
     */
    public static <T> T await(AtomicReference<T> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000L;
        while (result.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return result.get();
    }
}
