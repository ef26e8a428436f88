package d.c.a.a;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/** Stand-in for the shrunk name of the billing library's BillingClientStateListener; is one. */
public interface e extends BillingClientStateListener {
    /** onBillingSetupFinished */
    void d(g billingResult);

    /** onBillingServiceDisconnected */
    void f();

    @Override
    default void onBillingSetupFinished(BillingResult billingResult) {
        d(new g(billingResult));
    }

    @Override
    default void onBillingServiceDisconnected() {
        f();
    }
}
