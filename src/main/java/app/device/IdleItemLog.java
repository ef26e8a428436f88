/*
 * Shared no-argument lambda returning the fixed message that ByteBufferPool.evictIdle uses when it
 * removes an idle buffer.
 */
package app.device;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class IdleItemLog extends Lambda implements Function0 {
    public static final IdleItemLog INSTANCE = new IdleItemLog();

    public IdleItemLog() {
        super(0);
    }

    @Override
    public Object invoke() {
        return "byte pool remove idle item";
    }
}
