package d.c.a.a;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

/** Stand-in for the shrunk name of the billing library's ConsumeResponseListener; is one. */
public interface i_2 extends ConsumeResponseListener {
    /** onConsumeResponse */
    void g(g billingResult, String purchaseToken);

    @Override
    default void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        g(new g(billingResult), purchaseToken);
    }
}
