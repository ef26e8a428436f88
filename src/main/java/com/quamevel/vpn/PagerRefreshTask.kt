package com.quamevel.vpn

import com.quamevel.vpn.fragment.KTFragmentHome
import com.quamevel.vpn.fragment.KTFragmentUdp
import com.quamevel.vpn.fragment.KTFragmentVip

/**
 * Redraws the server lists of the pager, so they show the latencies just measured: 0 while the
 * real-time monitor runs, 1 once it stops.
 */
class PagerRefreshTask(val mode: Int, val activity: KTActivityMain) : Runnable {
  override fun run() {
    activity.supportFragmentManager.fragments.forEach {
      when (it) {
        is KTFragmentHome -> it.adapter
        is KTFragmentUdp -> it.adapter
        is KTFragmentVip -> it.adapter
        else -> null
      }?.refresh(false)
    }
  }
}
