package d.b.a.j;

/** Stand-in for the shrunk name of the shadowsocks core's OnPreferenceDataStoreChangeListener; e is onPreferenceDataStoreChanged. */
public interface b {
    void e(i.s.a store, String key);
}
