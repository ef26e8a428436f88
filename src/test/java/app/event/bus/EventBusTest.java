/*
 * Checks that EventBus delivers a posted event to a subscriber's onEvent on the main thread, and
 * that nothing arrives after the subscriber is removed. Subscriber records each event and the
 * thread it came on.
 */
package app.event.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import app.lifecycle.AppContext;

import com.quamevel.api.widget.eventbus.KTEventInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    static class Subscriber {
        final List<KTEventInfo> events = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        void onEvent(KTEventInfo event) {
            events.add(event);
            threads.add(Thread.currentThread());
        }
    }

    @Test
    public void postedEventsReachSubscribersOnTheMainThreadUntilTheyLeave() {
        Subscriber subscriber = new Subscriber();
        // Subscribing is posted to the main handler too, so it and the delivery both run only when
        // the looper is idled.
        AppContext.getHandler().post(new AddSubscriberTask(subscriber));
        EventBus.INSTANCE.postEventWithMessage(10002, "msg", "obj");
        ShadowLooper.idleMainLooper();
        assertEquals(1, subscriber.events.size());
        // KTEventInfo is compared by value, so the delivered event must carry the same code,
        // message and object.
        assertEquals(new KTEventInfo(10002, "msg", "obj"), subscriber.events.get(0));
        assertSame(Looper.getMainLooper().getThread(), subscriber.threads.get(0));

        AppContext.getHandler().post(new RemoveSubscriberTask(subscriber));
        EventBus.INSTANCE.postEvent(10004);
        ShadowLooper.idleMainLooper();
        // The count stays at 1: the 10004 posted after removal reaches no one.
        assertEquals(1, subscriber.events.size());
    }
}
