/*
 * Robolectric tests of InterstitialManager: loading units from config, the gap that canShowAd
 * enforces, showing an ad as a started activity, and reloading once the ad screen closes. Each
 * test's listener stores its callbacks in AtomicReferences, and ServerStandIn.await hands back
 * what they stored. Tests set the static lastShownTime directly to put the last show before or
 * past the gap.
 */
package ads.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicReference;

import app.config.ConfigManager;
import com.quamevel.ktad.KTAdConfig;
import kotlin.Unit;
import standin.ads.PlaceholderAd;
import testsupport.AndroidKeyStoreStandIn;
import testsupport.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {
    /**
     * The config fetch must succeed before any manager loads, since the ad units are looked up
     * from it.
     */
    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        ServerStandIn.start();
        AtomicReference<Boolean> fetched = new AtomicReference<>();
        ConfigManager.cache.fetchConfig(0, null, ok -> { fetched.set(ok); return Unit.INSTANCE; });
        assertTrue(ServerStandIn.await(fetched));
    }

    @Test
    public void interstitialLoadsFromTheConfigShowsAfterTheGapAndLoadsAgainAfterItIsClosed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        AtomicReference<Boolean> closed = new AtomicReference<>();
        InterstitialManager manager = new InterstitialManager("resume_interstitial");
        manager.listener = new AdEventListener() {
            @Override
            public void onAdLoaded() {
                loaded.set(true);
            }

            @Override
            public void onAdClosed() {
                closed.set(true);
            }
        };
        manager.loadAds();
        assertTrue(ServerStandIn.await(loaded));
        // The first adapter's unit is the one configured for the "resume_interstitial" placement.
        assertEquals("admob_resume_interstitial", manager.adapters.get(0).adUnitId);

        // With the last show set to now the gap hasn't passed, so canShowAd is false and showAd
        // starts no activity.
        InterstitialManager.lastShownTime = System.currentTimeMillis();
        assertFalse(manager.canShowAd());
        manager.showAd(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Moving the last show back by requestTimeoutMs + 1 puts the gap just past the limit; with
        // a timeout of T ms the gap becomes at least T+1, so showing is allowed.
        InterstitialManager.lastShownTime -= AdManager.requestTimeoutMs + 1;
        assertTrue(manager.canShowAd());
        manager.showAd(activity);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaceholderAd.Screen.class.getName(), shown.getComponent().getClassName());
        // AdMob ranks first; the Audience Network ad stays ready.
        assertTrue(manager.adapters.get(0).showing);
        assertTrue(manager.hasLoadedAdapter());

        // Clearing loaded makes the next await wait for a new load, the one that follows the
        // close.
        loaded.set(null);
        // Finishing the started ad screen is what brings onAdClosed and the reload.
        Robolectric.buildActivity(PlaceholderAd.Screen.class, shown).setup().get().finish();
        assertTrue(ServerStandIn.await(closed));
        assertTrue(ServerStandIn.await(loaded));
        assertTrue(manager.hasLoadedAdapter());
    }

    @Test
    public void audienceNetworkInterstitialShowsWhenTheAdMobUnitFailsAndLoadsAgainAfterItIsClosed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The placement map gets an entry for "fan_first" with two units, so this test doesn't
        // depend on the fetched config for that name.
        AdManager.INSTANCE.getMaps().put("fan_first", new KTAdConfig[]{new KTAdConfig(0, 1, "admob_fail"), new KTAdConfig(1, 2, "fan_first")});
        AtomicReference<Integer> failed = new AtomicReference<>();
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        AtomicReference<Boolean> closed = new AtomicReference<>();
        InterstitialManager manager = new InterstitialManager("fan_first");
        manager.listener = new AdEventListener() {
            @Override
            public void onAdLoaded() {
                loaded.set(true);
            }

            @Override
            public void onAdFailed(int errorCode) {
                failed.set(errorCode);
            }

            @Override
            public void onAdClosed() {
                closed.set(true);
            }
        };
        manager.loadAds();
        assertTrue(ServerStandIn.await(loaded));
        // Both outcomes reach the one listener: onAdFailed from the first unit and onAdLoaded from
        // the second.
        assertNotNull(ServerStandIn.await(failed));

        // A lastShownTime of 0 puts the last show far in the past, so the gap cannot block this
        // show.
        InterstitialManager.lastShownTime = 0L;
        manager.showAd(activity);
        // This start is read from the application's shadow, unlike the first test, which reads it
        // from the activity's.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlaceholderAd.Screen.class.getName(), shown.getComponent().getClassName());
        // After its only ready ad is shown, no adapter holds a loaded one until the screen closes.
        assertFalse(manager.hasLoadedAdapter());

        loaded.set(null);
        Robolectric.buildActivity(PlaceholderAd.Screen.class, shown).setup().get().finish();
        assertTrue(ServerStandIn.await(closed));
        assertTrue(ServerStandIn.await(loaded));
        assertTrue(manager.hasLoadedAdapter());
    }
}
