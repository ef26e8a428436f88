/*
 * Shows the account and VIP purchase screen: login state, invite code, points, promo, remaining
 * VIP days, three plans and several payment routes. The selectedPlan and promo fields are shared
 * state, read by the sku and amount getters and written by plan clicks, promo results and
 * updatePlanSelection. Row clicks go through ActionClickListener and InfoClickListener, which call
 * back into this activity. Google Play purchases run here through BillingManager, while other
 * methods start a payment activity whose result onActivityResult checks before marking the
 * subscription and refreshing.
 */
package com.quamevel.vpn.user

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.quamevel.core.view.Layouts
import com.quamevel.kutogroup.activity.KTActivityBase
import com.quamevel.kutogroup.view.KTViewNavigation
import com.quamevel.vpn.R
import com.quamevel.vpn.global.bean.KTPromo
import app.billing.PurchaseManager as BillingManager
import app.billing.SkuDetailsCallbackAdapter
import app.lifecycle.AppContext
import app.device.ResourceUtils as ResourceHelper
import app.json.FileLogger
import app.json.JsonConverter as JsonHelper
import app.feedback.dialog.BaseDialog
import app.feedback.dialog.LoadingPopup
import app.config.AnalyticsLogger
import app.activity.callback.LogoutRequest
import app.activity.callback.UserCenterListener
import app.luckydraw.popup.RefreshTipPopup
import app.luckydraw.popup.PopupAutoDismissRunnable
import model.UserInfo
import settings.Settings2.INSTANCE as Preferences
import app.guard.UserAccountManager as KTUserCenter

class KTActivityUserCenter : KTActivityBase() {

    /**
     * Plan index: 0 is weekly, 1 is monthly, and any other value is yearly, as read by amount and
     * sku.
     */
    var selectedPlan: Int = 0
    /**
     * Promo chosen on the promo screen; when set, it overrides the price and can lock the plan.
     */
    var promo: KTPromo? = null
    val amount: Int
        get() = if (this.promo != null) this.promo!!.amount else when (this.selectedPlan) {
            0 -> 199
            1 -> 499
            else -> 3599
        }
    val sku: String
        get() = when (this.selectedPlan) {
            0 -> "vpn_weekly_10"
            1 -> "vpn_monthly"
            else -> "vpn_yearly"
        }

    /**
     * Computed by InviteCodeSupplier on first read only, then reused for this activity instance.
     */
    val promoCode: String by lazy(InviteCodeSupplier)

    override fun getLayoutId(): Int = R.layout.activity_user_center

    override fun getLogTag(): String = "KTAcitivtyUserCenter"

    override fun initView(contentView: View) {
        val window = this.window
        val sdkInt = Build.VERSION.SDK_INT
        // Status bar styling is best effort: any failure is printed and the rest of the setup
        // continues.
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.WHITE
            if (sdkInt >= Build.VERSION_CODES.M) {
                val decorView = window.decorView
                // The light-status-bar flag is set when the helper reports white as not light;
                // otherwise it is removed with xor, and only when already set, because xor on an
                // unset bit would set it.
                if (!ResourceHelper.isLightColor(Color.WHITE)) {
                    decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else if ((decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) > 0) {
                    decorView.systemUiVisibility = decorView.systemUiVisibility xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        (this.findViewById<View>(R.id.tv_vip_weekly_label) as TextView).text = ResourceHelper.getFormattedString(R.string.str_global_days, 7)
        (this.findViewById<View>(R.id.tv_vip_monthly_label) as TextView).text = ResourceHelper.getFormattedString(R.string.str_global_days, 30)
        (this.findViewById<View>(R.id.tv_vip_yearly_label) as TextView).text = ResourceHelper.getFormattedString(R.string.str_global_days, 365)

        (this.findViewById<View>(R.id.nb_navigation_bar) as KTViewNavigation).setLeftClickListener { v: View -> this.finish() }

        // Fills the logged-in or logged-out layout before wiring login and register, which both
        // route to KTActivityLogin.
        this.updateUserInfoView()
        (this.findViewById<View>(R.id.tv_user_center_login) as TextView).setOnClickListener(ActionClickListener(1, this))
        (this.findViewById<View>(R.id.tv_user_center_register) as TextView).setOnClickListener(ActionClickListener(2, this))

        // Records that the VIP offer was shown and logs the matching event each time this screen
        // is built.
        Preferences.hasShowDialogVIP = true
        AnalyticsLogger.logEvent(AnalyticsLogger.instance, "dialog_vip_show", false, 2)

        // Applies any promo lock and the prices before the plan rows become clickable.
        this.updatePlanSelection()

        (this.findViewById<View>(R.id.ly_vip_weekly) as LinearLayout).setOnClickListener(ActionClickListener(3, this))
        (this.findViewById<View>(R.id.ly_vip_monthly) as LinearLayout).setOnClickListener(ActionClickListener(4, this))
        (this.findViewById<View>(R.id.ly_vip_yearly) as LinearLayout).setOnClickListener(ActionClickListener(5, this))

        (this.findViewById<View>(R.id.ly_pay_paypal) as LinearLayout).setOnClickListener(ActionClickListener(6, this))
        (this.findViewById<View>(R.id.ly_pay_alipay) as LinearLayout).setOnClickListener(ActionClickListener(7, this))
        (this.findViewById<View>(R.id.ly_pay_uninonpay) as LinearLayout).setOnClickListener(ActionClickListener(8, this))
        (this.findViewById<View>(R.id.ly_pay_credit) as LinearLayout).setOnClickListener(ActionClickListener(0, this))
        (this.findViewById<View>(R.id.ly_pay_google) as LinearLayout).setOnClickListener {
            // Loads the account from stored JSON if the cache is empty, as InviteCodeSupplier
            // does; an empty string or a parse error leaves the cache null.
            if (KTUserCenter.cachedUserInfo == null) {
                val encoded = Preferences.userInfo
                KTUserCenter.cachedUserInfo = try {
                    if (encoded.length == 0) null else JsonHelper.fromJson(encoded, UserInfo::class.java)
                } catch (e: Exception) {
                    FileLogger.logException(e)
                    null
                }
            }
            // With no account, this defers to the login label's listener and stops.
            if (KTUserCenter.cachedUserInfo == null) {
                (this.findViewById<View>(R.id.tv_user_center_login) as TextView).performClick()
                return@setOnClickListener
            }

            val billingManager = BillingManager.instance
            // If billing is not ready, it warns and returns before the loading popup is created.
            if (!billingManager.isReady()) {
                Toast.makeText(AppContext.context, ResourceHelper.getString(R.string.str_billing_warning), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The popup stays up until the sku query callback dismisses it.
            val loadingDialog = LoadingPopup(this, null)
            loadingDialog.adjustPadding()

            // A promo's own sku takes precedence, so a promo sku of vpn_monthly becomes
            // vpn_monthly_pd.
            val skuList = arrayListOf((this.promo?.sku ?: this.sku) + "_pd")
            val callback = { skuDetailsList: List<SkuDetails>? ->
                loadingDialog.dismissSafely(true)
                if ((skuDetailsList?.size ?: 0) == 0) {
                    Toast.makeText(AppContext.context, ResourceHelper.getString(R.string.str_billing_warning), Toast.LENGTH_SHORT).show()
                } else {
                    val manager = BillingManager.instance
                    val details = skuDetailsList!![0]
                    // A missing promo is stored as 0 on the manager before the flow starts.
                    val promoId = this.promo?.id ?: 0
                    if (manager.billingClient.isReady) {
                        // An unfinished order is handled before a new purchase may start
                        if (manager.gpCache.length > 0) {
                            manager.syncPurchaseWithServer()
                        } else {
                            manager.promo = promoId
                            val flowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build()
                            manager.billingClient.launchBillingFlow(this, flowParams)
                        }
                    }
                    // The screen closes once details arrive, whether or not a purchase flow was
                    // launched.
                    this.finish()
                }
            }
            if (billingManager.billingClient.isReady) {
                // Queries a single in-app product; the adapter hands the result list to the
                // callback above.
                val params = SkuDetailsParams.newBuilder().setSkusList(ArrayList(skuList)).setType("inapp").build()
                billingManager.billingClient.querySkuDetailsAsync(params, SkuDetailsCallbackAdapter(callback))
            }
        }
    }

    /**
     * Spins the refresh icon and reloads purchases and the account; isSelected marks a refresh in
     * progress, so taps during one are ignored.
     */
    fun refreshUserInfoView() {
        val ivUserCenterRefresh = findViewById<ImageView>(R.id.iv_user_center_refresh)
        if (!ivUserCenterRefresh.isSelected) {
            val rotate = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                this.duration = 500
                interpolator = LinearInterpolator()
                // The icon spins without end until the refresh callback clears the animation.
                repeatCount = Animation.INFINITE
            }

            ivUserCenterRefresh.isSelected = true
            ivUserCenterRefresh.startAnimation(rotate)

            BillingManager.instance.queryPurchaseHistory()
            KTUserCenter.INSTANCE.refreshUserInfo(true) { success: Boolean ->
                if (this@KTActivityUserCenter.findViewById<View>(R.id.iv_user_center_refresh) != null) {
                    if (success) {
                        this@KTActivityUserCenter.updateUserInfoView()
                    }
                    ivUserCenterRefresh.isSelected = false
                    ivUserCenterRefresh.clearAnimation()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateUserInfoView() {
        if (KTUserCenter.INSTANCE.userInfo == null) {
            (this.findViewById<View>(R.id.ly_user_center_info) as LinearLayout).visibility = View.GONE
            (this.findViewById<View>(R.id.fl_user_center_login) as FrameLayout).visibility = View.VISIBLE

            (this.findViewById<View>(R.id.nb_navigation_bar) as KTViewNavigation).setRightDrawable(null)
            (this.findViewById<View>(R.id.nb_navigation_bar) as KTViewNavigation).setRightClickListener(null)

            (this.findViewById<View>(R.id.tv_user_center_invite) as TextView).text = "-"
            (this.findViewById<View>(R.id.ly_user_center_invite) as LinearLayout).setOnClickListener(InfoClickListener(0, this))

            (this.findViewById<View>(R.id.tv_user_center_point) as TextView).text = "-"
            (this.findViewById<View>(R.id.ly_user_center_point) as LinearLayout).setOnClickListener(InfoClickListener(1, this))

            (this.findViewById<View>(R.id.tv_user_center_promo_count) as TextView).text = ""
            (this.findViewById<View>(R.id.ly_user_center_promo) as LinearLayout).setOnClickListener(InfoClickListener(2, this))
            (this.findViewById<View>(R.id.ly_user_center_pay) as LinearLayout).visibility = View.VISIBLE
        } else {
            (this.findViewById<View>(R.id.ly_user_center_info) as LinearLayout).visibility = View.VISIBLE
            (this.findViewById<View>(R.id.fl_user_center_login) as FrameLayout).visibility = View.GONE

            (this.findViewById<View>(R.id.tv_user_center_email) as TextView).text = KTUserCenter.INSTANCE.userInfo!!.email
            (this.findViewById<View>(R.id.ly_user_center_email) as LinearLayout).setOnClickListener(InfoClickListener(3, this))

            (this.findViewById<View>(R.id.tv_user_center_invite) as TextView).text = promoCode
            (this.findViewById<View>(R.id.ly_user_center_invite) as LinearLayout).setOnClickListener(InfoClickListener(4, this))

            (this.findViewById<View>(R.id.tv_user_center_point) as TextView).text = KTUserCenter.INSTANCE.userInfo!!.point.toString()
            (this.findViewById<View>(R.id.ly_user_center_point) as LinearLayout).setOnClickListener(InfoClickListener(5, this))

            (this.findViewById<View>(R.id.nb_navigation_bar) as KTViewNavigation).setRightDrawable(
                    ResourceHelper.getTintedDrawable(R.drawable.ic_user_center_logout, Color.WHITE))
            (this.findViewById<View>(R.id.nb_navigation_bar) as KTViewNavigation).setRightClickListener(object : UserCenterListener(this@KTActivityUserCenter) {
                override fun invoke(view: View) {
                    val dialog = BaseDialog(this@KTActivityUserCenter)
                    dialog.bodyText = ResourceHelper.getString(R.string.str_user_center_user_log_out)
                    // Confirming the dialog runs LogoutRequest with this listener.
                    dialog.setOkHandler(LogoutRequest(this))
                    dialog.show()
                }
            })

            // Without a chosen promo, the row shows the available promo count, in red when above
            // zero; with a promo, it shows the discount, so 20 becomes -20%.
            if (this.promo == null) {
                val user = KTUserCenter.INSTANCE.userInfo
                if (user != null) {
                    if (user.promo_count > 0) {
                        (this.findViewById<View>(R.id.tv_user_center_promo_count) as TextView).setTextColor(Color.RED)
                        (this.findViewById<View>(R.id.tv_user_center_promo_count) as TextView).text = user.promo_count.toString()
                    } else {
                        (this.findViewById<View>(R.id.tv_user_center_promo_count) as TextView).setTextColor(ResourceHelper.getColor(R.color.color_text_disable))
                        (this.findViewById<View>(R.id.tv_user_center_promo_count) as TextView).text = ResourceHelper.getString(R.string.str_global_empty)
                    }
                }
            } else {
                (this.findViewById<View>(R.id.tv_user_center_promo_count) as TextView).setTextColor(Color.RED)
                (this.findViewById<View>(R.id.tv_user_center_promo_count) as TextView).text = "-" + this.promo!!.discount.toString() + "%"
            }
            (this.findViewById<View>(R.id.ly_user_center_promo) as LinearLayout).setOnClickListener(InfoClickListener(6, this))

            // Redraws the plans so that a promo chosen on the promo screen locks its plan.
            this.updatePlanSelection()
        }

        // Days left round up per started day, plus billing's remaining days: an expiry 36 hours
        // ahead gives ceil(1.5) = 2 plus that count, while an expired or missing account shows 0.
        val now = System.currentTimeMillis()
        (this.findViewById<View>(R.id.tv_user_center_days) as TextView).text = ResourceHelper.getFormattedString(R.string.str_slide_vip_days,
                if (KTUserCenter.INSTANCE.userInfo == null || now >= KTUserCenter.INSTANCE.userInfo!!.vip_expire_time.time) {
                    0
                } else {
                    Math.ceil((KTUserCenter.INSTANCE.userInfo!!.vip_expire_time.time - now).toDouble() / (1000 * 3600 * 24)).toInt() + BillingManager.instance.getRemainingDays()
                })
        (this.findViewById<View>(R.id.ly_user_center_pay) as LinearLayout).visibility = View.VISIBLE
    }

    /**
     * Refreshes on each return, for example after the login or promo screens close.
     */
    override fun onResume() {
        super.onResume()
        this.updateUserInfoView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return
        } else if (requestCode == 2) {
            this.promo = data?.extras?.getString("promo")?.let { JsonHelper.fromJson(it, KTPromo::class.java) }
            this.updateUserInfoView()
        } else if (requestCode == 61438) {
            if (resultCode == Activity.RESULT_OK) {
                // The payment page returns an encrypted token that has to decode to the expected prefix
                val sec = data?.extras?.getString("sec")
                // A missing sec extra counts as unverified; only a verified result sets
                // subscribed, clears the promo and refreshes the account.
                val verified = if (sec == null) false else String(AppContext.codec.decode(sec), Charsets.UTF_8).startsWith("KUTO_")
                if (!verified) {
                    return
                }
                Preferences.subscribed = true
                // The refresh tip shows once ever, gated by a stored flag; it is posted on the
                // decor root view together with an auto-dismiss runnable, and is skipped if the
                // popup has no window.
                if (!Preferences.isShowRefreshTip) {
                    val dialog = RefreshTipPopup(this)
                    val activity = dialog.activity
                    val content = if (activity != null && activity.window != null) activity.window.decorView.rootView as ViewGroup else null
                    content?.post(PopupAutoDismissRunnable(content, dialog))

                    Preferences.isShowRefreshTip = true
                }

                // The promo is dropped after a successful payment so that all plan rows unlock.
                this.promo = null
                Toast.makeText(AppContext.context, ResourceHelper.getString(R.string.str_global_done), Toast.LENGTH_SHORT).show()
            }
            // Reached only for a verified payment, since unverified results return earlier.
            this.refreshUserInfoView()
        }
    }

    /**
     * Highlights the selected plan. A promo whose sku starts with a plan prefix forces that plan,
     * disables the other rows and shows the promo price, so amount 299 on a monthly promo shows
     * $2.99; otherwise all rows are enabled at list prices.
     */
    fun updatePlanSelection() {
        (this.findViewById<View>(R.id.ly_vip_weekly) as LinearLayout).isActivated = this.selectedPlan == 0
        (this.findViewById<View>(R.id.ly_vip_monthly) as LinearLayout).isActivated = this.selectedPlan == 1
        (this.findViewById<View>(R.id.ly_vip_yearly) as LinearLayout).isActivated = this.selectedPlan == 2

        if (this.promo != null && this.promo!!.sku != null && this.promo!!.sku!!.startsWith("vpn_weekly")) {
            Layouts.setEnabled(this.findViewById<View>(R.id.ly_vip_weekly) as LinearLayout, true)
            Layouts.setEnabled(this.findViewById<View>(R.id.ly_vip_monthly) as LinearLayout, false)
            Layouts.setEnabled(this.findViewById<View>(R.id.ly_vip_yearly) as LinearLayout, false)
            (this.findViewById<View>(R.id.tv_vip_weekly) as TextView).text = String.format("$%.2f", this.promo!!.amount.toFloat() / 100)
            this.selectedPlan = 0
        } else if (this.promo != null && this.promo!!.sku != null && this.promo!!.sku!!.startsWith("vpn_monthly")) {
            Layouts.setEnabled(this.findViewById<View>(R.id.ly_vip_weekly) as LinearLayout, false)
            Layouts.setEnabled(this.findViewById<View>(R.id.ly_vip_monthly) as LinearLayout, true)
            Layouts.setEnabled(this.findViewById<View>(R.id.ly_vip_yearly) as LinearLayout, false)
            (this.findViewById<View>(R.id.tv_vip_monthly) as TextView).text = String.format("$%.2f", this.promo!!.amount.toFloat() / 100)
            this.selectedPlan = 1
        } else if (this.promo != null && this.promo!!.sku != null && this.promo!!.sku!!.startsWith("vpn_yearly")) {
            Layouts.setEnabled(this.findViewById<View>(R.id.ly_vip_weekly) as LinearLayout, false)
            Layouts.setEnabled(this.findViewById<View>(R.id.ly_vip_monthly) as LinearLayout, false)
            Layouts.setEnabled(this.findViewById<View>(R.id.ly_vip_yearly) as LinearLayout, true)
            (this.findViewById<View>(R.id.tv_vip_yearly) as TextView).text = String.format("$%.2f", this.promo!!.amount.toFloat() / 100)
            this.selectedPlan = 2
        } else {
            // List prices match the cent amounts in the amount getter: 199, 499 and 3599.
            Layouts.setEnabled(this.findViewById<View>(R.id.ly_vip_weekly) as LinearLayout, true)
            Layouts.setEnabled(this.findViewById<View>(R.id.ly_vip_monthly) as LinearLayout, true)
            Layouts.setEnabled(this.findViewById<View>(R.id.ly_vip_yearly) as LinearLayout, true)
            (this.findViewById<View>(R.id.tv_vip_weekly) as TextView).text = String.format("$%.2f", 1.99f)
            (this.findViewById<View>(R.id.tv_vip_monthly) as TextView).text = String.format("$%.2f", 4.99f)
            (this.findViewById<View>(R.id.tv_vip_yearly) as TextView).text = String.format("$%.2f", 35.99f)
        }
    }

}
