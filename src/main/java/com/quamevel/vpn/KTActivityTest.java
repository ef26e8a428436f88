/*
 * Test screen that attaches the shared TestClickListener to the ad test button in activity_test.
 */
package com.quamevel.vpn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;

public final class KTActivityTest extends Activity {

    public HashMap _$_findViewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // The id-to-view cache is created lazily; on a miss the view is found with findViewById
        // and stored for later lookups.
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap<>();
        }
        View btnAd = (View) _$_findViewCache.get(R.id.btn_ad_test);
        if (btnAd == null) {
            btnAd = findViewById(R.id.btn_ad_test);
            _$_findViewCache.put(R.id.btn_ad_test, btnAd);
        }
        ((Button) btnAd).setOnClickListener(TestClickListener.INSTANCE);
    }
}
