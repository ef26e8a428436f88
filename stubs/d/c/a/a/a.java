package d.c.a.a;

import com.android.billingclient.api.AcknowledgePurchaseParams;

/** Stand-in for the shrunk name of the billing library's AcknowledgePurchaseParams: a = the purchase token; c() builds the real one. */
public final class a {
    public String a;

    public AcknowledgePurchaseParams c() {
        return AcknowledgePurchaseParams.newBuilder().setPurchaseToken(a).build();
    }
}
