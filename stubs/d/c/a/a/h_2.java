package d.c.a.a;

import com.android.billingclient.api.ConsumeParams;

/** Stand-in for the shrunk name of the billing library's ConsumeParams: a = the purchase token; c() builds the real one. */
public final class h_2 {
    public String a;

    public ConsumeParams c() {
        return ConsumeParams.newBuilder().setPurchaseToken(a).build();
    }
}
