package com.quamevel.api.widget.eventbus;

/** Where a subscription gets its events: on the posting thread, the main thread or the executor. */
public enum KTThreadMode {
    POST, MAIN, ASYNC
}
