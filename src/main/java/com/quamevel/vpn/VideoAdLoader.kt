package com.quamevel.vpn

import android.view.View
import ads.manager.AdEventListener
import app.feedback.dialog.BaseDialog

/**
 * The video-ad dialog's row: closes the dialog and shows the switch interstitial; the action runs
 * once the ad is closed, or at once when no ad is ready.
 */
class VideoAdLoader(val dialog: BaseDialog, val activity: KTActivityMain, val action: () -> Unit) : View.OnClickListener {
  override fun onClick(v: View) {
    dialog.dismiss()
    KTActivityMain.switchInterstitial.apply {
      if (!canShowAd()) return action()
      listener = object : AdEventListener() {
        override fun onAdClosed() {
          listener = null
          action()
        }
      }
      showAd(activity)
    }
  }
}
