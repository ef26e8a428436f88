package com.quamevel.api.widget.eventbus;

import e.g.b.i_2;

/**
 * Delivers inline on the caller's thread. Exceptions from the subscriber are caught in
 * KTSubscription.invoke, not here.
 */
public final class PostEventHandler implements EventHandler {

    @Override
    public void handleEvent(KTSubscription subscription, Object event) {
        if (subscription == null) {
            i_2.a("subscription");
            throw null;
        } else if (event != null) {
            subscription.invoke(event);
        } else {
            i_2.a("event");
            throw null;
        }
    }
}
