package app.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/** Creates instances for the JSON mapper: through the no-argument constructor where there is one. */
public final class ObjectFactory {
    private ObjectFactory() {
    }

    public static Object newInstance(Class<?> cls) throws Exception {
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            // No such constructor: the instance is allocated with its fields at their zero values.
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field field = unsafeClass.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Object unsafe = field.get(null);
            return unsafeClass.getMethod("allocateInstance", Class.class).invoke(unsafe, cls);
        }
    }
}
