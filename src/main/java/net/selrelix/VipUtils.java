/*
 * Derives VIP state from the stored user's vip_expire_time plus the day count from
 * PurchaseManager. refresh turns the subscribed setting off once isInGracePeriod is false.
 */
package net.selrelix;

import app.billing.PurchaseManager;
import app.guard.UserAccountManager;
import kotlin.jvm.internal.Intrinsics;
import model.UserInfo;

import java.util.Date;

public final class VipUtils {
   /**
    * Returns 0 when there is no user or the expiry is not after now, even if PurchaseManager
    * reports days; a null vip_expire_time makes the Intrinsics check throw.
    */
   public static final int getRemainingVipDays() {
      long currentTimeMillis = System.currentTimeMillis();
      UserAccountManager accountManager = UserAccountManager.INSTANCE;
      if (accountManager.getUserInfo() != null) {
         UserInfo user = accountManager.getUserInfo();
         if (user == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         Date expireTime = user.vip_expire_time;
         Intrinsics.checkExpressionValueIsNotNull(expireTime, "KTUserCenter.user!!.vip_expire_time");
         if (currentTimeMillis < expireTime.getTime()) {
            UserInfo currentUser = accountManager.getUserInfo();
            if (currentUser == null) {
               Intrinsics.throwNpe();
               throw null;
            }

            Date currentExpireTime = currentUser.vip_expire_time;
            Intrinsics.checkExpressionValueIsNotNull(currentExpireTime, "KTUserCenter.user!!.vip_expire_time");
            // Partial days round up: an expiry 36 hours ahead gives ceil(1.5) = 2, and the
            // PurchaseManager days are then added to that.
            int days = (int) Math.ceil((double) (currentExpireTime.getTime() - currentTimeMillis) / 86400000L);
            return PurchaseManager.instance.getRemainingDays() + days;
         }
      }

      return 0;
   }

   /**
    * Re-evaluates the VIP state: once neither VIP time nor grace days are left, the subscribed flag
    * is cleared.
    */
   public static final void refresh() {
      if (!isInGracePeriod()) settings.Settings2.INSTANCE.setSubscribed(false);
   }

   /**
    * True while the expiry is ahead; after it, true until expiry plus getRemainingDays() whole
    * days. With no user or no expiry both times are 0, so it is true only if those days alone
    * reach past now.
    */
   public static final boolean isInGracePeriod() {
      long currentTimeMillis = System.currentTimeMillis();
      UserAccountManager accountManager = UserAccountManager.INSTANCE;
      UserInfo user = accountManager.getUserInfo();
      long expireMillis = 0L;
      Date expireTime;
      long time;
      if (user != null && (expireTime = user.vip_expire_time) != null) {
         time = expireTime.getTime();
      } else {
         time = 0L;
      }

      boolean result = true;
      if (currentTimeMillis >= time) {
         long now = System.currentTimeMillis();
         UserInfo currentUser = accountManager.getUserInfo();
         if (currentUser != null) {
            Date currentExpireTime = currentUser.vip_expire_time;
            if (currentExpireTime != null) {
               expireMillis = currentExpireTime.getTime();
            }
         }

         // Example: an expiry one day ago with 3 remaining days gives expiry + 3*86400000 still
         // ahead, so the result stays true.
         if (now >= PurchaseManager.instance.getRemainingDays() * 86400000L + expireMillis) {
            result = false;
         }
      }

      return result;
   }
}
