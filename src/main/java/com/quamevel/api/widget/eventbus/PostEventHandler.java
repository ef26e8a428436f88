package com.quamevel.api.widget.eventbus;

import kotlin.jvm.internal.Intrinsics;

/**
 * Delivers inline on the caller's thread. Exceptions from the subscriber are caught in
 * KTSubscription.invoke, not here.
 */
public final class PostEventHandler implements EventHandler {

    @Override
    public void handleEvent(KTSubscription subscription, Object event) {
        if (subscription == null) {
            Intrinsics.checkNotNullParameter(subscription, "subscription");
            throw null;
        } else if (event != null) {
            subscription.invoke(event);
        } else {
            Intrinsics.checkNotNullParameter(event, "event");
            throw null;
        }
    }
}
