package com.quamevel.vpn

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build
import android.os.DeadObjectException
import android.os.Handler
import android.os.Process
import android.provider.Settings
import android.text.format.Formatter
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.BillingClient
import com.github.shadowsocks.bg.ScreenOffService
import com.quamevel.api.widget.eventbus.KTEventInfo
import com.quamevel.ktad.KTAdView
import com.quamevel.kutogroup.activity.KTActivityBase
import com.quamevel.vpn.fragment.KTFragmentHome
import com.quamevel.vpn.fragment.KTFragmentUdp
import com.quamevel.vpn.fragment.KTFragmentVip
import com.quamevel.vpn.guide.KTActivityGuide
import com.quamevel.vpn.user.KTActivityUserCenter

import core.app.ads.AdSettings
import core.app.ads.AdSize
import ads.manager.InterstitialManager
import app.lifecycle.AppContext
import app.device.ResourceUtils
import core.app.base.res.UserRegion
import app.device.DeviceInfo
import app.json.Logger
import app.event.bus.ClearSubscribersTask
import app.event.bus.EventBus
import core.app.base.util.json.JsonParser
import core.app.feedback.PushCheckTask
import app.push.PushNotifier
import app.config.AnalyticsLogger
import app.config.AppConfig
import app.config.ConfigManager
import app.feedback.dialog.BaseDialog
import app.feedback.dialog.LoadingPopup
import app.feedback.dialog.RatingDialog
import app.feedback.dialog.UpdateDialog
import app.billing.PurchaseManager
import app.billing.PurchaseVerifier
import net.selrelix.TimeSyncTask
import core.app.vpn.data.account.VipStatus
import net.selrelix.Counters
import model.UserInfo
import settings.Settings2
import app.guard.ProfileManager
import core.app.vpn.data.server.ServerNames
import app.guard.ServerPinger
import app.guard.ServerPinger2
import app.guard.UserAccountManager
import core.app.vpn.group.LoadCalculator
import net.selrelix.VipUtils
import core.ext.android.content.toast

import i.i.b.q_2
import i.m.b.f0

import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

class KTActivityMain : KTActivityBase(), d.b.a.d.c.a, d.b.a.j.b {

  override val layoutId = R.layout.activity_main
  override val logTag = "KTActivityMain"

  companion object {
    var connectionState = d.b.a.e.i_2.Idle

    val notificationManager =
      AppContext.gContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Both interstitials are created when the companion is first used, and they are only preloaded
     * for non-vip users.
     */
    var resumeInterstitial = InterstitialManager("resume_interstitial").apply {
      if (!VipStatus.isVip()) load()
    }

    var switchInterstitial = InterstitialManager("switch_interstitial").apply {
      if (!VipStatus.isVip()) load()
    }
  }

  var resumed = false
  var monitorRunning = false

  var nativeAd: d.d.b.b.a.c0.b? = null

  var resumeCheckCount = 0

  var vpnDialog: LoadingPopup? = null
  var pendingConnect = false

  var pageCount = -1

  val handler = Handler()
  val serviceConnection = d.b.a.d.c(handler, true)

  override fun a() {
    setState(d.b.a.e.i_2.Idle, null)
  }

  override fun d(service: d.b.a.d.a) {
    try {
      PurchaseManager.instance.apply {
        if (!isReady()) startConnection() // try bind billing service
      }
      // service.state is used as an ordinal of i_2. A DeadObjectException from the remote side
      // falls back to Idle.
      setState(d.b.a.e.i_2.values()[service.state], null)
    } catch (_: DeadObjectException) {
      setState(d.b.a.e.i_2.Idle, null)
    }

    serviceConnection.apply {
      // y0 is only called when f isn't already 1_000L. f is then set, so repeated binds don't
      // repeat the call. Failures of y0 are ignored.
      if (f != 1_000L && g != null) {
        try {
          g?.y0(d_4, 1_000L)
        } catch (e: Exception) {
        }
      }
      f = 1_000L
    }
  }

  /**
   * Runs on the executor while the activity is resumed. onPause clears resumed, so the loop ends
   * within one 3 s sleep and then posts the final refresh (1). The monitorRunning check keeps a
   * second resume from starting another loop.
   */
  val realTimeMonitor = Runnable {
    if (monitorRunning) return@Runnable
    // 10 is Android's background thread priority.
    Process.setThreadPriority(10)
    monitorRunning = true
    while (resumed) {
      if (AppContext.refreshCount > 0) ServerPinger.ping(ProfileManager.activeGroup())
      Thread.sleep(3000L)
      AppContext.mainHandler.post(PagerRefreshTask(0, this@KTActivityMain))
    }
    AppContext.mainHandler.post(PagerRefreshTask(1, this@KTActivityMain))
  }

  private val homeFragment by lazy { KTFragmentHome() }
  private val udpFragment by lazy { KTFragmentUdp() }
  private val vipFragment by lazy { KTFragmentVip() }

  fun setState(state: d.b.a.e.i_2, status: String?) {
    status?.let { Logger.e(logTag, it) }
    connectionState = state

    if (state == d.b.a.e.i_2.Connected) {
      findViewById<TextView>(R.id.tv_home_connect).apply {
        text = ResourceUtils.getString(R.string.str_global_connected)
      }
      findViewById<TextView>(R.id.tv_home_connect).isSelected = true
      findViewById<LinearLayout>(R.id.ly_connected_server).visibility = View.VISIBLE
      ProfileManager.run {
        activeGroup().selectedServer?.let {
          findViewById<TextView>(R.id.tv_connected_name).apply {
            text = ServerNames.displayName(it.name)
          }
          findViewById<TextView>(R.id.tv_connected_down).apply {
            text = ""
          }
          findViewById<TextView>(R.id.tv_connected_up).apply {
            text = ""
          }
          loadFlag(it, findViewById(R.id.iv_connected_flag))
        }
      }
      EventBus.post(Counters.stateChanged)

      AppContext.executor.execute(ServerPinger2)

      checkTime()

      resumeCheckCount = 0
      // The counter is reset here so each new connection gets a fresh budget of 5 interstitial
      // checks.
      window?.decorView?.postDelayed(interstitialCheckTask, 1_000)
    } else {
      findViewById<TextView>(R.id.tv_home_connect).apply {
        text = ResourceUtils.getString(R.string.str_global_connect)
      }
      findViewById<TextView>(R.id.tv_home_connect).isSelected = false
      findViewById<LinearLayout>(R.id.ly_connected_server).visibility = View.GONE
      findViewById<ImageView>(R.id.iv_connected_flag).setImageDrawable(null)
      if (state == d.b.a.e.i_2.Stopped) {
        // The notification is cancelled only when d2.g() holds.
        if (d.b.a.j.a.d2.g()) notificationManager.cancel(4661)
        EventBus.post(Counters.stateChanged)
      }
    }
  }

  override fun initView(view: View) {
    AdSettings.interval = 10_000L

    PurchaseManager.instance.apply {
      val havingSubscription = billingClient.isReady && billingClient.queryPurchases(BillingClient.SkuType.SUBS).run {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
          return@run purchasesList?.any { purchase ->
            if (!purchase.isAcknowledged) acknowledge(purchase)

            purchase.isAutoRenewing && PurchaseVerifier.verify(purchase)
          } ?: false
        } else {
          return@run false
        }
      }
      // Shown only once, for a verified auto-renewing subscription. Unacknowledged purchases met
      // along the way are acknowledged.
      if (havingSubscription && !Settings2.subscribeWarningShown) {
        BaseDialog(this@KTActivityMain).apply {
          bodyText = ResourceUtils.getString(R.string.str_subscribe_disable_warning)
          setOkText(ResourceUtils.getString(R.string.str_user_center_send))
          setOkHandler(FeedbackMailSender.INSTANCE)
        }.show()
        Settings2.subscribeWarningShown = true
      }
    }

    AppContext.executor.execute(StartupTask(1, this@KTActivityMain))
    VipUtils.refresh()
    checkTime()
    UserAccountManager.syncUser(false, null)

    val statusBarColor = ResourceUtils.getColor(R.color.color_header_bg)
    val sdk = Build.VERSION.SDK_INT
    try {
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
      window.statusBarColor = statusBarColor
      if (sdk >= Build.VERSION_CODES.M) {
        val decor = window.decorView
        when {
          // A light status bar flag gives dark icons on a light header color.
          !ResourceUtils.isDark(statusBarColor) -> decor.systemUiVisibility =
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
          // Cleared with xor only when already set, because xor on an unset flag would set it.
          decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR > 0 ->
            decor.systemUiVisibility =
              decor.systemUiVisibility xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

    // new lucky draw chances once a day
    val today = Calendar.getInstance()
    // Compares only the day of the month. On a change, 2 draws are added and the lucky draw entry
    // is shown.
    if (Settings2.luckyDrawDay != today.get(Calendar.DATE)) {
      Settings2.addLuckyDraw(2)
      Settings2.luckyDrawDay = today.get(Calendar.DATE)
      findViewById<LinearLayout>(R.id.ly_home_lucky_draw).visibility = View.VISIBLE
      findViewById<TextView>(R.id.tv_home_lucky_draw).text = ResourceUtils.format(
        R.string.str_lucky_draw_label,
        Settings2.luckyDrawCount
      )
    }

    PurchaseManager.instance.apply {
      if (isReady()) queryPurchases()

      // The listener touches this activity's views, and onDestroy clears it.
      purchaseListeners.add {
        if (it.isAutoRenewing) {
          Settings2.subscribed = true
          findViewById<KTAdView>(R.id.av_home_native).visibility = View.GONE
        }
        Unit
      }
    }

    checkSubscription()

    if (!VipStatus.isVip() && d.b.a.j.a.d2.j()) d.b.a.j.a.d2.k(false)

    AnalyticsLogger.apply {
      logEvent("startup_action")

      setProperty(
        "startup_vip",
        if (VipStatus.isVip()) "vip" else "normal"
      )
      setProperty(
        "startup_app_mode",
        Settings2.appMode.isNotEmpty().toString()
      )
      setProperty(
        "startup_auto_start",
        Settings2.autoStart.toString()
      )
    }

    AppContext.mainHandler.postDelayed(StartupTask(2, this@KTActivityMain), 500)

    if (ProfileManager.isRefreshing()) {
      startRefreshAnimation()
    }
    findViewById<ImageView>(R.id.v_home_refresh).setOnClickListener(
      ClickHandler(
        8,
        this
      )
    )
    findViewById<ViewPager>(R.id.vp_pager).offscreenPageLimit = 3
    // The pager keeps all 3 pages alive with offscreenPageLimit 3, so switching tabs doesn't
    // recreate fragments.
    findViewById<ViewPager>(R.id.vp_pager).adapter = object : f0(
      supportFragmentManager,
      0
    ) {
      override fun getItem(i: Int): Fragment =
        when (i) {
          0 -> homeFragment
          1 -> udpFragment
          2 -> vipFragment
          else -> error(i)
        }

      override fun getCount(): Int {
        // Computed only once. pageCount starts at -1 and is at least 1 afterwards. Example: a udp
        // group and no vip servers gives 1 + 1 + 0 = 2.
        if (pageCount <= 0) {
          pageCount = 1 +
              (if (ProfileManager.hasUdpGroup()) 1 else 0) +
              (if (ProfileManager.vipGroup.servers().size > 0) 1 else 0)
        }
        return pageCount
      }
    }
    findViewById<ViewPager>(R.id.vp_pager)
        .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
          override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
          }

          override fun onPageSelected(position: Int) {
            ProfileManager.apply {
              selectedGroup = when {
                position == 0 -> {
                  Settings2.selectTab(0)
                  homeGroup
                }

                // Without a udp page, the second page is the vip page, so position 1 falls through
                // to vipGroup.
                position == 1 && hasUdpGroup() -> {
                  Settings2.selectTab(1)
                  udpGroup
                }

                else -> {
                  Settings2.selectTab(2)
                  vipGroup
                }
              }
            }

            findViewById<LinearLayout>(R.id.ly_home_home).isActivated = position == 0
            findViewById<LinearLayout>(R.id.ly_home_booster).isActivated = position == 1
            findViewById<LinearLayout>(R.id.ly_home_vip).isActivated = position == 2
          }

          override fun onPageScrollStateChanged(state: Int) {
          }
        })

    findViewById<LinearLayout>(R.id.ly_home_home).setOnClickListener(ClickHandler(9, this))

    findViewById<LinearLayout>(R.id.ly_home_booster).setOnClickListener(ClickHandler(0, this))
    findViewById<LinearLayout>(R.id.ly_home_vip).setOnClickListener(ClickHandler(1, this))
    findViewById<FrameLayout>(R.id.fl_home_tv).setOnClickListener(ClickHandler(2, this))
    findViewById<FrameLayout>(R.id.fl_home_menu).setOnClickListener(ClickHandler(3, this))
    findViewById<FrameLayout>(R.id.fl_home_lucky_draw).setOnClickListener(ClickHandler(4, this))
    findViewById<FrameLayout>(R.id.fl_home_signin).setOnClickListener(ClickHandler(5, this))

    if ((application as KTApplication).run {
        Locale.getDefault().language.equals("ZH", true) ||
            Locale.getDefault().language.equals("EN", true)
      }
    ) {
      findViewById<FrameLayout>(R.id.fl_home_help).apply {
        visibility = View.VISIBLE
        setOnClickListener(ClickHandler(6, this@KTActivityMain))
      }
    } else {
      findViewById<FrameLayout>(R.id.fl_home_help).visibility = View.GONE
    }

    // connect
    findViewById<TextView>(R.id.tv_home_connect).setOnClickListener {
      // When d2.i() holds, the udp group and kcp plugin profiles are refused with a toast.
      if (!connectionState.c) {
        if (d.b.a.j.a.d2.i()) {
          ProfileManager.apply {
            if (activeGroup() == udpGroup || activeGroup().profile().plugin == "kcp") {
              ResourceUtils.getString(R.string.str_parent_proxy_udp).let {
                AppContext.toast(it, Toast.LENGTH_SHORT)
              }
              return@setOnClickListener
            }
          }
        }

        // The guard receives connectOrDisconnect as its action so the connect still happens after
        // the video ad.
        if (connectOrDisconnectGuard { connectOrDisconnect() }) return@setOnClickListener

        // The vip group requires vip time (with grace); otherwise the user is sent to the user
        // center instead of connecting.
        if (ProfileManager.activeGroup() == ProfileManager.vipGroup) {
          val expireTime = UserAccountManager.currentUser()?.vip_expire_time?.time ?: 0L
          // vip time is extended by the purchase grace days
          val vip = System.currentTimeMillis() < expireTime ||
            System.currentTimeMillis() < PurchaseManager.instance.graceDays() * 86_400_000L + expireTime
          if (!vip) {
            startActivity(Intent(this@KTActivityMain, KTActivityUserCenter::class.java))
            return@setOnClickListener
          }
        }
      }

      AnalyticsLogger.logEvent("home_connect")
      if (!connectionState.c) {
        // check vpn permission
        VpnService.prepare(this@KTActivityMain)?.let {
          val groupState = ProfileManager.selectServer(connectionState.c)
          AnalyticsLogger.setProperty(
            "server_load",
            UserRegion.code() + "_" + groupState.country + "_" + LoadCalculator.calculate(
              groupState
            )
          )
          return@setOnClickListener startActivityForResult(it, 1)
        }

        val expireTime = UserAccountManager.currentUser()?.vip_expire_time?.time ?: 0L
        val vip = System.currentTimeMillis() < expireTime ||
          System.currentTimeMillis() < PurchaseManager.instance.graceDays() * 86_400_000L + expireTime
        // Non-vip users get a non-cancelable popup. It is removed by interstitialCheckTask after
        // Connected, or by onPause.
        if (!vip) {
          vpnDialog = LoadingPopup(this, null).apply {
            cancelable = false
            showPopup()
          }
        }
      }
      connectOrDisconnect()
    }
    AppContext.executor.execute(StartupTask(0, this@KTActivityMain))

    // init state
    setState(d.b.a.e.i_2.Idle, null)
    serviceConnection.a(this, this)

    d.b.a.j.a.d_4.a_4.add(this@KTActivityMain)

    findViewById<ImageView>(R.id.iv_ad_close).setOnClickListener(ClickHandler(7, this))

    if (!VipStatus.isVip()) {
      findViewById<KTAdView>(R.id.av_home_native).apply {
        placement = "home_banner"
        adSize = AdSize.BANNER
        adListener = BannerAdListener(this, this@KTActivityMain)
        loadAds()
      }
    }

    // The launch intent goes through the same handling as later intents, including hotspot and
    // auto start.
    onNewIntent(intent)

    // The guide is shown once, only for a Chinese locale.
    if (Locale.getDefault().language.equals("zh", true) &&
        !Settings2.guideShown
    ) {
      Settings2.guideShown = true
      super.startActivity(Intent(this, KTActivityGuide::class.java))
      overridePendingTransition(
        R.anim.guide_fade_in,
        R.anim.guide_fade_out
      )
    }

    // Warns once when fewer than 3 vip days remain. A positive count picks the first text, and
    // zero or less picks the expired one.
    VipStatus.daysLeft().let { dayLeft ->
      if (UserAccountManager.currentUser() != null &&
        Settings2.vipExpireWarning
        && dayLeft < 3
      ) {
        Settings2.vipExpireWarning = false
        window?.decorView?.post {
          BaseDialog(this@KTActivityMain).apply {
            bodyText = (if (dayLeft > 0) ResourceUtils.getString(R.string.str_vip_expire_warning)
            else ResourceUtils.getString(R.string.str_vip_expire_warning_2))

            setOkHandler {
              startActivity(Intent(this@KTActivityMain, KTActivityUserCenter::class.java))
            }
          }.show()
        }
      }
    }

    AppContext.executor.execute(PushCheckTask({}, {}))
    PushNotifier.start()

    ConfigManager.run {
      var showUpdateDialog = false

      val remoteVersionCode = getInt("_current_version_code", false)
      // Only checked when the remote version code differs from the last stored one. Shown at most
      // once per 86_400_000 ms (24 h).
      if (AppConfig.lastVersionCode != remoteVersionCode) {
        val currentVersionCode = try {
          @Suppress("DEPRECATION")
          AppContext.gContext.packageManager
              .getPackageInfo(AppContext.gContext.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
          // -1 makes any positive remote version code count as newer.
          Logger.error("KTSys", e)
          -1
        }

        if (remoteVersionCode > currentVersionCode &&
          System.currentTimeMillis() - AppConfig.lastUpdateDialogTime > 86_400_000L
        ) {
          AppConfig.lastUpdateDialogTime = System.currentTimeMillis()
          AnalyticsLogger.logEvent("dialog_update_show")
          showUpdateDialog = true

          UpdateDialog(this@KTActivityMain).show()
        }
      }

      // 518_400_000 ms is 6 days, applied both since install and since the last rating prompt.
      // showUpdateDialog keeps the update, rating and notification prompts from stacking in one
      // start, while group tips are shown independently.
      if (!showUpdateDialog &&
        !AppConfig.rated &&
        getBoolean("_five_star_show_dialog", false) &&
        AppConfig.installTime > 0 &&
        System.currentTimeMillis() - AppConfig.installTime > 518_400_000L &&
        System.currentTimeMillis() - AppConfig.lastFiveStarTime > 518_400_000L &&
        AppConfig.oneMoreFlagCount < getInt("_five_star_count_limit", false)
      ) {
        AnalyticsLogger.logEvent("dialog_five_star_show")
        AppConfig.lastFiveStarTime = System.currentTimeMillis()
        AppConfig.oneMoreFlagCount += 1

        RatingDialog(this@KTActivityMain).show()
        showUpdateDialog = true
      }

      getString("_group_tips", false).let {
        // Tips of 2 characters or fewer are ignored. Each distinct text is shown only once.
        if (it.length > 2 &&
          it != AppConfig.lastGroupTips
        ) {
          BaseDialog(this@KTActivityMain).apply {
            bodyText = it
            setCancelable(false)
          }.show()
          AppConfig.lastGroupTips = it
        }
      }

      if (!showUpdateDialog &&
        !Settings2.notificationWarningShown &&
        !AppContext.gContext.let { context ->
          q_2(context)
        }.a()
      ) {
        Settings2.notificationWarningShown = true
        BaseDialog(this@KTActivityMain).apply {
          bodyText = ResourceUtils.getString(R.string.str_notification_warning)
          setOkText(ResourceUtils.getString(R.string.str_global_allow))
          setOkHandler {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
              intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
              intent.putExtra(Settings.EXTRA_APP_PACKAGE, this@KTActivityMain.packageName)
              intent.putExtra(
                Settings.EXTRA_CHANNEL_ID,
                this@KTActivityMain.application.applicationInfo.uid
              )
              intent.putExtra("app_package", this@KTActivityMain.packageName)
              intent.putExtra("app_uid", this@KTActivityMain.application.applicationInfo.uid)
              this@KTActivityMain.startActivity(intent)
            } catch (e: Exception) {
              e.printStackTrace()
              intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
              intent.putExtra("package", this@KTActivityMain.packageName)
              this@KTActivityMain.startActivity(intent)
            }
          }
        }.show()
      }
    }
  }

  /**
   * If the time check fails, g_3.g() runs when connectionState.c is set, a toast is shown and the
   * activity finishes. Exceptions from this callback are dropped.
   */
  fun checkTime() = AppContext.executor.execute(TimeSyncTask { valid: Boolean ->
    if (!valid) {
      try {
        if (connectionState.c) d.b.a.b.g_3.g()
        val msg = ResourceUtils.getString(R.string.str_time_warning)
        Toast.makeText(AppContext.gContext, msg, Toast.LENGTH_SHORT).show()
        finish()
      } catch (e: Exception) {
      }
    }
  })

  /**
   * Clears the subscribed flag once the vip time plus purchase grace days has passed.
   */
  fun checkSubscription() {
    if (Settings2.subscribed) {
      val expireTime = UserAccountManager.currentUser()?.vip_expire_time?.time ?: 0L
      val vip = System.currentTimeMillis() < expireTime ||
        System.currentTimeMillis() < PurchaseManager.instance.graceDays() * 86_400_000L + expireTime
      if (!vip) Settings2.subscribed = false
    }
  }

  @Keep
  override fun onEvent(info: KTEventInfo) {
    when (info.code) {
      Counters.stateChanged -> updatePages()

      Counters.refreshFinished -> findViewById<ImageView>(R.id.v_home_refresh).apply {
        clearAnimation()
      }

      596_003 -> {
        val pendingReceipt = PurchaseManager.pendingReceipt
        if (pendingReceipt.isNotEmpty()) {
          UserAccountManager.bindPurchase(pendingReceipt)
          PurchaseManager.pendingReceipt = ""
        }
      }

      Counters.connectRequested -> {
        // Ignored while paused. The guard's empty action means nothing runs after the video ad for
        // this event.
        if (!resumed || connectOrDisconnectGuard {}) return

        val expireTime = UserAccountManager.currentUser()?.vip_expire_time?.time ?: 0L
        val vip = System.currentTimeMillis() < expireTime ||
          System.currentTimeMillis() < PurchaseManager.instance.graceDays() * 86_400_000L + expireTime

        if (!vip &&
          ProfileManager.activeGroup() == ProfileManager.vipGroup
        ) {
          startActivity(Intent(this, KTActivityUserCenter::class.java))
        } else {
          ProfileManager.selectServer(connectionState.c)
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()

    if (ProfileManager.isRefreshing()) startRefreshAnimation()

    try {
      stopService(Intent(this, ScreenOffService::class.java))
    } catch (e: Exception) {
    }

    try {
      VpnService.prepare(this)
    } catch (e: Exception) {
    }

    resumed = true
    // Continues a connectOrDisconnect that was deferred for the resume interstitial.
    if (pendingConnect) {
      connectOrDisconnect()
      // Reset only after the call. Clearing it first would make connectOrDisconnect show the ad
      // again instead of going on.
      pendingConnect = false
    }

    // The monitor only runs when remote config enables it.
    if (ConfigManager.getBoolean("real_time_monitor", false)) AppContext.executor
        .execute(realTimeMonitor)

    // check purchase
    val pendingReceipt = PurchaseManager.pendingReceipt
    // A receipt stored while away is bound once and then cleared so it isn't bound again.
    if (pendingReceipt.isNotEmpty()) {
      UserAccountManager.bindPurchase(pendingReceipt)
      PurchaseManager.pendingReceipt = ""
    }
  }

  override fun startActivity(intent: Intent?) {
    super.startActivity(intent)
  }

  /**
   * Returns true when it has shown the video-ad dialog, and the caller must then stop; action runs
   * later from VideoAdLoader. The first use of the udp group on a given day-of-month passes and
   * records the day. Later uses on the same day need the ad unless the user is vip.
   */
  fun connectOrDisconnectGuard(action: () -> Unit): Boolean {
    if (ProfileManager.activeGroup() == ProfileManager.udpGroup) {
      // Calendar.DATE is the day of the month, so only that number is compared.
      if (Settings2.videoAdDay == Calendar.getInstance().get(Calendar.DATE)) {
        val expireTime = UserAccountManager.currentUser()?.vip_expire_time?.time ?: 0L
        val vip = System.currentTimeMillis() < expireTime ||
          System.currentTimeMillis() < PurchaseManager.instance.graceDays() * 86_400_000L + expireTime

        if (!vip) {
          BaseDialog(this).apply dialog@{
            contentView = View.inflate(this@KTActivityMain, R.layout.dialog_video_ad, null).apply {
              findViewById<LinearLayout>(R.id.ly_video_ad).setOnClickListener(
                VideoAdLoader(this@dialog, this@KTActivityMain, action)
              )
            }

            setOkText(null)
            setCancelText(null)
          }.show()

          return true
        }
      }

      Settings2.videoAdDay = Calendar.getInstance().get(Calendar.DATE)
    }

    return false
  }

  @SuppressLint("SetTextI18n")
  override fun k0(id: Long, stats: d.b.a.d.e) {
    val s1 = ResourceUtils.format(R.string.speed, Formatter.formatFileSize(AppContext.gContext, stats.c))
    val s2 = ResourceUtils.format(R.string.speed, Formatter.formatFileSize(AppContext.gContext, stats.d_4))

    findViewById<TextView>(R.id.tv_connected_up).text = "⇡$s1"
    findViewById<TextView>(R.id.tv_connected_down).text = "⇣$s2"
  }

  override fun U(id: Long) {
  }

  val interstitialCheckTask: Runnable = Runnable {
    resumeCheckCount++

    if (vpnDialog != null && resumeCheckCount < 5 && !switchInterstitial.canShowAd()) {
      window?.decorView?.postDelayed(this.interstitialCheckTask, 1_000)
      return@Runnable
    } else {
      resumeCheckCount = 0
    }

    vpnDialog?.dismissSafely(true)
    vpnDialog = null

    KTActivityShare.refresh()

    PurchaseManager.instance.apply {
      if (isReady()) {
        syncPurchases()
        checkSubscription()
      }
    }

    VipStatus.isVip().let {
      if (!it) {
        if (switchInterstitial.canShowAd()) {
          switchInterstitial.showAd(this)
        } else {
          if (AppConfig.installTime > 0 &&
            !AppConfig.rated &&
            System.currentTimeMillis() - AppConfig.installTime > 518_400_000L &&
            System.currentTimeMillis() - AppConfig.lastFiveStarTime > 518_400_000L &&
            AppConfig.oneMoreFlagCount < ConfigManager.getInt(
              "_five_star_count_limit", false)
          ) {
            AnalyticsLogger.logEvent("dialog_five_star_show")
            AppConfig.lastFiveStarTime = System.currentTimeMillis()
            AppConfig.oneMoreFlagCount += 1

            RatingDialog(this@KTActivityMain).show()
          }
        }
      } else {
        PurchaseManager.instance.apply {
          if (isReady()) {
            queryPurchases()
            checkSubscription()
          }
        }
      }
    }

    // report once a day for vip users without a store purchase
    if (System.currentTimeMillis() - Settings2.lastReportTime > 86_400_000L &&
      VipStatus.isVip() &&
      PurchaseManager.instance.purchaseToken().isEmpty()
    ) {
      Settings2.lastReportTime = System.currentTimeMillis()

      val metaData = JSONObject()
      // The cached user is restored from the stored JSON first. Bad JSON is reported and leaves it
      // null.
      if (UserAccountManager.cachedUser == null) {
        val value = Settings2.userJson
        UserAccountManager.cachedUser = try {
          if (value.isNotEmpty()) JsonParser.fromJson(value, UserInfo::class.java) else null
        } catch (e: Exception) {
          Logger.report(e)
          null
        }
      }
      metaData.put("id", UserAccountManager.cachedUser?.id ?: 0)
      metaData.put("scode", DeviceInfo.scode())

      UserAccountManager.request(false, "cc", metaData) {}
    }

    ProfileManager.refresh()

    UserAccountManager.syncUser(false, null)

    val expireTime = UserAccountManager.currentUser()?.vip_expire_time?.time ?: 0L
    val vip = System.currentTimeMillis() < expireTime ||
      System.currentTimeMillis() < PurchaseManager.instance.graceDays() * 86_400_000L + expireTime

    // The resume interstitial is preloaded only for non-vip users.
    if (!vip) {
      resumeInterstitial.load()
    }

    VipUtils.refresh()
  }

  fun startRefreshAnimation() {
    RotateAnimation(
      0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
      Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
      duration = 1_000
      interpolator = LinearInterpolator()
      repeatCount = Animation.INFINITE
    }.also { anim ->
      findViewById<ImageView>(R.id.v_home_refresh).apply {
        startAnimation(anim)
      }
    }
  }

  fun connectOrDisconnect() {
    // When connectionState.c is set and an interstitial is ready, the first call only shows the ad
    // and sets pendingConnect. onResume then calls this again, and because pendingConnect is now
    // true the ad branch is skipped and g_3.g() runs.
    if (connectionState.c) {
      if (!VipStatus.isVip() &&
        !pendingConnect &&
        resumeInterstitial.canShowAd()
      ) {
        pendingConnect = true

        if (!VipStatus.isVip()) {
          resumeInterstitial.showAd(this)
        }

        return
      }

      d.b.a.b.g_3.g()
    } else {
      val groupState = ProfileManager.selectServer(connectionState.c)
      AnalyticsLogger.setProperty("server_load",
                                  UserRegion.code() + "_" + groupState.country + "_" + LoadCalculator.calculate(
                                    groupState
                                  ))

      // check vpn permission
      VpnService.prepare(this)?.let {
        startActivityForResult(it, 1)
      } ?: run {
        // prepare returned null, so permission is already granted. The result handler is called
        // directly, and both cases then go through the same request-1 path.
        onActivityResult(1, Activity.RESULT_OK, null)
      }
    }
  }

  fun updatePages() {
    // The adapter is only notified once the pager has children and their number differs from the
    // adapter count.
    if (findViewById<ViewPager>(R.id.vp_pager).childCount > 0 &&
      findViewById<ViewPager>(R.id.vp_pager).childCount !=
      findViewById<ViewPager>(R.id.vp_pager).adapter?.count
    ) {
      findViewById<ViewPager>(R.id.vp_pager).adapter?.notifyDataSetChanged()
    }

    val hideBottom = !ProfileManager.hasUdpGroup() &&
        ProfileManager.vipGroup.servers().isEmpty()

    if (hideBottom) {
      ProfileManager.run {
        if (activeGroup() != homeGroup)
          selectedGroup = homeGroup
      }
      findViewById<LinearLayout>(R.id.ly_home_bottom).visibility = View.GONE
    } else {
      findViewById<LinearLayout>(R.id.ly_home_bottom).visibility = View.VISIBLE
    }

    findViewById<LinearLayout>(R.id.ly_home_booster).visibility = View.GONE

    findViewById<LinearLayout>(R.id.ly_home_vip).visibility = View.GONE

    supportFragmentManager.fragments.forEach { fragment ->
      fragment.takeIf { it.isVisible }?.run {
        when (this) {
          is KTFragmentUdp -> findViewById<LinearLayout>(R.id.ly_home_booster)
          is KTFragmentVip -> findViewById<LinearLayout>(R.id.ly_home_vip)

          else -> null
        }?.visibility = View.VISIBLE
      }
    }

    val selectPosition = when (ProfileManager.activeGroup()) {
      ProfileManager.homeGroup -> 0
      ProfileManager.udpGroup -> 1
      // Mirrors getCount: the vip page sits at index 2 only when the udp page exists, otherwise at
      // 1.
      ProfileManager.vipGroup -> if (ProfileManager.hasUdpGroup())
        2
      else
        1
      else -> 2
    }

    findViewById<ViewPager>(R.id.vp_pager).setCurrentItem(selectPosition, false)

    findViewById<LinearLayout>(R.id.ly_home_home).isActivated = selectPosition == 0
    findViewById<LinearLayout>(R.id.ly_home_booster).isActivated = selectPosition == 1
    findViewById<LinearLayout>(R.id.ly_home_vip).isActivated = selectPosition == 2
  }

  @SuppressLint("MissingSuperCall")
  override fun onDestroy() {
    AppContext.mainHandler.post(ClearSubscribersTask)

    PurchaseManager.instance.apply {
      stateListeners.clear()
      purchaseListeners.clear()
    }

    // Removes pending posts from this handler, such as "serviceMode" rebinds, before unbinding.
    handler.removeCallbacksAndMessages(null)
    serviceConnection.b(this)

    d.b.a.j.a.d_4.a_4.remove(this@KTActivityMain)

    Settings2.lastExitTime = System.currentTimeMillis()

    // connectionState lives in the companion and outlives this instance. It is reset so a new
    // activity doesn't start from a stale state.
    connectionState = d.b.a.e.i_2.Idle
    super.onDestroy()
  }

  override fun onPause() {
    super.onPause()
    resumed = false
    findViewById<ImageView>(R.id.v_home_refresh).clearAnimation()

    // Only acts when the loading popup is still shown and connectionState.c is set. The popup is
    // dismissed, g_3.g() runs, and the pending interstitial check is removed.
    vpnDialog?.let {
      if (connectionState.c) {
        it.dismissSafely(true)
        vpnDialog = null

        resumeCheckCount = 0

        d.b.a.b.g_3.g()
        window?.decorView?.handler?.removeCallbacks(interstitialCheckTask)
      }
    }
  }

  @SuppressLint("MissingSuperCall")
  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    super.onActivityResult(requestCode, resultCode, intent)

    // Request code 1 is the VpnService permission request issued by the connect paths.
    if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      d.b.a.b.g_3.f()
    }
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)

    if (intent?.extras?.containsKey("notification_hotspot_flag") == true) {
      startActivity(Intent(this, KTActivityShare::class.java))
      return
    }

    if (Settings2.autoStart) {
      // connect
      window?.decorView?.postDelayed({
                                       // Auto start clicks the connect button 500 ms after the
                                       // intent, only when connectionState.c isn't set.
                                       if (!connectionState.c) findViewById<TextView>(R.id.tv_home_connect)
                                           ?.performClick()
                                     }, 500)
    }
  }

  override fun b() {
    // Reinitialize the Connection
    serviceConnection.b(this)
    serviceConnection.a(this, this)
  }

  override fun c(state: d.b.a.e.i_2, name: String?, msg: String?) {
    setState(state, msg)
  }

  override fun e(store: i.s.a, key: String) {
    when (key) {
      "serviceMode" -> handler.post {
        serviceConnection.b(this)
        serviceConnection.a(this, this)
      }
    }
  }
}
