package m.v.c;

/** Stand-in for the shrunk name of kotlin.jvm.internal.ReflectionFactory. */
public class w extends kotlin.jvm.internal.ReflectionFactory {
}
