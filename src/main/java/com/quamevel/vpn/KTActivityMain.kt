/*
 * Drives the VPN client's main screen. It binds to the Shadowsocks background service, mirrors the
 * service state in the connect button and connected-server panel, and starts or stops the service
 * on user action. A connect click passes the parent-proxy, daily booster, VIP expiry and VPN
 * permission checks before connectOrDisconnect activates a profile; the service starts once
 * onActivityResult sees RESULT_OK. State changes from onServiceConnected and stateChanged go
 * through setState, which on Connected posts a connection event that updatePages handles and
 * schedules interstitialCheckTask for popups, ads and purchase sync. A ViewPager of up to three
 * pages sets ProfileManager.currentProvider, and the resumed flag bounds a background ping loop.
 */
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
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.BillingClient
import com.github.shadowsocks.bg.ScreenOffService
import com.google.android.gms.ads.nativead.NativeAd
import com.quamevel.api.widget.eventbus.KTEventInfo
import com.quamevel.ktad.KTAdView
import com.quamevel.kutogroup.activity.KTActivityBase
import com.quamevel.vpn.fragment.KTFragmentHome
import com.quamevel.vpn.fragment.KTFragmentUdp
import com.quamevel.vpn.fragment.KTFragmentVip
import com.quamevel.vpn.guide.KTActivityGuide
import com.quamevel.vpn.user.KTActivityUserCenter

import ads.manager.AdManager
import ads.manager.BannerSize
import ads.manager.InterstitialManager
import app.lifecycle.AppContext
import app.device.ResourceUtils
import app.device.DeviceInfo
import app.json.FileLogger as Logger
import app.event.bus.ClearSubscribersTask
import app.event.bus.EventBus.INSTANCE as EventBus
import app.json.JsonConverter as JsonParser
import app.push.StartupTask as PushCheckTask
import app.push.PushNotifier
import app.config.AnalyticsLogger
import app.config.AppConfig.instance as AppConfig
import app.config.ConfigManager
import app.feedback.dialog.BaseDialog
import app.feedback.dialog.LoadingPopup
import app.feedback.dialog.RatingDialog
import app.feedback.dialog.UpdateDialog
import app.billing.PurchaseManager
import app.billing.PurchaseVerifierKt
import net.selrelix.TimeSyncTask
import net.selrelix.ApiEndpoints.EventCodes
import model.UserInfo
import settings.Settings2.INSTANCE as Settings2
import app.guard.ProfileManager
import app.guard.Translations
import app.guard.ServerPinger
import app.guard.ServerReachabilityCheck
import app.guard.UserAccountManager.cachedUserInfo
import app.guard.UserAccountManager.INSTANCE as UserAccountManager
import net.selrelix.VipUtils

import java.util.Calendar
import java.util.Locale

import org.json.JSONObject
import com.github.shadowsocks.Core
import com.github.shadowsocks.preference.DataStore
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.preference.OnPreferenceDataStoreChangeListener

class KTActivityMain : KTActivityBase(), ShadowsocksConnection.Callback, OnPreferenceDataStoreChangeListener {

  override fun getLayoutId() = R.layout.activity_main
  override fun getLogTag() = "KTActivityMain"

  companion object {
    /**
     * Lives in the companion, so it is shared by every instance and outlives the activity. The
     * click handler, checkTime's callback, onPause and connectOrDisconnect read canStop from it.
     * onDestroy resets it to Idle.
     */
    var connectionState = BaseService.State.Idle

    /**
     * Obtained from the application context at class load. setState uses it to cancel the sharing
     * notification when the service stops.
     */
    val notificationManager =
      AppContext.gContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Both interstitial managers are created once per process and start loading only for users
     * outside the VIP grace period. resumeInterstitial is shown before a disconnect in
     * connectOrDisconnect. switchInterstitial is shown after a connection in
     * interstitialCheckTask.
     */
    var resumeInterstitial = InterstitialManager("resume_interstitial").apply {
      if (!VipUtils.isInGracePeriod()) loadAds()
    }

    var switchInterstitial = InterstitialManager("switch_interstitial").apply {
      if (!VipUtils.isInGracePeriod()) loadAds()
    }
  }

  /**
   * Set in onResume and cleared in onPause. It bounds the realTimeMonitor loop and makes the
   * serverSelected event a no-op while the screen is in the background.
   */
  var resumed = false
  /**
   * Written by the executor thread that runs realTimeMonitor and read by the next execution, so
   * two overlapping resumes don't start two loops.
   */
  var monitorRunning = false

  var nativeAd: NativeAd? = null

  /**
   * Counts the 1 s polls made by interstitialCheckTask. setState resets it to 0 on Connected, and
   * onPause also resets it when it stops the service.
   */
  var resumeCheckCount = 0

  /**
   * Non-null only while the non-dismissable loading popup for a non-VIP connect is on screen.
   * interstitialCheckTask or onPause dismisses it and sets it back to null.
   */
  var vpnDialog: LoadingPopup? = null
  /**
   * Set when a disconnect is deferred behind the resume interstitial. The next onResume sees it,
   * calls connectOrDisconnect again and clears it.
   */
  var pendingConnect = false

  /**
   * Cached page count for the pager adapter. -1 means it has not been computed yet, and getCount
   * fills it on first use.
   */
  var pageCount = -1

  /**
   * Created with the looper of the thread that constructs the activity. The service connection
   * uses it for callbacks, onPreferenceDataStoreChanged posts rebinds to it, and onDestroy clears
   * it.
   */
  val handler = Handler()
  val serviceConnection = ShadowsocksConnection(handler, true)

  /**
   * Losing the binding is shown as Idle, so the UI falls back to the disconnected layout.
   */
  override fun onServiceDisconnected() {
    setState(BaseService.State.Idle, null)
  }

  override fun onServiceConnected(service: IShadowsocksService) {
    try {
      PurchaseManager.instance.apply {
        // A service bind also retries the billing connection when it is not ready yet.
        if (!isReady()) startConnection() // try bind billing service
      }
      // service.state is a BaseService.State ordinal. A DeadObjectException from the remote side
      // falls back to Idle.
      setState(BaseService.State.values()[service.state], null)
    } catch (_: DeadObjectException) {
      setState(BaseService.State.Idle, null)
    }

    // The bandwidth listener asks for traffic updates every 1_000 ms. They arrive in
    // trafficUpdated and fill the up and down speed labels.
    serviceConnection.apply {
      // startListeningForBandwidth is only called when bandwidthTimeout isn't already 1_000L. It is
      // then set, so repeated binds don't repeat the call. Failures of the call are ignored.
      if (bandwidthTimeout != 1_000L && this.service != null) {
        try {
          this.service?.startListeningForBandwidth(serviceCallback, 1_000L)
        } catch (e: Exception) {
        }
      }
      bandwidthTimeout = 1_000L
    }
  }

  /**
   * Runs on the executor while the activity is resumed. onPause clears resumed, so the loop ends
   * within one 3 s sleep, clears monitorRunning and then posts the final refresh (1). The
   * monitorRunning check keeps a second resume from starting another loop while one runs.
   */
  val realTimeMonitor = Runnable {
    // A second execution that finds a loop already running returns at once and leaves that loop
    // alone.
    if (monitorRunning) return@Runnable
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
    monitorRunning = true
    while (resumed) {
      // Servers of the selected provider are pinged only while at least one activity is started.
      // The 3 s sleep still runs when none is.
      if (AppContext.startedActivityCount > 0) ServerPinger.INSTANCE.pingAll(ProfileManager.selectProvider())
      Thread.sleep(3000L)
      // A refresh task is posted to the main thread after every sleep, so UI work stays off the
      // executor thread.
      AppContext.mainHandler.post(PagerRefreshTask(0, this@KTActivityMain))
    }
    monitorRunning = false
    AppContext.mainHandler.post(PagerRefreshTask(1, this@KTActivityMain))
  }

  private val homeFragment by lazy { KTFragmentHome() }
  private val udpFragment by lazy { KTFragmentUdp() }
  private val vipFragment by lazy { KTFragmentVip() }

  /**
   * Called from the service callbacks, from initView with Idle, and on disconnect. A non-null
   * status is logged as an error before the state changes. The connectionState write comes first,
   * so handlers triggered below already see the new state.
   */
  fun setState(state: BaseService.State, status: String?) {
    status?.let { Logger.logErrorWithTag(logTag, it) }
    connectionState = state

    if (state == BaseService.State.Connected) {
      // Connected layout: the button shows the connected text and is selected, and the server
      // panel becomes visible.
      findViewById<TextView>(R.id.tv_home_connect).apply {
        text = ResourceUtils.getString(R.string.str_global_connected)
      }
      findViewById<TextView>(R.id.tv_home_connect).isSelected = true
      findViewById<LinearLayout>(R.id.ly_connected_server).visibility = View.VISIBLE
      ProfileManager.run {
        // The panel is filled only when the selected provider has a selected server. Otherwise the
        // panel is visible but keeps its previous contents.
        selectProvider().selected?.let {
          findViewById<TextView>(R.id.tv_connected_name).apply {
            text = Translations.translate(it.name)
          }
          findViewById<TextView>(R.id.tv_connected_down).apply {
            // The speed labels are blanked here and filled later by trafficUpdated from the
            // bandwidth listener.
            text = ""
          }
          findViewById<TextView>(R.id.tv_connected_up).apply {
            text = ""
          }
          loadFlag(it, findViewById(R.id.iv_connected_flag))
        }
      }
      // Handled by this activity's onEvent, which calls updatePages so the pager and bottom bar
      // follow the connected provider.
      EventBus.postEvent(EventCodes.connectionChanged)

      AppContext.executor.execute(ServerReachabilityCheck)

      // Each new connection re-runs the time validity check. An invalid time stops the service and
      // finishes the activity.
      checkTime()

      // Starts a fresh polling round for interstitialCheckTask, which first runs 1 s after the
      // connection is reported.
      resumeCheckCount = 0
      window?.decorView?.postDelayed(interstitialCheckTask, 1_000)
    } else {
      // Any state other than Connected (Idle, Connecting, Stopping, Stopped) shows the connect
      // layout and hides and clears the server panel. Only Stopped also posts the connection
      // event.
      findViewById<TextView>(R.id.tv_home_connect).apply {
        text = ResourceUtils.getString(R.string.str_global_connect)
      }
      findViewById<TextView>(R.id.tv_home_connect).isSelected = false
      findViewById<LinearLayout>(R.id.ly_connected_server).visibility = View.GONE
      findViewById<ImageView>(R.id.iv_connected_flag).setImageDrawable(null)
      if (state == BaseService.State.Stopped) {
        // The notification is cancelled only when sharing over LAN is on.
        if (DataStore.getShareOverLan()) notificationManager.cancel(4661)
        EventBus.postEvent(EventCodes.connectionChanged)
      }
    }
  }

  override fun initView(view: View) {
    // Ad requests made after this line are cut off after 10_000 ms.
    AdManager.requestTimeoutMs = 10_000L

    PurchaseManager.instance.apply {
      // queryPurchases is only reached when the billing client is ready. Otherwise
      // havingSubscription is false. Unacknowledged purchases are passed to consumeOrAcknowledge
      // as they are scanned, and a purchase counts only when it is auto-renewing and passes
      // verifyPurchase.
      val havingSubscription = billingClient.isReady && billingClient.queryPurchases(BillingClient.SkuType.SUBS).run {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
          return@run purchasesList?.any { purchase ->
            if (!purchase.isAcknowledged) consumeOrAcknowledge(purchase)

            purchase.isAutoRenewing && PurchaseVerifierKt.verifyPurchase(purchase)
          } ?: false
        } else {
          return@run false
        }
      }
      // The subscription warning dialog is shown at most once. Its flag is set right after the
      // dialog is shown.
      if (havingSubscription && !Settings2.isShowSubscribeWarning) {
        BaseDialog(this@KTActivityMain).apply {
          bodyText = ResourceUtils.getString(R.string.str_subscribe_disable_warning)
          setOkText(ResourceUtils.getString(R.string.str_user_center_send))
          setOkHandler(FeedbackMailSender.INSTANCE)
        }.show()
        Settings2.isShowSubscribeWarning = true
      }
    }

    // StartupTask instances are created with codes 1, 2 and 0 at different points of initView: 1
    // on the executor now, 2 on the main thread after 500 ms, and 0 on the executor after the
    // connect button is wired.
    AppContext.executor.execute(StartupTask(1, this@KTActivityMain))
    VipUtils.refresh()
    // Also checked on every Connected state, so a clock problem is caught at launch as well as at
    // connection.
    checkTime()
    UserAccountManager.refreshUserInfo(false, null)

    // On SDK M and later the light-status-bar flag is set or removed according to
    // ResourceUtils.isLightColor. Failures while styling the window are only printed.
    val statusBarColor = ResourceUtils.getColor(R.color.color_header_bg)
    val sdk = Build.VERSION.SDK_INT
    try {
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
      window.statusBarColor = statusBarColor
      if (sdk >= Build.VERSION_CODES.M) {
        val decor = window.decorView
        when {
          !ResourceUtils.isLightColor(statusBarColor) -> decor.systemUiVisibility =
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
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
    // Calendar.DATE is the day of the month. Example: lastLuckyDay 14 and today the 15th adds 2
    // chances and stores 15. Because only the day number is stored, the same day number in the
    // next month does not count as a new day.
    if (Settings2.lastLuckyDay != today.get(Calendar.DATE)) {
      Settings2.luckyDrawChanceCount += 2
      Settings2.lastLuckyDay = today.get(Calendar.DATE)
      findViewById<LinearLayout>(R.id.ly_home_lucky_draw).visibility = View.VISIBLE
      findViewById<TextView>(R.id.tv_home_lucky_draw).text = ResourceUtils.getFormattedString(
        R.string.str_lucky_draw_label,
        Settings2.luckyDrawChanceCount
      )
    }

    PurchaseManager.instance.apply {
      if (isReady()) queryPurchaseHistory()

      // Registered on the shared PurchaseManager and cleared in onDestroy. An auto-renewing
      // purchase marks the user subscribed and hides the home ad view at once.
      purchaseListeners.add {
        if (it.isAutoRenewing) {
          Settings2.subscribed = true
          findViewById<KTAdView>(R.id.av_home_native).visibility = View.GONE
        }
        Unit
      }
    }

    // Runs after the purchase listener is registered. A stored subscribed flag is dropped when the
    // VIP time plus remaining purchase days has run out.
    checkSubscription()

    // Sharing over HTTP is switched off for users outside the VIP grace period.
    if (!VipUtils.isInGracePeriod() && DataStore.getShareOverHttp()) DataStore.setShareOverHttp(false)

    AnalyticsLogger.instance.apply {
      AnalyticsLogger.logEvent(this, "startup_action", false, 0)

      setProperty(
        "startup_vip",
        if (VipUtils.isInGracePeriod()) "vip" else "normal"
      )
      setProperty(
        "startup_app_mode",
        Settings2.proxyApps.isNotEmpty().toString()
      )
      setProperty(
        "startup_auto_start",
        Settings2.autoConnectWhenStartup.toString()
      )
    }

    AppContext.mainHandler.postDelayed(StartupTask(2, this@KTActivityMain), 500)

    // While profile requests are pending, the refresh icon spins. The configRefreshed event and
    // onPause clear the animation.
    if (ProfileManager.hasPendingRequests()) {
      startRefreshAnimation()
    }
    findViewById<ImageView>(R.id.v_home_refresh).setOnClickListener(
      ClickHandler(
        8,
        this
      )
    )
    // A limit of 3 keeps every page of the adapter (at most three) attached.
    findViewById<ViewPager>(R.id.vp_pager).offscreenPageLimit = 3
    findViewById<ViewPager>(R.id.vp_pager).adapter = object : FragmentPagerAdapter(
      supportFragmentManager,
      0
    ) {
      // Page 1 is the UDP booster fragment when kcp servers exist and the VIP fragment otherwise.
      // Page 2 exists only in the three-page layout.
      override fun getItem(i: Int): Fragment =
        when (i) {
          0 -> homeFragment
          1 -> if (ProfileManager.hasKcpServers()) udpFragment else vipFragment
          2 -> vipFragment
          else -> error(i)
        }

      // Computed once, then returned from the cache. Example: kcp servers plus VIP profiles gives
      // 1+1+1 = 3. VIP profiles without kcp gives 2, with page 1 being the VIP fragment. Neither
      // gives 1.
      override fun getCount(): Int {
        if (pageCount <= 0) {
          pageCount = 1 +
              (if (ProfileManager.hasKcpServers()) 1 else 0) +
              (if (ProfileManager.vipProvider.profiles.size > 0) 1 else 0)
        }
        return pageCount
      }
    }
    findViewById<ViewPager>(R.id.vp_pager)
        .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
          override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
          }

          // The page sets the current provider and persists it as lastServerType: 0 free, 1 kcp, 2
          // VIP. Position 1 without kcp servers maps to the VIP provider, matching getItem.
          override fun onPageSelected(position: Int) {
            ProfileManager.apply {
              currentProvider = when {
                position == 0 -> {
                  Settings2.lastServerType = 0
                  freeProvider
                }

                position == 1 && hasKcpServers() -> {
                  Settings2.lastServerType = 1
                  kcpProvider
                }

                else -> {
                  Settings2.lastServerType = 2
                  vipProvider
                }
              }
            }

            // The bottom tabs are activated from the provider just chosen, not from the raw
            // position, so position 1 lights the VIP tab when there are no kcp servers.
            findViewById<LinearLayout>(R.id.ly_home_home).isActivated = position == 0
            findViewById<LinearLayout>(R.id.ly_home_booster).isActivated = ProfileManager.currentProvider == ProfileManager.kcpProvider
            findViewById<LinearLayout>(R.id.ly_home_vip).isActivated = ProfileManager.currentProvider == ProfileManager.vipProvider
          }

          override fun onPageScrollStateChanged(state: Int) {
          }
        })

    // Each tab and header button gets a ClickHandler with its own code and this activity.
    findViewById<LinearLayout>(R.id.ly_home_home).setOnClickListener(ClickHandler(9, this))

    findViewById<LinearLayout>(R.id.ly_home_booster).setOnClickListener(ClickHandler(0, this))
    findViewById<LinearLayout>(R.id.ly_home_vip).setOnClickListener(ClickHandler(1, this))
    findViewById<FrameLayout>(R.id.fl_home_tv).setOnClickListener(ClickHandler(2, this))
    findViewById<FrameLayout>(R.id.fl_home_menu).setOnClickListener(ClickHandler(3, this))
    findViewById<FrameLayout>(R.id.fl_home_lucky_draw).setOnClickListener(ClickHandler(4, this))
    findViewById<FrameLayout>(R.id.fl_home_signin).setOnClickListener(ClickHandler(5, this))

    // The help button is shown only for Chinese or English locales, compared case-insensitively.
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
      // With the parent proxy on, the udp group and kcp plugin profiles are refused with a toast.
      if (!connectionState.canStop) {
        // These checks run only on a connect, not when the state can already stop.
        if (DataStore.isParentProxy()) {
          ProfileManager.apply {
            // Refused when the whole UDP provider is selected, or when the selected server of any
            // provider uses the kcp plugin.
            if (selectProvider() == kcpProvider || selectProvider().getSelected().plugin == "kcp") {
              ResourceUtils.getString(R.string.str_parent_proxy_udp).let {
                Toast.makeText(AppContext.gContext, it, Toast.LENGTH_SHORT).show()
              }
              return@setOnClickListener
            }
          }
        }

        // A true result means the booster video-ad dialog was shown instead. Its action later
        // calls connectOrDisconnect directly, skipping the checks below.
        if (connectOrDisconnectGuard { connectOrDisconnect() }) return@setOnClickListener

        // Without VIP time left, a VIP server sends the user to the user center instead of
        // connecting.
        if (ProfileManager.selectProvider() == ProfileManager.vipProvider) {
          val expireTime = UserAccountManager.getUserInfo()?.vip_expire_time?.time ?: 0L
          // vip time is extended by the purchase grace days
          val vip = System.currentTimeMillis() < expireTime ||
            System.currentTimeMillis() < PurchaseManager.instance.getRemainingDays() * 86_400_000L + expireTime
          if (!vip) {
            startActivity(Intent(this@KTActivityMain, KTActivityUserCenter::class.java))
            return@setOnClickListener
          }
        }
      }

      AnalyticsLogger.logEvent(AnalyticsLogger.instance, "home_connect", false, 0)
      // Re-reads canStop, so a disconnect skips the permission and popup steps and goes straight
      // to connectOrDisconnect.
      if (!connectionState.canStop) {
        // check vpn permission
        VpnService.prepare(this@KTActivityMain)?.let {
          // When VPN permission is still missing, the profile is activated and the server_load
          // property recorded here. The system permission screen is then opened with request code
          // 1, and onActivityResult starts the service on RESULT_OK. The !! throws if no profile
          // can be activated.
          val groupState = ProfileManager.activateProfile(connectionState.canStop)!!
          AnalyticsLogger.instance.setProperty(
            "server_load",
            DeviceInfo.getSimCountry() + "_" + groupState.country + "_" + ServerPinger.INSTANCE.getLevel(
              groupState
            )
          )
          return@setOnClickListener startActivityForResult(it, 1)
        }

        // When permission is already granted, a non-VIP user gets a non-dismissable loading popup.
        // interstitialCheckTask removes it after the connection.
        val expireTime = UserAccountManager.getUserInfo()?.vip_expire_time?.time ?: 0L
        val vip = System.currentTimeMillis() < expireTime ||
          System.currentTimeMillis() < PurchaseManager.instance.getRemainingDays() * 86_400_000L + expireTime
        if (!vip) {
          vpnDialog = LoadingPopup(this, null).apply {
            dismissable = false
            adjustPadding()
          }
        }
      }
      connectOrDisconnect()
    }
    AppContext.executor.execute(StartupTask(0, this@KTActivityMain))

    // init state
    setState(BaseService.State.Idle, null)
    // The service state is first shown as Idle. The bind then delivers the real state through
    // onServiceConnected.
    serviceConnection.connect(this, this)

    // Registered so that a change of serviceMode rebinds the service. The listener is removed in
    // onDestroy.
    DataStore.publicStore.registerChangeListener(this@KTActivityMain)

    findViewById<ImageView>(R.id.iv_ad_close).setOnClickListener(ClickHandler(7, this))

    // The home ad view is set up and loaded only outside the VIP grace period. Its listener gets
    // both the view and the activity.
    if (!VipUtils.isInGracePeriod()) {
      findViewById<KTAdView>(R.id.av_home_native).apply {
        placement = "home_banner"
        adSize = BannerSize.BANNER
        adListener = BannerAdListener(this, this@KTActivityMain)
        loadAds()
      }
    }

    // The launch intent goes through the same path as later intents, so the hotspot redirect and
    // auto-connect also apply on first start.
    onNewIntent(intent)

    // The guide is shown once, only for Chinese locales, and its flag is stored before the guide
    // starts.
    if (Locale.getDefault().language.equals("zh", true) &&
        !Settings2.hasShowGuide
    ) {
      Settings2.hasShowGuide = true
      super.startActivity(Intent(this, KTActivityGuide::class.java))
      overridePendingTransition(
        R.anim.guide_fade_in,
        R.anim.guide_fade_out
      )
    }

    // Shown once when a user is logged in and fewer than 3 VIP days remain. A positive day count
    // picks the expiring message, and zero or less picks the expired one. The post defers the
    // dialog until the window is attached.
    VipUtils.getRemainingVipDays().let { dayLeft ->
      if (UserAccountManager.getUserInfo() != null &&
        Settings2.renewWarning
        && dayLeft < 3
      ) {
        Settings2.renewWarning = false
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

    // The push check runs on the executor, and any pending push notification is shown right away.
    AppContext.executor.execute(PushCheckTask(null, null))
    PushNotifier.showNotification()

    ConfigManager.run {
      // Set when the update dialog or the rating dialog is shown. It keeps the rating dialog and
      // the notification warning from stacking on top of an earlier dialog.
      var showUpdateDialog = false

      val remoteVersionCode = getInt("_current_version_code", false)
      // A remote version code the user chose to ignore skips the update check completely.
      if (AppConfig.ignoreNotificationUpdateCode != remoteVersionCode) {
        val currentVersionCode = try {
          @Suppress("DEPRECATION")
          AppContext.gContext.packageManager
              .getPackageInfo(AppContext.gContext.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
          // Falls back to -1 when the package info can't be read, so any remote code of 0 or more
          // counts as newer.
          Logger.logExceptionWithTag("KTSys", e)
          -1
        }

        // Example: remote code 120, installed code 118, last popup more than 86_400_000 ms ago.
        // The time is stored, the show event is logged and the update dialog opens.
        if (remoteVersionCode > currentVersionCode &&
          System.currentTimeMillis() - AppConfig.lastPopupUpdateDialogTime > 86_400_000L
        ) {
          AppConfig.lastPopupUpdateDialogTime = System.currentTimeMillis()
          AnalyticsLogger.logEvent(AnalyticsLogger.instance, "dialog_update_show", false, 0)
          showUpdateDialog = true

          UpdateDialog(this@KTActivityMain).show()
        }
      }

      // The rating dialog needs a remote switch, a known first-open time, more than 518_400_000 ms
      // since both first open and the last prompt, and an ignore count below the remote limit.
      // Each showing stamps the time and adds one to the count.
      if (!showUpdateDialog &&
        !AppConfig.fiveStarSetYet &&
        getBoolean("_five_star_show_dialog", false) &&
        AppConfig.firstOpenTime > 0 &&
        System.currentTimeMillis() - AppConfig.firstOpenTime > 518_400_000L &&
        System.currentTimeMillis() - AppConfig.fiveStarIgnoreTime > 518_400_000L &&
        AppConfig.fiveStarIgnoreCount < getInt("_five_star_count_limit", false)
      ) {
        AnalyticsLogger.logEvent(AnalyticsLogger.instance, "dialog_five_star_show", false, 0)
        AppConfig.fiveStarIgnoreTime = System.currentTimeMillis()
        AppConfig.fiveStarIgnoreCount += 1

        RatingDialog(this@KTActivityMain).show()
        showUpdateDialog = true
      }

      fetchValue("_group_tips", false).let {
        // Remote tips longer than 2 characters are shown once per distinct text in a
        // non-cancelable dialog, even when another dialog is already up.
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

      // Shown at most once, and only when notifications are disabled and no update or rating
      // dialog was shown in this pass.
      if (!showUpdateDialog &&
        !Settings2.isIgnoreNotificationWarning &&
        !AppContext.gContext.let { context ->
          NotificationManagerCompat.from(context)
        }.areNotificationsEnabled()
      ) {
        Settings2.isIgnoreNotificationWarning = true
        BaseDialog(this@KTActivityMain).apply {
          bodyText = ResourceUtils.getString(R.string.str_notification_warning)
          setOkText(ResourceUtils.getString(R.string.str_global_allow))
          setOkHandler {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
              // The app notification settings screen is tried first. If starting it throws, the
              // same intent is retargeted to the app details settings screen.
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
   * If the time check fails, Core.stopService() runs when the state can stop, a toast is shown
   * and the activity finishes. Exceptions from this callback are dropped.
   */
  fun checkTime() = AppContext.executor.execute(TimeSyncTask { valid: Boolean ->
    if (!valid) {
      // Called on whatever thread TimeSyncTask reports from, with the state shared through
      // connectionState.
      try {
        if (connectionState.canStop) Core.stopService()
        val msg = ResourceUtils.getString(R.string.str_time_warning)
        Toast.makeText(AppContext.gContext, msg, Toast.LENGTH_SHORT).show()
        finish()
      } catch (e: Exception) {
      }
    }
  })

  /**
   * Only clears the flag: a stored subscribed flag becomes false once the user has no VIP time
   * left. This helper never sets the flag to true.
   */
  fun checkSubscription() {
    if (Settings2.subscribed) {
      // VIP holds while now is before the expiry, or before the expiry extended by the remaining
      // purchase days. Example: expiry at time T with 2 remaining days counts as VIP until T + 2 ×
      // 86_400_000. No user gives an expiry of 0, so only the remaining days count.
      val expireTime = UserAccountManager.getUserInfo()?.vip_expire_time?.time ?: 0L
      val vip = System.currentTimeMillis() < expireTime ||
        System.currentTimeMillis() < PurchaseManager.instance.getRemainingDays() * 86_400_000L + expireTime
      if (!vip) Settings2.subscribed = false
    }
  }

  @Keep
  override fun onEvent(info: KTEventInfo) {
    when (info.code) {
      // Triggered by the event that setState posts on Connected and on Stopped.
      EventCodes.connectionChanged -> updatePages()

      EventCodes.configRefreshed -> findViewById<ImageView>(R.id.v_home_refresh).apply {
        clearAnimation()
      }

      // Stores a pending login receipt left by the purchase cache and then empties it, so it is
      // saved only once. onResume does the same.
      596_003 -> {
        val pendingReceipt = PurchaseManager.purchaseCache.syncedUserData
        if (pendingReceipt.isNotEmpty()) {
          UserAccountManager.saveLoginData(pendingReceipt)
          PurchaseManager.purchaseCache.syncedUserData = ""
        }
      }

      EventCodes.serverSelected -> {
        // Ignored while paused. The booster guard can also open the video-ad dialog with an empty
        // action, and as a side effect it records today as the booster day.
        if (!resumed || connectOrDisconnectGuard {}) return

        val expireTime = UserAccountManager.getUserInfo()?.vip_expire_time?.time ?: 0L
        val vip = System.currentTimeMillis() < expireTime ||
          System.currentTimeMillis() < PurchaseManager.instance.getRemainingDays() * 86_400_000L + expireTime

        // Without VIP time, choosing a VIP server opens the user center. Otherwise the profile is
        // activated, and connectionState.canStop is passed so a running connection can follow the
        // new server.
        if (!vip &&
          ProfileManager.selectProvider() == ProfileManager.vipProvider
        ) {
          startActivity(Intent(this, KTActivityUserCenter::class.java))
        } else {
          ProfileManager.activateProfile(connectionState.canStop)
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()

    // Restarts the spinner that onPause cleared, if profile requests are still pending.
    if (ProfileManager.hasPendingRequests()) startRefreshAnimation()

    try {
      // Stopping the screen-off service or preparing the VPN may throw. Either failure is ignored,
      // and the prepare intent is not used here.
      stopService(Intent(this, ScreenOffService::class.java))
    } catch (e: Exception) {
    }

    try {
      VpnService.prepare(this)
    } catch (e: Exception) {
    }

    // Set before the pending-connect check, so the serverSelected event and the monitor loop see
    // the screen as resumed.
    resumed = true
    if (pendingConnect) {
      connectOrDisconnect()
      pendingConnect = false
    }

    // The ping loop runs only when the remote real_time_monitor switch is on. It ends after
    // onPause clears resumed.
    if (ConfigManager.getBoolean("real_time_monitor", false)) AppContext.executor
        .execute(realTimeMonitor)

    // check purchase
    val pendingReceipt = PurchaseManager.purchaseCache.syncedUserData
    if (pendingReceipt.isNotEmpty()) {
      UserAccountManager.saveLoginData(pendingReceipt)
      PurchaseManager.purchaseCache.syncedUserData = ""
    }
  }

  override fun startActivity(intent: Intent?) {
    super.startActivity(intent)
  }

  /**
   * Returns true when the connect or select must wait for a rewarded video. This applies only to
   * the kcp provider, on a day that already had a booster use, and for a user without VIP time.
   * Otherwise a kcp selection records today's day of month and returns false, so the first booster
   * use each day is free.
   */
  fun connectOrDisconnectGuard(action: () -> Unit): Boolean {
    if (ProfileManager.selectProvider() == ProfileManager.kcpProvider) {
      if (Settings2.lastBoosterDay == Calendar.getInstance().get(Calendar.DATE)) {
        val expireTime = UserAccountManager.getUserInfo()?.vip_expire_time?.time ?: 0L
        val vip = System.currentTimeMillis() < expireTime ||
          System.currentTimeMillis() < PurchaseManager.instance.getRemainingDays() * 86_400_000L + expireTime

        if (!vip) {
          BaseDialog(this).apply dialog@{
            // The dialog's only control is the video-ad row. Its VideoAdLoader gets the dialog,
            // the activity and the action to run, and the ok and cancel buttons are removed.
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

      Settings2.lastBoosterDay = Calendar.getInstance().get(Calendar.DATE)
    }

    return false
  }

  @SuppressLint("SetTextI18n")
  override fun trafficUpdated(id: Long, stats: TrafficStats) {
    val s1 = ResourceUtils.getFormattedString(R.string.speed, Formatter.formatFileSize(AppContext.gContext, stats.txRate))
    val s2 = ResourceUtils.getFormattedString(R.string.speed, Formatter.formatFileSize(AppContext.gContext, stats.rxRate))

    findViewById<TextView>(R.id.tv_connected_up).text = "⇡$s1"
    findViewById<TextView>(R.id.tv_connected_down).text = "⇣$s2"
  }

  /**
   * Persisted traffic totals are not shown on this screen.
   */
  override fun trafficPersisted(id: Long) {
  }

  /**
   * Posted 1 s after Connected. While the loading popup is up and the switch interstitial is not
   * ready, it re-posts itself every 1 s until resumeCheckCount reaches 5. Example: runs 1 to 4
   * re-post, and run 5 goes on to the work below about 5 s after connecting. With no popup it goes
   * on at the first run.
   */
  val interstitialCheckTask: Runnable = Runnable {
    resumeCheckCount++

    if (vpnDialog != null && resumeCheckCount < 5 && !switchInterstitial.canShowAd()) {
      window?.decorView?.postDelayed(this.interstitialCheckTask, 1_000)
      return@Runnable
    } else {
      resumeCheckCount = 0
    }

    // The popup is dismissed before any interstitial or dialog appears.
    vpnDialog?.dismissSafely(true)
    vpnDialog = null

    // Refreshes the hotspot notification for the new connection state.
    KTActivityShare.updateHotspotNotification()

    PurchaseManager.instance.apply {
      if (isReady()) {
        syncPurchaseWithServer()
        checkSubscription()
      }
    }

    VipUtils.isInGracePeriod().let {
      if (!it) {
        // Outside the grace period, a ready switch interstitial is shown. Otherwise the rating
        // dialog may appear under the same time and count rules as initView, without the remote
        // show switch.
        if (switchInterstitial.canShowAd()) {
          switchInterstitial.showAd(this)
        } else {
          if (AppConfig.firstOpenTime > 0 &&
            !AppConfig.fiveStarSetYet &&
            System.currentTimeMillis() - AppConfig.firstOpenTime > 518_400_000L &&
            System.currentTimeMillis() - AppConfig.fiveStarIgnoreTime > 518_400_000L &&
            AppConfig.fiveStarIgnoreCount < ConfigManager.getInt(
              "_five_star_count_limit", false)
          ) {
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, "dialog_five_star_show", false, 0)
            AppConfig.fiveStarIgnoreTime = System.currentTimeMillis()
            AppConfig.fiveStarIgnoreCount += 1

            RatingDialog(this@KTActivityMain).show()
          }
        }
      } else {
        // Inside the grace period, the purchase history is re-queried instead and the subscribed
        // flag rechecked.
        PurchaseManager.instance.apply {
          if (isReady()) {
            queryPurchaseHistory()
            checkSubscription()
          }
        }
      }
    }

    // report once a day for vip users without a store purchase
    if (System.currentTimeMillis() - Settings2.lastStatusCheckTime > 86_400_000L &&
      VipUtils.isInGracePeriod() &&
      PurchaseManager.instance.gpLastToken.isEmpty()
    ) {
      // The time is stamped before the request is built, so a failing request is not retried until
      // more than 86_400_000 ms later.
      Settings2.lastStatusCheckTime = System.currentTimeMillis()

      val metaData = JSONObject()
      // The cached user info is loaded lazily from the stored JSON. An empty string or a parse
      // failure leaves it null, and the report then sends id 0.
      if (cachedUserInfo == null) {
        val value = Settings2.userInfo
        cachedUserInfo = try {
          if (value.isNotEmpty()) JsonParser.fromJson(value, UserInfo::class.java) else null
        } catch (e: Exception) {
          Logger.logException(e)
          null
        }
      }
      metaData.put("id", cachedUserInfo?.id ?: 0)
      metaData.put("scode", DeviceInfo.scode())

      // The response is ignored.
      UserAccountManager.postRequest(false, "cc", metaData) { _, _ -> }
    }

    ProfileManager.refreshDnsConfig()

    UserAccountManager.refreshUserInfo(false, null)

    val expireTime = UserAccountManager.getUserInfo()?.vip_expire_time?.time ?: 0L
    val vip = System.currentTimeMillis() < expireTime ||
      System.currentTimeMillis() < PurchaseManager.instance.getRemainingDays() * 86_400_000L + expireTime

    // Non-VIP users get the resume interstitial preloaded, so it can be shown before the next
    // disconnect.
    if (!vip) {
      resumeInterstitial.loadAds()
    }

    // VIP state is refreshed last, after the user info refresh has been requested.
    VipUtils.refresh()
  }

  /**
   * Spins the refresh icon around its centre once per 1_000 ms with a linear speed, repeating
   * until clearAnimation is called.
   */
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

  /**
   * For a connect, the profile is activated first and the server_load property recorded. When no
   * permission screen is needed, onActivityResult is called directly with RESULT_OK, so both paths
   * start the service in one place.
   */
  fun connectOrDisconnect() {
    // When the state can stop and an interstitial is ready, the first call only shows the ad
    // and sets pendingConnect. onResume then calls this again, and because pendingConnect is now
    // true the ad branch is skipped and Core.stopService() runs.
    if (connectionState.canStop) {
      if (!VipUtils.isInGracePeriod() &&
        !pendingConnect &&
        resumeInterstitial.canShowAd()
      ) {
        pendingConnect = true

        if (!VipUtils.isInGracePeriod()) {
          resumeInterstitial.showAd(this)
        }

        return
      }

      Core.stopService()
    } else {
      val groupState = ProfileManager.activateProfile(connectionState.canStop)!!
      AnalyticsLogger.instance.setProperty("server_load",
                                  DeviceInfo.getSimCountry() + "_" + groupState.country + "_" + ServerPinger.INSTANCE.getLevel(
                                    groupState
                                  ))

      // check vpn permission
      VpnService.prepare(this)?.let {
        startActivityForResult(it, 1)
      } ?: run {
        onActivityResult(1, Activity.RESULT_OK, null)
      }
    }
  }

  fun updatePages() {
    // The adapter is notified only when the pager already has children and their count differs
    // from the adapter count.
    if (findViewById<ViewPager>(R.id.vp_pager).childCount > 0 &&
      findViewById<ViewPager>(R.id.vp_pager).childCount !=
      findViewById<ViewPager>(R.id.vp_pager).adapter?.count
    ) {
      findViewById<ViewPager>(R.id.vp_pager).adapter?.notifyDataSetChanged()
    }

    // With neither kcp servers nor VIP profiles, the free provider is forced and the bottom bar
    // hidden, since the pager then has only the home page.
    val hideBottom = !ProfileManager.hasKcpServers() &&
        ProfileManager.vipProvider.profiles.isEmpty()

    if (hideBottom) {
      ProfileManager.run {
        if (selectProvider() != freeProvider)
          currentProvider = freeProvider
      }
      findViewById<LinearLayout>(R.id.ly_home_bottom).visibility = View.GONE
    } else {
      findViewById<LinearLayout>(R.id.ly_home_bottom).visibility = View.VISIBLE
    }

    // Both tabs are hidden first. Each is shown again only when its fragment is visible.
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

    // Example: VIP with kcp servers gives page 2, VIP without kcp servers gives page 1, the same
    // page getItem gives the VIP fragment. Any other provider falls back to 2.
    val selectPosition = when (ProfileManager.selectProvider()) {
      ProfileManager.freeProvider -> 0
      ProfileManager.kcpProvider -> 1
      ProfileManager.vipProvider -> if (ProfileManager.hasKcpServers())
        2
      else
        1
      else -> 2
    }

    // Jumps without animation. The tab highlights below use the same provider test as
    // onPageSelected.
    findViewById<ViewPager>(R.id.vp_pager).setCurrentItem(selectPosition, false)

    findViewById<LinearLayout>(R.id.ly_home_home).isActivated = selectPosition == 0
    findViewById<LinearLayout>(R.id.ly_home_booster).isActivated = ProfileManager.selectProvider() == ProfileManager.kcpProvider
    findViewById<LinearLayout>(R.id.ly_home_vip).isActivated = ProfileManager.selectProvider() == ProfileManager.vipProvider
  }

  @SuppressLint("MissingSuperCall")
  override fun onDestroy() {
    // Clearing event subscribers is posted to the main thread, so it runs after onDestroy returns.
    AppContext.mainHandler.post(ClearSubscribersTask.INSTANCE)

    // Clears the billing actions and listeners this activity added to the shared PurchaseManager,
    // so they no longer point at a destroyed activity.
    PurchaseManager.instance.apply {
      pendingActions.clear()
      purchaseListeners.clear()
    }

    // Pending handler posts, such as a serviceMode rebind, are dropped before the service is
    // unbound.
    handler.removeCallbacksAndMessages(null)
    serviceConnection.disconnect(this)

    DataStore.publicStore.unregisterChangeListener(this@KTActivityMain)

    Settings2.lastExitTime = System.currentTimeMillis()

    // The companion state would otherwise carry a stale Connected into the next instance.
    connectionState = BaseService.State.Idle
    super.onDestroy()
  }

  override fun onPause() {
    super.onPause()
    // Cleared first, so a running monitor loop ends after its current sleep.
    resumed = false
    findViewById<ImageView>(R.id.v_home_refresh).clearAnimation()

    // Only acts when the loading popup is still shown and the state can stop. The popup is
    // dismissed, Core.stopService() runs, and the pending interstitial check is removed.
    vpnDialog?.let {
      if (connectionState.canStop) {
        it.dismissSafely(true)
        vpnDialog = null

        resumeCheckCount = 0

        Core.stopService()
        window?.decorView?.handler?.removeCallbacks(interstitialCheckTask)
      }
    }
  }

  @SuppressLint("MissingSuperCall")
  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    super.onActivityResult(requestCode, resultCode, intent)

    if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      Core.startService()
    }
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)

    // An intent carrying the hotspot flag opens the share screen and skips auto-connect.
    if (intent?.extras?.containsKey("notification_hotspot_flag") == true) {
      startActivity(Intent(this, KTActivityShare::class.java))
      return
    }

    if (Settings2.autoConnectWhenStartup) {
      // connect
      window?.decorView?.postDelayed({
                                       // Auto start clicks the connect button 500 ms after the
                                       // intent, only when connectionState.canStop isn't set.
                                       if (!connectionState.canStop) findViewById<TextView>(R.id.tv_home_connect)
                                           ?.performClick()
                                     }, 500)
    }
  }

  /**
   * A dead binder is rebuilt by unbinding and binding again, and onServiceConnected then restores
   * the state.
   */
  override fun onBinderDied() {
    // Reinitialize the Connection
    serviceConnection.disconnect(this)
    serviceConnection.connect(this, this)
  }

  override fun stateChanged(state: BaseService.State, name: String?, msg: String?) {
    // The service message becomes setState's status, which is logged as an error when it is
    // non-null.
    setState(state, msg)
  }

  override fun onPreferenceDataStoreChanged(store: i.s.a, key: String) {
    // Only the serviceMode key forces a rebind. It is posted to the handler and so runs after the
    // preference write has finished.
    when (key) {
      "serviceMode" -> handler.post {
        serviceConnection.disconnect(this)
        serviceConnection.connect(this, this)
      }
    }
  }
}
