/*
 * Each invoke builds a new thread pool.
 */
package app.lifecycle;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ExecutorProvider extends Lambda implements Function0 {
    public static final ExecutorProvider INSTANCE = new ExecutorProvider();

    @Override
    public Object invoke() {
        // Core and maximum sizes are both 20 and the queue is unbounded, so tasks beyond 20 wait
        // in the queue rather than adding threads.
        return new ThreadPoolExecutor(20, 20, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
    }

    public ExecutorProvider() {
        super(0);
    }
}
