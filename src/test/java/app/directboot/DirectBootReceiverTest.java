/*
 * Drives the VPN service through VpnServiceDriver to check the direct-boot copy of the selected
 * profile. Stopping the service saves "Osaka 2", and a start while the user is locked runs from
 * that copy. Traffic counted while locked stays in the copy, marked dirty, and goes into the
 * database only after the unlock broadcast, when the receiver also unregisters.
 */
package app.directboot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.UserManager;

import app.launcher.vpn.database.Profile;

import com.github.shadowsocks.database.PrivateDatabase;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import testsupport.VpnServiceDriver;

@RunWith(RobolectricTestRunner.class)
public class DirectBootReceiverTest {
    @Test
    public void profileSavedForDirectBootIsReadBackAndRestoredOnUnlock() {
        Application app = RuntimeEnvironment.getApplication();
        Profile profile = VpnServiceDriver.select("Osaka 2");
        VpnServiceDriver driver = new VpnServiceDriver();
        // The Recorder collects the states and profile names the service reports; each
        // driver.run() processes the service work left by the start or stop before it.
        VpnServiceDriver.Recorder main = driver.connect();
        Core.startService();
        driver.run();
        Core.stopService();
        driver.run();
        // readProfiles().c is the copy saved for direct boot, and after one connect and stop it
        // names the selected profile.
        assertEquals("Osaka 2", DirectBootReceiver.INSTANCE.readProfiles().c.namePut);

        // After a restart, before the user unlocks: the VPN runs from the saved copy.
        shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(false);
        // Clearing the recordings lets index 1 refer to this start's second report, expected to be
        // Connected with the saved profile's name.
        main.states.clear();
        main.names.clear();
        Core.startService();
        driver.run();
        assertEquals(BaseService.State.Connected, main.states.get(1));
        assertEquals("Osaka 2", main.names.get(1));
        // 5000 bytes received while locked go to the saved copy and mark it dirty; the database
        // row still shows 0.
        ShadowTrafficStats.setTotalRxBytes(5000);
        Core.stopService();
        driver.run();
        assertTrue(DirectBootReceiver.INSTANCE.readProfiles().c.dirty);
        assertEquals(0, PrivateDatabase.Companion.getProfileDao().getById(profile.id).rx);

        shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(true);
        // The unlock broadcast reaches the receiver only after the main looper idles. It writes
        // the copy's 5000 bytes into the profile row, clears dirty and unregisters.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_UNLOCKED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, PrivateDatabase.Companion.getProfileDao().getById(profile.id).rx);
        assertFalse(DirectBootReceiver.INSTANCE.readProfiles().c.dirty);
        assertFalse(DirectBootReceiver.registered);
    }
}
