package d.b.a.j;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import com.github.shadowsocks.Core;

/**
 * Stand-in for the shrunk name of the shadowsocks core's DataStore: the VPN settings, kept in the
 * public store d_4 on device-protected storage, read through the instance d2 (g shareOverLan,
 * i parent proxy on, j/k share over HTTP, getProfileId the selected profile).
 */
public final class a {
    public static final a d2 = new a();
    public static final Store d_4 = new Store();

    private a() {
    }

    public boolean g() {
        return d_4.getBoolean("shareOverLan", false);
    }

    public boolean i() {
        return d_4.getBoolean("isParentProxy", false);
    }

    public boolean j() {
        return d_4.getBoolean("shareOverHttp", false);
    }

    public void k(boolean value) {
        d_4.putBoolean("shareOverHttp", value);
    }

    public long getProfileId() {
        return d_4.getLong("profileId", 0L);
    }

    /** The public store (publicStore); a_4 holds its change listeners. */
    public static final class Store extends i.s.a {
        public final Set<b> a_4 = new LinkedHashSet<>();

        private SharedPreferences preferences() {
            return Core.getDeviceStorage().getSharedPreferences("publicStore", Context.MODE_PRIVATE);
        }

        private void changed(String key) {
            for (b listener : new ArrayList<>(a_4)) listener.e(this, key);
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
