/*
 * Reads and writes the VPN switches and the selected profile id in the "publicStore" shared
 * preferences on device storage; each put is applied in the background and then reported, with its
 * key, to a copy of the registered listeners.
 */
package com.github.shadowsocks.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import com.github.shadowsocks.Core;

/**
 * Stand-in for the shadowsocks core's DataStore: the VPN settings, kept in the public store on
 * device-protected storage (shareOverLan, the app's own parent proxy switch and share over HTTP,
 * profileId the selected profile).
 */
public final class DataStore {
    public static final Store publicStore = new Store();

    private DataStore() {
    }

    public static boolean getShareOverLan() {
        return publicStore.getBoolean("shareOverLan", false);
    }

    public static boolean isParentProxy() {
        return publicStore.getBoolean("isParentProxy", false);
    }

    public static boolean getShareOverHttp() {
        return publicStore.getBoolean("shareOverHttp", false);
    }

    public static void setShareOverHttp(boolean value) {
        publicStore.putBoolean("shareOverHttp", value);
    }

    public static long getProfileId() {
        return publicStore.getLong("profileId", 0L);
    }

    /** The public store; its change listeners hear of every put. */
    public static final class Store extends i.s.a {
        private final Set<OnPreferenceDataStoreChangeListener> listeners = new LinkedHashSet<>();

        public void registerChangeListener(OnPreferenceDataStoreChangeListener listener) {
            listeners.add(listener);
        }

        public void unregisterChangeListener(OnPreferenceDataStoreChangeListener listener) {
            listeners.remove(listener);
        }

        private SharedPreferences preferences() {
            return Core.getDeviceStorage().getSharedPreferences("publicStore", Context.MODE_PRIVATE);
        }

        private void changed(String key) {
            for (OnPreferenceDataStoreChangeListener listener : new ArrayList<>(listeners)) listener.onPreferenceDataStoreChanged(this, key);
        }

        @Override
        public void putString(String key, String value) {
            preferences().edit().putString(key, value).apply();
            changed(key);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            preferences().edit().putBoolean(key, value).apply();
            changed(key);
        }

        @Override
        public void putLong(String key, long value) {
            preferences().edit().putLong(key, value).apply();
            changed(key);
        }

        public String getString(String key) {
            return preferences().getString(key, null);
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            return preferences().getBoolean(key, defValue);
        }

        @Override
        public long getLong(String key, long defValue) {
            return preferences().getLong(key, defValue);
        }
    }
}
