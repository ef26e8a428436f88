package com.quamevel.vpn

import android.view.View
import ads.manager.AdEventListener
import com.quamevel.ktad.KTAdView

/** The home banner's listener: the close button shows only while the banner holds an ad. */
class BannerAdListener(val adView: KTAdView, val activity: KTActivityMain) : AdEventListener() {
  override fun onAdLoaded() {
    activity.findViewById<View>(R.id.iv_ad_close).visibility = adView.visibility
  }

  override fun onAdFailed(error: Int) {
    activity.findViewById<View>(R.id.iv_ad_close).visibility = View.GONE
  }
}
