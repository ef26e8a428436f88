/*
 * Holds a lazily loaded list of server configs, supplied by a subclass through getProfilesSource,
 * and a selection made either by a 1-based index or, when the index is 0, automatically. Automatic
 * choice uses measured latency when the "real_time_monitor" flag is on; otherwise it makes a
 * weighted pick driven by DnsResolver's per-device bucket. setIndex caches its choice in selected,
 * while getSelected recomputes the choice on each call. refreshProfiles reloads the list in place
 * and tries to keep the same manual selection.
 */
package app.dns;

import app.device.DeviceInfo;
import app.guard.ServerPinger;
import model.ServerConfig;
import app.config.AnalyticsLogger;
import app.config.ConfigManager;
import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.concurrent.CopyOnWriteArrayList;
import com.github.shadowsocks.preference.DataStore;

public abstract class ProfileSelector {

    public static final KProperty[] $$delegatedProperties = new KProperty[]{
            new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ProfileSelector.class), "profiles", "getProfiles()Ljava/util/concurrent/CopyOnWriteArrayList;")
    };
    /**
     * 0 means automatic choice; a positive n means the nth profile, counting from 1.
     */
    public int index = 0;
    private final Lazy profiles;
    /**
     * Set by setIndex; it is null while the list is empty or before any selection has been made.
     */
    public ServerConfig selected = null;

    public ProfileSelector() {
        // loads the profile list from the subclass's source on first access
        final class ProfilesInitializer extends Lambda implements Function0 {
            public ProfilesInitializer() {
                super(0);
            }

            @Override
            public Object invoke() {
                return (CopyOnWriteArrayList) getProfilesSource().invoke();
            }
        }
        profiles = kotlin.LazyKt.lazy(new ProfilesInitializer());
    }

    public abstract Function0<CopyOnWriteArrayList<ServerConfig>> getProfilesSource();

    public final CopyOnWriteArrayList<ServerConfig> getProfiles() {
        Lazy lazy = profiles;
        KProperty property = $$delegatedProperties[0];
        return (CopyOnWriteArrayList) lazy.getValue();
    }

    public final ServerConfig selectProfile() {
        int cursor = 0;
        // An empty list ends the process instead of returning null; the throw after it runs only
        // if exit returns.
        if (getProfiles().size() == 0) {
            System.exit(0);
            throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
        }
        // This is true only when there are more than two profiles and one of the first two uses
        // the kcp plugin.
        boolean leadingKcp = getProfiles().size() > 2 && (
                Intrinsics.areEqual(getProfiles().get(0).plugin, "kcp") ||
                        Intrinsics.areEqual(getProfiles().get(1).plugin, "kcp"));
        boolean kcpDisabled = DataStore.isParentProxy(); // kcp (UDP) is refused through the parent proxy
        if (ConfigManager.INSTANCE.getBoolean("real_time_monitor", false)) {
            ServerConfig best = null;
            long bestLatency = Long.MAX_VALUE;

            for (ServerConfig profile : getProfiles()) {
                // A kcp profile is measured only when kcp is allowed and one of the first two
                // profiles uses it; every other profile is always measured. A latency below 1
                // counts as unmeasured and is skipped, and on a tie the earlier profile wins.
                if (!kcpDisabled && leadingKcp || !Intrinsics.areEqual(profile.plugin, "kcp")) {
                    ServerPinger pinger = ServerPinger.INSTANCE;
                    long latency = pinger.getLatency(profile, false);
                    if (1L > latency || bestLatency <= latency) {
                        continue;
                    }
                    best = profile;
                    bestLatency = latency;
                }
            }

            if (best != null) {
                StringBuilder eventBuilder = new StringBuilder();
                eventBuilder.append(DeviceInfo.INSTANCE.getSimCountry());
                eventBuilder.append('_');
                eventBuilder.append(best.country);
                eventBuilder.append('_');
                eventBuilder.append(ServerPinger.INSTANCE.getLevel(best));
                AnalyticsLogger.instance.logEventWithValue("preferred_server", eventBuilder.toString());
            } else {
                // If no profile has a usable latency, the first profile is returned and no event
                // is logged.
                best = getProfiles().get(0);
            }

            return best;
        } else {
            // The total is at least the number of profiles, because each count is at least 1, so
            // the modulo below cannot divide by zero. Example: counts 2, 1 and 3 give a total of
            // 6, and bucket 3456 gives slot 0, which is the first profile; slot 4 would fall in
            // the third profile's range, 3 to 5.
            int total = 0;
            for (ServerConfig profile : getProfiles()) {
                total += DnsResolver.instance.getServerCount(profile);
            }

            // pick a profile weighted by its number of DNS entries
            int slot = DnsResolver.code % total;
            for (ServerConfig profile : getProfiles()) {
                int count = DnsResolver.instance.getServerCount(profile);
                if (slot >= cursor && slot < cursor + count) {
                    return profile;
                }

                cursor += count;
            }

            return getProfiles().get(DnsResolver.code % getProfiles().size());
        }
    }

    /**
     * Saves the hash of the current selection and replaces the list's contents in place, so the
     * Lazy keeps the same list object. When a manual index was set, the index moves to the
     * matching profile's new 1-based position, or to 0 (automatic) if no profile matches.
     */
    public final void refreshProfiles() {
        int selectedHash;
        if (getProfiles().size() == 0)
            selectedHash = 0;
        else
            selectedHash = getSelected().hashCode();

        int newIndex = 0;
        CopyOnWriteArrayList<ServerConfig> freshProfiles = (CopyOnWriteArrayList) this.getProfilesSource().invoke();
        CopyOnWriteArrayList<ServerConfig> currentProfiles = getProfiles();
        currentProfiles.clear();
        currentProfiles.addAll(freshProfiles);
        if (index > 0) {
            int size = freshProfiles.size();
            for (int i = 0; i < size; i++) {
                // Profiles are matched by hashCode only, so when two profiles share a hash, the
                // first one is chosen.
                if (freshProfiles.get(i).hashCode() == selectedHash) {
                    newIndex = i + 1;
                    break;
                }
            }

            setIndex(newIndex);
        }

    }

    public final ServerConfig getSelected() {
        ServerConfig cs;

        // Unlike setIndex, this neither reads nor updates the cached selected field.
        if (index == 0)
            cs = selectProfile();
        else
            // An index past the list reads its last profile, as setIndex selects it.
            cs = getProfiles().get(Math.min(index, getProfiles().size()) - 1);

        return cs;
    }

    public final void setIndex(int newIndex) {
        // Does nothing when the index is unchanged and a selection is cached. The cache is cleared
        // first, so with an empty list it stays null.
        if (index == newIndex && selected != null) return;
        selected = null;
        index = newIndex;

        if (getProfiles().size() == 0) return;
        // Index 0 runs the automatic choice. An index past the end clamps to the last profile; for
        // example, index 5 with 3 profiles selects the third.
        if (index == 0)
            selected = selectProfile();
        else
            selected = (index - 1 >= getProfiles().size() - 1 ? getProfiles().get(getProfiles().size() - 1) : getProfiles().get(index - 1));
    }
}
