/*
 * Sends one event to every subscription in a list, picking for each one a delivery handler from
 * its thread mode. POST calls the subscriber on the posting thread, MAIN posts the call to the
 * app's main handler, and ASYNC queues it on the app's executor. The three handlers are shared
 * static instances, so each mode always maps to the same object.
 */
package com.quamevel.api.widget.eventbus;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.CopyOnWriteArrayList;

public final class KTEventDispatcher {

    public static final KTEventDispatcher INSTANCE = new KTEventDispatcher();

    public static final PostEventHandler postHandler = new PostEventHandler();

    public static final MainEventHandler mainHandler = new MainEventHandler();

    public static final AsyncEventHandler asyncHandler = new AsyncEventHandler();

    public final void dispatchEvent(Object event, CopyOnWriteArrayList<KTSubscription> list) {
        if (event == null) {
            Intrinsics.checkNotNullParameter(event, "event");
            throw null;
        } else if (list != null) {
            // CopyOnWriteArrayList iteration walks a snapshot, so subscriptions added or removed
            // during delivery affect only later dispatches. getThreadMode is never null here
            // because the KTSubscription constructor rejects a null mode.
            for (KTSubscription subscription : list) {
                INSTANCE.handlerFor(subscription.getThreadMode()).handleEvent(subscription, event);
            }
        } else {
            Intrinsics.checkNotNullParameter(list, "list");
            throw null;
        }
    }

    /**
     * A null mode throws NullPointerException from the switch. NoWhenBranchMatchedException is
     * thrown for any constant without a case.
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
                throw new NoWhenBranchMatchedException();
        }
    }
}
