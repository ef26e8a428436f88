package com.quamevel.api.widget.eventbus;

import app.lifecycle.AppContext;

import kotlin.jvm.internal.Intrinsics;

public final class MainEventHandler implements EventHandler {

    @Override
    public void handleEvent(final KTSubscription subscription, final Object event) {
        if (subscription == null) {
            Intrinsics.checkNotNullParameter(subscription, "subscription");
            throw null;
        }
        if (event != null) {
            // Both arguments are checked on the posting thread. The subscriber call is handed to
            // the main handler via post rather than run here.
            AppContext.getHandler().post(new Runnable() {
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
