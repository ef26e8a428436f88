package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.lifecycle.AppContext;
import d.d.d.x.i_2;
import d.d.d.x.p.k_2;

/**
 * Stand-in for Firebase Remote Config (not served): no Firebase project here, so fetch() asks the
 * app's own config host (config.&lt;host&gt;/remote_config, the server stand-in) for the values,
 * which are kept in memory until activated (d.d.d.x.c) and then answer getAll(). The shrunk code
 * reaches the same object as d.d.d.x.i_2.
 */
public final class FirebaseRemoteConfig extends i_2 {
    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** The activated values. */
    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        k_2 active = d.get();
        if (active != null) {
            for (Map.Entry<String, String> entry : active.values.entrySet()) {
                all.put(entry.getKey(), new FirebaseRemoteConfigValue(entry.getValue()));
            }
        }
        return all;
    }

    /** Fetches the values unless the last fetch is younger than the interval; fails when the host can't answer. */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.call(b, () -> {
            k_2 last = c.get();
            long now = System.currentTimeMillis();
            if (last != null && now - last.fetchTime < minimumFetchIntervalInSeconds * 1000L) {
                return null;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(AppContext.scheme + "://config." + AppContext.host + "/remote_config").openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            try (InputStream in = connection.getInputStream()) {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("remote config answered " + connection.getResponseCode());
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                JSONObject json = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
                Map<String, String> values = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, json.getString(key));
                }
                c.put(new k_2(values, now));
            } finally {
                connection.disconnect();
            }
            return null;
        });
    }
}
