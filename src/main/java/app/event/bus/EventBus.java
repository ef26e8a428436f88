/*
 * Holds a static subscriber list and wraps each posted code, with an optional message and object,
 * in a KTEventInfo. That event is posted to the AppContext handler, where DispatchEventTask
 * delivers it later instead of inside the posting call.
 */
package app.event.bus;

import com.quamevel.api.widget.eventbus.KTEventInfo;

import java.util.ArrayList;

import app.lifecycle.AppContext;
import m.v.c.j_2;

public final class EventBus {
    public static final EventBus INSTANCE;
    /**
     * Shared with the subscriber tasks and DispatchEventTask; as an ArrayList it keeps insertion
     * order and allows duplicates.
     */
    public static final ArrayList<Object> subscribers;

    public final void postEvent(int code) {
        KTEventInfo event = new KTEventInfo(code, null, null);
        j_2.f(event, "event");
        AppContext.getHandler().post(new DispatchEventTask(event));
    }

    public final void postEventWithMessage(int code, String msg, Object obj) {
        j_2.f(msg, "msg");
        j_2.f(obj, "obj");
        KTEventInfo event = new KTEventInfo(code, msg, obj);
        j_2.f(event, "event");
        AppContext.getHandler().post(new DispatchEventTask(event));
    }

    static {
        INSTANCE = new EventBus();
        subscribers = new ArrayList<>();
    }
}
