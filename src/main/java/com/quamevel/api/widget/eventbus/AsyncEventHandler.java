package com.quamevel.api.widget.eventbus;

import app.lifecycle.AppContext;

import kotlin.jvm.internal.Intrinsics;

/**
 * Hands each delivery to the app's executor. The null checks run on the posting thread
 * before the task is queued.
 */
public final class AsyncEventHandler implements EventHandler {

    @Override
    public void handleEvent(final KTSubscription subscription, final Object event) {
        if (subscription == null) {
            Intrinsics.checkNotNullParameter(subscription, "subscription");
            throw null;
        }
        if (event != null) {
            AppContext.getExecutor().execute(new Runnable() {
                @Override
                public final void run() {
                    subscription.invoke(event);
                }
            });
        } else {
            Intrinsics.checkNotNullParameter(event, "event");
            throw null;
        }
    }
}
