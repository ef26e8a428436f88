package com.github.shadowsocks.preference;

/** Stand-in for the shadowsocks core's OnPreferenceDataStoreChangeListener. */
public interface OnPreferenceDataStoreChangeListener {
    void onPreferenceDataStoreChanged(i.s.a store, String key);
}
