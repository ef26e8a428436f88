package com.quamevel.vpn

import app.config.DeviceInfoReporter
import app.guard.ProfileManager
import app.guard.ServerPinger

/**
 * The main screen's start-up work: 0 pings the servers of all lists, 1 reports the device's
 * analytics properties, 2 brings the tabs and the pager in line with the lists and the saved tab
 * once the pager holds its pages.
 */
class StartupTask(val mode: Int, val activity: KTActivityMain) : Runnable {
  override fun run() {
    when (mode) {
      0 -> ProfileManager.run { listOf(freeProvider, kcpProvider, vipProvider) }.forEach { ServerPinger.INSTANCE.pingAll(it) }
      1 -> DeviceInfoReporter.run()
      else -> if (!activity.isFinishing) activity.updatePages()
    }
  }
}
