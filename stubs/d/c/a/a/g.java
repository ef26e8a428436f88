package d.c.a.a;

import com.android.billingclient.api.BillingResult;

/** Stand-in for the shrunk name of the billing library's BillingResult: a = its response code. */
public final class g {
    public final int a;

    public g(BillingResult result) {
        a = result.getResponseCode();
    }
}
