/*
 * Reads the "kt_dns" config value as a JSON object and copies each key and its string value into a
 * concurrent map, which DnsResolver loads lazily as its table from host to comma-separated
 * addresses. Any failure while parsing or reading is swallowed, and the map keeps only the entries
 * added before it.
 */
package app.dns;

import app.config.ConfigManager;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

public final class CustomDnsLoader extends Lambda implements Function0 {

    public static final CustomDnsLoader INSTANCE = new CustomDnsLoader();

    public CustomDnsLoader() {
        super(0);
    }

    @Override
    public Object invoke() {
        ConcurrentHashMap dnsMap = new ConcurrentHashMap();
        try {
            JSONObject json = new JSONObject(ConfigManager.INSTANCE.fetchValue("kt_dns", false));
            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                String value = json.getString(key);
                dnsMap.put(key, value);
            }
        } catch (Exception ignored) {

        }

        return dnsMap;
    }
}
