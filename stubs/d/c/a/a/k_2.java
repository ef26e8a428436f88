package d.c.a.a;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/** Stand-in for the shrunk name of the billing library's PurchasesUpdatedListener; is one. */
public interface k_2 extends PurchasesUpdatedListener {
    /** onPurchasesUpdated */
    void a(g billingResult, List<Purchase> purchases);

    @Override
    default void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        a(new g(billingResult), purchases);
    }
}
