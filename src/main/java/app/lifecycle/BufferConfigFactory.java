/*
 * Builds a new ByteBufferPool on each invoke, sized from AppContext.state.bufferSize, with the
 * other constructor arguments fixed.
 */
package app.lifecycle;

import app.device.ByteBufferPool;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import m.v.c.j_2;

public final class BufferConfigFactory extends Lambda implements Function0 {
    public static final BufferConfigFactory INSTANCE = new BufferConfigFactory();

    @Override
    public Object invoke() {
        // State is read without a checkInitialized call first; a null state ends in j_2.k() and
        // throw null.
        AppContext.State state = AppContext.state;
        if (state == null) {
            j_2.k();
            throw null;
        }
        int bufferSize = state.bufferSize;
        return new ByteBufferPool(bufferSize, 0L, false, 6);
    }

    public BufferConfigFactory() {
        super(0);
    }
}
