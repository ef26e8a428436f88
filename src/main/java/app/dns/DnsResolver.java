/*
 * Picks the address a client connects to for a server config. A per-device bucket number, computed
 * once from the Android ID, is first checked against the lazily loaded code table. If it is not
 * there, the bucket chooses one entry from the comma-separated address list that the custom DNS
 * map holds for the config's host, and each outcome is reported to analytics. A non-empty CDN
 * value then overrides the result under the conditions checked below. getServerCount gives the
 * length of the same list so that ProfileSelector can weight its choice.
 */
package app.dns;

import app.device.DeviceInfo;
import model.ServerConfig;
import app.config.AnalyticsLogger;
import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DnsResolver {

    public static final KProperty[] $$delegatedProperties;
    public static final DnsResolver instance;
    public static final int code;
    public static final Lazy codeMultipleTable$delegate;
    public static final Lazy customDns$delegate;

    static {
        // These are reflective descriptors of the two delegated properties; the getters below read
        // the Lazy fields directly and never index this array.
        $$delegatedProperties = new KProperty[]{
                new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DnsResolver.class),
                        "codeMultipleTable", "getCodeMultipleTable()Ljava/util/concurrent/CopyOnWriteArrayList;"),
                new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DnsResolver.class),
                        "customDns", "getCustomDns()Ljava/util/concurrent/ConcurrentHashMap;")
        };
        DnsResolver dnsResolver = new DnsResolver();
        instance = dnsResolver;
        // per-device bucket used to pick among servers
        code = Math.abs(DeviceInfo.INSTANCE.getAndroidId().hashCode()) % 10000;
        // Both tables load on their first getValue call, so the config is read when a lookup first
        // needs it, not when the class loads. For example, an ID hash of 123456 gives bucket 3456.
        codeMultipleTable$delegate = kotlin.LazyKt.lazy(CodeMultipleLoader.INSTANCE);
        customDns$delegate = kotlin.LazyKt.lazy(CustomDnsLoader.INSTANCE);
    }

    public final ConcurrentHashMap<String, String> getCustomDns() {
        return (ConcurrentHashMap) customDns$delegate.getValue();
    }

    public final String resolveHost(ServerConfig serverConfig) {
        String host = serverConfig.host;
        DnsResolver resolver = instance;
        CopyOnWriteArrayList codeMultipleTable = (CopyOnWriteArrayList) codeMultipleTable$delegate.getValue();
        // A device whose bucket is listed in the code table is sent to the loopback address, and
        // the custom DNS map is not consulted; the CDN rule below can still replace this.
        if (codeMultipleTable.contains(code)) {
            AnalyticsLogger.instance.logEventWithValue("server_match_code", DeviceInfo.INSTANCE.getAndroidId());
            host = "127.0.0.1";
        } else if (resolver.getCustomDns().containsKey(host)) {
            try {
                String addresses = resolver.getCustomDns().get(host);
                if (addresses == null)
                    Intrinsics.throwNpe();
                List list = StringsKt.split(addresses, new String[]{","}, false, 0);
                // Example: with addresses "a,b,c" and bucket 3456, the index is 3456 % 3 = 0,
                // which picks "a". A given device always gets the same entry for the same list.
                String selectedHost = (String) list.get(code % list.size());
                AnalyticsLogger.instance.logEventWithValue("server_select", selectedHost);
                host = selectedHost;
            } catch (Exception exception) {
                StringBuilder errorBuilder = new StringBuilder();
                errorBuilder.append(serverConfig.country);
                errorBuilder.append('_');
                errorBuilder.append(host);
                errorBuilder.append('_');
                errorBuilder.append(instance.getCustomDns().size());
                AnalyticsLogger.instance.logEventWithValue("server_dns_error", errorBuilder.toString());
            }
        } else {
            // A host that is absent from the map keeps its configured name. The event text joins
            // the country, the host and the map size with underscores.
            StringBuilder notFoundBuilder = new StringBuilder();
            notFoundBuilder.append(serverConfig.country);
            notFoundBuilder.append('_');
            notFoundBuilder.append(host);
            notFoundBuilder.append('_');
            notFoundBuilder.append(resolver.getCustomDns().size());
            AnalyticsLogger.instance.logEventWithValue("server_not_found", notFoundBuilder.toString());
        }

        String cdn = serverConfig.cdn;
        if (cdn != null && cdn.length() > 0) {
            cdn = serverConfig.cdn;
            if (cdn != null) {
                // The CDN value replaces the resolved host only when it contains no "@" and udp is
                // 0; otherwise the earlier result stands.
                if (!StringsKt.contains(cdn, "@", false)
                        && serverConfig.udp == 0) {
                    host = serverConfig.cdn;
                    if (host == null)
                        Intrinsics.throwNpe();
                    return host;
                }
            } else {
                Intrinsics.throwNpe();
            }
        }

        return host;
    }

    /**
     * Counts the comma-separated entries mapped to the config's host, or returns 1 when the host
     * has no entry. For example, "a,b" gives 2, and "" also gives 1 because split returns one
     * empty piece, so the result is never below 1.
     */
    public final int getServerCount(ServerConfig serverConfig) {
        boolean hasCustomDns = getCustomDns().containsKey(serverConfig.host);
        int count = 1;
        if (hasCustomDns) {
            String addresses = getCustomDns().get(serverConfig.host);
            if (addresses == null)
                Intrinsics.throwNpe();
            count = StringsKt.split(addresses, new String[]{","}, false, 0).size();
        }
        return count;
    }
}
