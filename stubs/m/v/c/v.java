package m.v.c;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

/** Stand-in for the shrunk name of kotlin.jvm.internal.Reflection. */
public final class v {
    public static final w a = new w();

    private v() {
    }

    public static KClass a(Class<?> cls) {
        return Reflection.getOrCreateKotlinClass(cls);
    }
}
