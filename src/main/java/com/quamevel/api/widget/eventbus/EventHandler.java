package com.quamevel.api.widget.eventbus;

/** Delivers one event to one subscription, on the thread its KTThreadMode names. */
public interface EventHandler {
    void handleEvent(KTSubscription subscription, Object event);
}
