package com.quamevel.api.widget.eventbus;

import e.f_2;
import e.g.b.i_2;

import java.util.concurrent.CopyOnWriteArrayList;

public final class KTEventDispatcher {

    public static final KTEventDispatcher INSTANCE = new KTEventDispatcher();

    public static final PostEventHandler postHandler = new PostEventHandler();

    public static final MainEventHandler mainHandler = new MainEventHandler();

    public static final AsyncEventHandler asyncHandler = new AsyncEventHandler();

    /**
     * Iterating a CopyOnWriteArrayList walks a snapshot. Subscriptions added or removed during
     * dispatch cause no ConcurrentModificationException and are not seen in this pass. An empty
     * list does nothing.
     */
    public final void dispatchEvent(Object event, CopyOnWriteArrayList<KTSubscription> list) {
        if (event == null) {
            i_2.a("event");
            throw null;
        } else if (list != null) {
            for (KTSubscription subscription : list) {
                INSTANCE.handlerFor(subscription.getThreadMode()).handleEvent(subscription, event);
            }
        } else {
            i_2.a("list");
            throw null;
        }
    }

    /**
     * A null mode throws NullPointerException from the switch. f_2 is thrown for any constant
     * without a case.
     */
    public final EventHandler handlerFor(KTThreadMode mode) {
        switch (mode) {
            case POST:
                return postHandler;
            case ASYNC:
                return asyncHandler;
            case MAIN:
                return mainHandler;
            default:
                throw new f_2();
        }
    }
}
