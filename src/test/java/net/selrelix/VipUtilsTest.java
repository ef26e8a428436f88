package net.selrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import app.guard.UserAccountManager;
import model.UserInfo;
import testsupport.AndroidKeyStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipUtilsTest {
    @Before
    public void setUp() {
        AndroidKeyStoreStandIn.install();
    }

    @Test
    public void vipDaysLeftAreCountedFromTheExpiryWithTheGraceDaysAdded() {
        UserInfo user = new UserInfo();
        user.vip_expire_time = new Date(System.currentTimeMillis() + 36 * 3_600_000L);
        UserAccountManager.cachedUserInfo = user;
        // A day and a half is two days; no store purchase, so no grace days.
        assertEquals(2, VipUtils.getRemainingVipDays());
        assertTrue(VipUtils.isInGracePeriod());

        user.vip_expire_time = new Date(System.currentTimeMillis() - 3_600_000L);
        assertEquals(0, VipUtils.getRemainingVipDays());
        assertFalse(VipUtils.isInGracePeriod());
    }
}
