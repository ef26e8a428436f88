package d.e.a.x.g;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import m.e;
import m.h_2;

/** Stand-in for the shrunk names of merged Kotlin standard library functions; hands on to them. */
public final class a {
    private a() {
    }

    /** lazy(initializer) */
    public static <T> e<T> s1(Function0<? extends T> initializer) {
        Lazy<T> lazy = LazyKt.lazy(initializer);
        return new e<T>() {
            @Override
            public T getValue() {
                return lazy.getValue();
            }

            @Override
            public boolean isInitialized() {
                return lazy.isInitialized();
            }
        };
    }

    /** asList() */
    public static <T> List<T> y(T[] array) {
        return ArraysKt.asList(array);
    }

    /** mapOf(pair) */
    public static <K, V> Map<K, V> v1(h_2<K, V> pair) {
        return MapsKt.mapOf(pair.toPair());
    }

    /** closeFinally(cause) */
    public static void P(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }
}
