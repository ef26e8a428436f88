/*
 * Routes clicks on the user-center screen by an integer action code fixed at construction. Codes 1
 * and 2 open the login screen, and codes 3 to 5 log an analytics event and select a plan on the
 * target activity. Codes 0, 6, 7 and 8 start a payment activity through payWith, and any other
 * code throws. The target is cast to KTActivityUserCenter or Activity on each click, so it must be
 * that activity instance.
 */
package com.quamevel.vpn.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.quamevel.pay.KTAlipayActivity
import com.quamevel.pay.KTCreditCardActivity
import com.quamevel.pay.KTPaypalActivity
import com.quamevel.pay.KTUnionPayActivity
import com.quamevel.vpn.R
import app.config.AnalyticsLogger
import app.guard.UserAccountManager as KTUserCenter

class ActionClickListener(
        val action: Int,
        val target: Any
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> this.payWith(KTCreditCardActivity::class.java)
            1 -> (this.target as KTActivityUserCenter).startActivity(Intent(this.target, KTActivityLogin::class.java))
            2 -> {
                val activity = this.target as Activity
                // Opens the same login screen as code 1, but with the register extra set to true.
                val intent = Intent(this.target as KTActivityUserCenter, KTActivityLogin::class.java).apply { putExtra("register", true) }
                activity.startActivity(intent)
            }
            3 -> {
                AnalyticsLogger.logEvent(AnalyticsLogger.instance, "dialog_vip_weekly_click", false, 2)
                val center = this.target as KTActivityUserCenter
                // Plan index 0, 1 and 2 map to weekly, monthly and yearly in the activity's sku
                // and amount getters, and updatePlanSelection then redraws which row is
                // highlighted.
                center.selectedPlan = 0
                center.updatePlanSelection()
            }
            4 -> {
                AnalyticsLogger.logEvent(AnalyticsLogger.instance, "dialog_vip_monthly_click", false, 2)
                val center = this.target as KTActivityUserCenter
                center.selectedPlan = 1
                center.updatePlanSelection()
            }
            5 -> {
                AnalyticsLogger.logEvent(AnalyticsLogger.instance, "dialog_vip_yearly_click", false, 2)
                val center = this.target as KTActivityUserCenter
                center.selectedPlan = 2
                center.updatePlanSelection()
            }
            6 -> this.payWith(KTPaypalActivity::class.java)
            7 -> this.payWith(KTAlipayActivity::class.java)
            8 -> this.payWith(KTUnionPayActivity::class.java)
            else -> throw NullPointerException()
        }
    }

    private fun payWith(payClass: Class<*>) {
        val center = this.target as KTActivityUserCenter
        // With no logged-in user, clicking the login label runs code 1 of this listener, so the
        // login screen opens instead of a payment page.
        if (KTUserCenter.INSTANCE.userInfo == null) {
            (center.findViewById<View>(R.id.tv_user_center_login) as TextView).performClick()
        } else {
            val id = KTUserCenter.INSTANCE.userInfo!!.id
            val sku = center.sku
            val amount = center.amount
            // A missing promo is sent as promo id 0.
            val promoId = if (center.promo == null) 0 else center.promo!!.id
            val intent = Intent(center, payClass)
            intent.putExtra("uid", id.toString())
            intent.putExtra("sku", sku)
            intent.putExtra("amount", amount)
            intent.putExtra("promo_id", promoId)
            // The activity's onActivityResult matches this request code before it checks the
            // returned token.
            center.startActivityForResult(intent, 61438)
        }
    }

}
