package d.c.a.a;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/** Stand-in for the shrunk name of the billing library's SkuDetailsResponseListener; is one. */
public interface l_2 extends SkuDetailsResponseListener {
    /** onSkuDetailsResponse */
    void e(g billingResult, List<SkuDetails> skuDetailsList);

    @Override
    default void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        e(new g(billingResult), skuDetailsList);
    }
}
