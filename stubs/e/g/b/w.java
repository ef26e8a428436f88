package e.g.b;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

/** Stand-in for another shrunk name of kotlin.jvm.internal.Reflection; hands on to it. */
public final class w {
    private w() {
    }

    public static KClass a(Class<?> cls) {
        return Reflection.getOrCreateKotlinClass(cls);
    }
}
