package com.quamevel.ktad;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

import ads.manager.AdEventListener;
import ads.manager.AdManager;
import app.config.ConfigManager;
import kotlin.Unit;
import testsupport.AndroidKeyStoreStandIn;
import testsupport.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KTAdViewTest {
    Activity activity;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        ServerStandIn.start();
        // The callback's result is held in a reference that ServerStandIn.await can wait on.
        AtomicReference<Boolean> fetched = new AtomicReference<>();
        // The Kotlin callback must return Unit, so the lambda returns Unit.INSTANCE.
        ConfigManager.cache.fetchConfig(0, null, ok -> { fetched.set(ok); return Unit.INSTANCE; });
        assertTrue(ServerStandIn.await(fetched));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void bannerShowsTheAdOfItsPlacementAndFallsBackToTheNextNetwork() throws Exception {
        assertTrue(load("home_banner").getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        // The first entry is expected to fail to load and the second to succeed, so the view ends
        // up showing the second network's banner.
        AdManager.INSTANCE.getMaps().put("test_banner", new KTAdConfig[]{
                new KTAdConfig(0, 2, "admob_fail_banner"), new KTAdConfig(1, 1, "fan_banner")});
        assertTrue(load("test_banner").getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    /**
     * Builds a view for the placement, starts loading and waits until the listener reports a
     * loaded ad. The ad's view is then the first child.
     */
    private KTAdView load(String placement) throws InterruptedException {
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        KTAdView view = new KTAdView(activity);
        view.setPlacement(placement);
        view.setAdListener(new AdEventListener() {
            @Override
            public void onAdLoaded() {
                loaded.set(true);
            }
        });
        view.loadAds();
        assertTrue(ServerStandIn.await(loaded));
        return view;
    }
}
