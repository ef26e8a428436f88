package m.z;

/** Stand-in for the shrunk name of kotlin.reflect.KProperty. */
public interface i_2<V> extends kotlin.reflect.KProperty<V> {
}
