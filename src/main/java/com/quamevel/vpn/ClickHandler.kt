package com.quamevel.vpn

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.guard.ProfileManager
import app.guard.SignInCallback
import app.guard.UserAccountManager.INSTANCE as UserAccountManager
import app.luckydraw.popup.LuckyDrawPopup
import app.luckydraw.popup.LuckyDrawShowRunnable
import app.luckydraw.popup.SlideMenuShowRunnable
import app.luckydraw.popup.SlideMenu
import com.quamevel.vpn.user.KTActivityLogin
import com.quamevel.vpn.user.KTActivityUserCenter
import com.quamevel.vpn.web.KTActivityWebVideo
import net.selrelix.VipUtils
import org.json.JSONObject
import settings.Settings2.INSTANCE as Settings2
import java.util.Calendar

/**
 * The main screen's clicks: 0 booster tab, 1 vip tab, 2 web video, 3 menu, 4 lucky draw,
 * 5 daily sign-in, 6 help, 7 banner close, 8 server refresh, 9 free tab.
 */
class ClickHandler(val kind: Int, val activity: KTActivityMain) : View.OnClickListener {
  override fun onClick(v: View) {
    val pager = activity.findViewById<ViewPager>(R.id.vp_pager)
    val container = activity.findViewById<android.view.ViewGroup>(android.R.id.content)
    when (kind) {
      0 -> pager.currentItem = 1
      // The vip page is the last one; without vip time (and grace days) the user center opens.
      1 -> if (VipUtils.isInGracePeriod()) pager.currentItem = pager.adapter!!.count - 1
      else activity.startActivity(Intent(activity, KTActivityUserCenter::class.java))
      2 -> activity.startActivity(Intent(activity, KTActivityWebVideo::class.java))
      3 -> activity.window.decorView.post(SlideMenuShowRunnable(container, SlideMenu(activity)))
      4 -> activity.window.decorView.post(LuckyDrawShowRunnable(container, LuckyDrawPopup(activity)))
      5 -> {
        val user = UserAccountManager.getUserInfo()
        if (user == null) activity.startActivity(Intent(activity, KTActivityLogin::class.java))
        else UserAccountManager.postRequest(true, "signin", JSONObject().put("id", user.id), SignInCallback {
          if (it) Settings2.signinDay = Calendar.getInstance().get(Calendar.DATE)
        } as (Int, String) -> Unit)
      }
      6 -> activity.startActivity(Intent(activity, KTActivityHelp::class.java))
      7 -> {
        activity.findViewById<View>(R.id.av_home_native).visibility = View.GONE
        v.visibility = View.GONE
      }
      // The config is asked for now (no cache age), the lists reload when it arrives.
      8 -> if (!ProfileManager.hasPendingRequests()) {
        activity.startRefreshAnimation()
        ProfileManager.refreshDnsConfig(0L, null)
      }
      9 -> pager.currentItem = 0
    }
  }
}
