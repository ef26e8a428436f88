package d.g.a;

/** Stand-in for the shrunk name of Picasso's MemoryPolicy: hands on to it. */
public final class p_2 {
    private p_2() {
    }

    /** shouldReadFromMemoryCache(memoryPolicy) */
    public static boolean b(int memoryPolicy) {
        return (Boolean) t.call("com.squareup.picasso.MemoryPolicy", "shouldReadFromMemoryCache", new Class<?>[]{int.class}, null, memoryPolicy);
    }
}
