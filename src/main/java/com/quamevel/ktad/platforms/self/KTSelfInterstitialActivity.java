/*
 * Shows a full-screen interstitial ad from a string passed in the launching intent, with a
 * five-second countdown before it can be closed. The string is read lazily, only once, and serves
 * three roles: the presence check in onCreate, the ad view's unit id, and the input for the
 * generated HTML. A handler on the creating thread's looper repaints the counter every half second
 * until more than five seconds have passed since construction, then attaches a CloseClickListener.
 */
package com.quamevel.ktad.platforms.self;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.TextView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import w6.AdHtmlHelper;
import w6.CloseClickListener;
import w6.SelfAdView;

public final class KTSelfInterstitialActivity extends Activity {
    public final Lazy adViewLazy;
    public final Lazy dataLazy;
    public final Handler counterHandler;
    /**
     * Starting count on screen; the handler subtracts whole elapsed seconds from it.
     */
    public final int countdownSeconds = 5;
    /**
     * Set in the constructor, not onCreate, so the countdown also covers the time before the
     * layout appears.
     */
    public long startTime;

    public KTSelfInterstitialActivity() {
        super();
        this.dataLazy = LazyKt.lazy(new DataLookup());
        this.adViewLazy = LazyKt.lazy(new AdViewFactory());
        Looper looper = Looper.myLooper();
        // Looper.myLooper() returns null on a thread without a looper; the check fails fast there.
        Intrinsics.checkNotNull(looper);
        this.counterHandler = new Countdown(this, looper);
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extra data there is nothing to render, and the factory's not-null checks would
        // throw, so the activity finishes before inflating.
        if (getData() == null) {
            finish();
            return;
        }
        setContentView(com.quamevel.vpn.R.layout.layout_self_it);
        ((FrameLayout) findViewById(com.quamevel.vpn.R.id.fl_container)).addView((SelfAdView) adViewLazy.getValue(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Starts the loop at once; each later tick is posted by the handler itself.
        counterHandler.sendEmptyMessage(0);
    }

    /**
     * Empty on purpose: the back key does not dismiss the ad.
     */
    @Override
    public void onBackPressed() {
    }

    public final String getData() {
        return (String) dataLazy.getValue();
    }

    private final class AdViewFactory extends Lambda implements Function0 {
        @Override
        public Object invoke() {
            SelfAdView view = new SelfAdView(KTSelfInterstitialActivity.this);
            String unitId = getData();
            Intrinsics.checkNotNull(unitId);
            view.setUnitId(unitId);
            AdHtmlHelper helper = AdHtmlHelper.Companion;
            String data = getData();
            Intrinsics.checkNotNull(data);
            String html = helper.getAdHtml(data);
            Intrinsics.checkNotNullParameter(html, "data");
            // The markup is loaded as UTF-8 text/html with no base or history URL.
            view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            return view;
        }

        AdViewFactory() {
            super(0);
        }
    }

    private final class DataLookup extends Lambda implements Function0 {
        @Override
        public Object invoke() {
            Bundle extras = getIntent().getExtras();
            // Null when the intent has no extras or no string under the key; onCreate then
            // finishes.
            String data = extras == null ? null : extras.getString(AdHtmlHelper.EXTRA_DATA);
            return data;
        }

        DataLookup() {
            super(0);
        }
    }

    // Counts down the remaining seconds, then turns the counter into a close button.
    private final class Countdown extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Intrinsics.checkNotNullParameter(msg, "msg");
            long playTime = System.currentTimeMillis() - startTime;
            TextView tvCounter = ((TextView) findViewById(com.quamevel.vpn.R.id.tv_self_counter));
            // Once true, no further message is posted, which ends the loop.
            if (playTime > 5000L) {
                tvCounter.setText("X");
                ((TextView) findViewById(com.quamevel.vpn.R.id.tv_self_counter)).setOnClickListener(new CloseClickListener(KTSelfInterstitialActivity.this));
            } else {
                // Example: at 3200 ms elapsed this shows 5 - 3 = 2; at exactly 5000 ms it shows 0
                // and ticks once more.
                tvCounter.setText(String.valueOf(countdownSeconds - ((System.currentTimeMillis() - startTime) / 1000)));
                sendEmptyMessageDelayed(0, 500L);
            }
        }

        Countdown(KTSelfInterstitialActivity activity, Looper looper) {
            super(looper);
        }
    }
}
