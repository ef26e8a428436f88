/*
 * Robolectric test that a push item from the fetched config is shown as one notification, recorded
 * by id in PushNotifiedDatabase and logged to analytics, and that a second showNotification does
 * not show it again. The item is placed in AppServer.config under _push_content and fetched
 * through ConfigManager. It is then removed, so later fetches get an empty list.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quamevel.kutogroup.bean.KTPushItem;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.config.ConfigManager;
import app.json.JsonConverter;
import app.lifecycle.AppContext;
import app.push.db.PushNotifiedDatabase;
import appserver.AppServer;
import kotlin.Unit;
import testsupport.AndroidKeyStoreStandIn;
import testsupport.ServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotifierTest {
    @Test
    public void aPushItemShownOnceIsRecordedAndNotShownAgain() throws Exception {
        AndroidKeyStoreStandIn.install();
        ServerStandIn.start();
        // The icon URL is built from AppContext.scheme and AppContext.domain, the address the
        // app's requests go to, so the icon is requested from the server started above.
        JSONObject item = new JSONObject().put("title", "VIP servers are faster").put("url", "quamevel://vip")
                .put("icon", AppContext.scheme + "://www." + AppContext.domain + "/flags/ic_flag_us.png")
                .put("hourMin", 0).put("hourMax", 0);
        AppServer.config.put("_push_content", new JSONArray().put(item));
        try {
            AtomicReference<Boolean> fetched = new AtomicReference<>();
            // The config must be fetched before showNotification, which is expected to find the
            // item in it.
            ConfigManager.cache.fetchConfig(0, null, ok -> { fetched.set(ok); return Unit.INSTANCE; });
            assertTrue(ServerStandIn.await(fetched));
        } finally {
            // Restored in finally, so a failed fetch still leaves the server with no push content.
            AppServer.config.put("_push_content", new JSONArray());
        }
        // The expected notification id comes from parsing the same JSON into a KTPushItem and
        // asking it for its id.
        int id = JsonConverter.fromJson(item.toString(), KTPushItem.class).getId();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);

        PushNotifier.INSTANCE.showNotification();
        assertEquals(1, notifications.size());
        assertNotNull(notifications.getNotification(id));
        assertTrue(PushNotifiedDatabase.INSTANCE.hasPushId(id));
        // The icon request went to the image loader without an error, and the push was logged.
        assertEquals("push_content_notification", lastEvent());

        // Cancelling first means any notification present after the second call is new. None
        // appears, because the id is already in the database.
        manager.cancelAll();
        PushNotifier.INSTANCE.showNotification();
        assertEquals(0, notifications.size());
    }

    private static String lastEvent() {
        // Each pair holds an event's name and its parameters, and the newest event is last.
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events;
        return events.get(events.size() - 1).first;
    }
}
