package com.quamevel.api.widget.eventbus;

import app.lifecycle.AppContext;

import e.g.b.i_2;

/**
 * Hands each delivery to the app's executor. The null checks run on the posting thread
 * before the task is queued.
 */
public final class AsyncEventHandler implements EventHandler {

    @Override
    public void handleEvent(final KTSubscription subscription, final Object event) {
        if (subscription == null) {
            i_2.a("subscription");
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
            i_2.a("event");
            throw null;
        }
    }
}
