package d.d.d.x.p;

import java.util.Map;

/** Stand-in for the shrunk name of Remote Config's ConfigContainer: one set of values and when it was fetched. */
public final class k_2 {
    public final Map<String, String> values;
    public final long fetchTime;

    public k_2(Map<String, String> values, long fetchTime) {
        this.values = values;
        this.fetchTime = fetchTime;
    }
}
