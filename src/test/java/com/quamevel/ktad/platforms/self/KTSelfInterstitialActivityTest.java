/*
 * Opens the self-hosted interstitial with a page URL in its intent and follows its close counter.
 * The counter works from startTime, so the test moves startTime back and then lets the looper
 * reach the next half-second tick.
 */
package com.quamevel.ktad.platforms.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quamevel.vpn.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import w6.AdHtmlHelper;
import w6.SelfAdView;

@RunWith(RobolectricTestRunner.class)
public class KTSelfInterstitialActivityTest {
    @Test
    public void showsItsPageCountsDownAndThenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KTSelfInterstitialActivity.class)
                .putExtra(AdHtmlHelper.EXTRA_DATA, "http://www.quamevel.test:18080/");
        KTSelfInterstitialActivity activity = Robolectric.buildActivity(KTSelfInterstitialActivity.class, intent).setup().get();
        SelfAdView page = (SelfAdView) ((FrameLayout) activity.findViewById(R.id.fl_container)).getChildAt(0);
        // The URL is not loaded directly; it is embedded as a src attribute in HTML that is passed
        // to loadDataWithBaseURL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("src=\"http://www.quamevel.test:18080/\""));
        TextView counter = activity.findViewById(R.id.tv_self_counter);
        // The count starts at 5.
        assertEquals("5", counter.getText().toString());

        activity.onBackPressed();
        // Back is ignored while the count is running.
        assertFalse(activity.isFinishing());
        // The counter reads the time since the start, ticking every half second.
        activity.startTime = System.currentTimeMillis() - 2_000;
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("3", counter.getText().toString());
        // Six seconds exceeds the five-second count, so the counter becomes a close mark.
        activity.startTime = System.currentTimeMillis() - 6_000;
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("X", counter.getText().toString());
        // Only a tap on the finished counter closes the activity.
        counter.performClick();
        assertTrue(activity.isFinishing());
    }
}
