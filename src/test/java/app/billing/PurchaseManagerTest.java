/*
 * Checks that an OK purchase update whose signature does not verify grants nothing: no remaining
 * days, no cached purchase and no grace period. setUp clears the cached user, so a user left over
 * from another test cannot supply VIP state.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

import app.guard.UserAccountManager;
import net.selrelix.VipUtils;
import testsupport.AndroidKeyStoreStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
    @Before
    public void setUp() {
        AndroidKeyStoreStandIn.install();
        UserAccountManager.cachedUserInfo = null;
    }

    @Test
    public void billingFindsNoStoreAndAPurchaseWhoseSignatureDoesNotVerifyGrantsNothing() throws Exception {
        PurchaseManager manager = PurchaseManager.instance;
        // Idling the main looper lets the billing client's setup run; no store answers under
        // Robolectric, so the manager is not ready.
        ShadowLooper.idleMainLooper();
        assertFalse(manager.isReady());
        assertFalse(VipUtils.isInGracePeriod());

        String json = new JSONObject().put("productId", "vpn_monthly_pd").put("purchaseToken", "token")
                .put("purchaseTime", System.currentTimeMillis()).toString();
        // The JSON has a product id, token and current time, so the empty result has to come from
        // the signature check and not from missing fields.
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                List.of(new Purchase(json, "c2lnbmF0dXJl")));
        assertEquals(0, manager.getRemainingDays());
        // The empty cache shows the rejected purchase was not stored either.
        assertEquals("", manager.getGpCache());
        assertFalse(VipUtils.isInGracePeriod());
    }
}
