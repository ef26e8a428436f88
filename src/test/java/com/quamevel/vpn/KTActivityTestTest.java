/*
 * Opens the test activity and checks that its button writes exactly one INFO log entry, with an
 * empty message, under the tag used below.
 */
package com.quamevel.vpn;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KTActivityTestTest {
    @Test
    public void theTestScreenOpensAndItsButtonLogsALine() {
        KTActivityTest activity = Robolectric.buildActivity(KTActivityTest.class).setup().get();
        // Logs written during setup are cleared, so only the click's entries are counted.
        ShadowLog.clear();
        activity.findViewById(R.id.btn_ad_test).performClick();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("KTVpn  KTVpn");
        assertEquals(1, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("", logs.get(0).msg);
    }
}
