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
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.lifecycle.AppContext;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

/**
 * Stand-in for Firebase Remote Config (not served): no Firebase project here, so fetch() asks the
 * app's own config host (config.&lt;host&gt;/remote_config, the server stand-in) for the values,
 * which are kept in memory until activated (d.d.d.x.c) and then answer getAll(). executor runs its
 * jobs, fetchedConfigsCache holds the fetched values and activatedConfigsCache the activated ones.
 */
public final class FirebaseRemoteConfig {
    public final Executor executor = Executors.newSingleThreadExecutor();
    public final ConfigCacheClient fetchedConfigsCache = new ConfigCacheClient();
    public final ConfigCacheClient activatedConfigsCache = new ConfigCacheClient();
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
        ConfigContainer active = activatedConfigsCache.getBlocking();
        if (active != null) {
            for (Map.Entry<String, String> entry : active.values.entrySet()) {
                all.put(entry.getKey(), new FirebaseRemoteConfigValue(entry.getValue()));
            }
        }
        return all;
    }

    /** Fetches the values unless the last fetch is younger than the interval; fails when the host can't answer. */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.call(executor, () -> {
            ConfigContainer last = fetchedConfigsCache.getBlocking();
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
                fetchedConfigsCache.put(new ConfigContainer(values, now));
            } finally {
                connection.disconnect();
            }
            return null;
        });
    }
}
