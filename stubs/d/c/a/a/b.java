package d.c.a.a;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

/** Stand-in for the shrunk name of the billing library's AcknowledgePurchaseResponseListener; is one. */
public interface b extends AcknowledgePurchaseResponseListener {
    /** onAcknowledgePurchaseResponse */
    void b(g billingResult);

    @Override
    default void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        b(new g(billingResult));
    }
}
