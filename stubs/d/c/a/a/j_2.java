package d.c.a.a;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.List;

/** Stand-in for the shrunk name of the billing library's PurchaseHistoryResponseListener; is one. */
public interface j_2 extends PurchaseHistoryResponseListener {
    /** onPurchaseHistoryResponse */
    void c(g billingResult, List<PurchaseHistoryRecord> history);

    @Override
    default void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> history) {
        c(new g(billingResult), history);
    }
}
