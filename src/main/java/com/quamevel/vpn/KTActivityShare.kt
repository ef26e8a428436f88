/*
 * Shows and controls sharing the proxy over the local network: a switch turns LAN sharing on or
 * off, two rows pick SOCKS5 or HTTP, and the screen shows the address other devices should use
 * plus up to three hosts connected now. initView wires the views, registers a receiver for Wi-Fi
 * network-state broadcasts, binds to the Shadowsocks service through one ShadowsocksConnection and
 * starts a loop that asks the service for shared hosts once a second. onServiceConnected stores
 * the binder and its state, which the poller and click handlers read to list hosts, deny them, or
 * decide whether Core.reloadService must run after a setting changes. Wi-Fi and hotspot status and
 * the share address are rechecked on each broadcast and on resume, and the hotspot notification is
 * shown or cancelled to match the stored share flag.
 */
package com.quamevel.vpn

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.quamevel.kutogroup.activity.KTActivityBase
import com.quamevel.kutogroup.view.KTViewSwitch
import com.quamevel.vpn.user.KTActivityUserCenter
import app.guard.UserAccountManager
import app.lifecycle.AppContext
import app.json.FileLogger
import app.device.NetworkState
import app.device.ResourceUtils
import app.billing.PurchaseManager
import java.lang.reflect.Method
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections
import com.github.shadowsocks.Core
import com.github.shadowsocks.preference.DataStore
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.TrafficStats

/**
 * Implements ShadowsocksConnection.Callback so the binding made in initView reports back here; of
 * the callbacks, only onServiceConnected has a body.
 */
class KTActivityShare : KTActivityBase(), ShadowsocksConnection.Callback {
    companion object {
        /**
         * Fills three fixed host rows: the first min(count, 3) rows are made VISIBLE and given the
         * matching host, and the rest become INVISIBLE, so the layout keeps their space and they
         * keep any old text. For hosts ["a", "b"], rows 1 and 2 show "a" and "b" and row 3 is
         * hidden. It touches views, so it must run on the main thread; hostPoller posts to
         * mainHandler for that reason.
         */
        @JvmStatic
        fun updateHostList(activity: KTActivityShare, hosts: List<String>?) {
            // Null hosts count as zero. More than three hosts show the first three.
            var count = hosts?.count() ?: 0
            if (count == 0) {
                activity.findViewById<LinearLayout>(R.id.ly_host_1).visibility = View.INVISIBLE
                activity.findViewById<LinearLayout>(R.id.ly_host_2).visibility = View.INVISIBLE
                activity.findViewById<LinearLayout>(R.id.ly_host_3).visibility = View.INVISIBLE
            } else if (count == 1) {
                activity.findViewById<LinearLayout>(R.id.ly_host_1).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.ly_host_2).visibility = View.INVISIBLE
                activity.findViewById<LinearLayout>(R.id.ly_host_3).visibility = View.INVISIBLE
                val tvHost1: TextView? = activity.findViewById(R.id.tv_host_1)
                // count is nonzero only when hosts is non-null, so the !! here and in the branches
                // below cannot throw.
                tvHost1?.text = hosts!![0]
            } else if(count == 2) {
                activity.findViewById<LinearLayout>(R.id.ly_host_1).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.ly_host_2).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.ly_host_3).visibility = View.INVISIBLE
                val tvHost1: TextView? = activity.findViewById(R.id.tv_host_1)
                tvHost1?.text = hosts!![0]
                val tvHost2: TextView? = activity.findViewById(R.id.tv_host_2)
                tvHost2?.text = hosts!![1]
            } else if (count >= 3) {
                activity.findViewById<LinearLayout>(R.id.ly_host_1).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.ly_host_2).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.ly_host_3).visibility = View.VISIBLE
                val tvHost1: TextView? = activity.findViewById(R.id.tv_host_1)
                tvHost1?.text = hosts!![0]
                val tvHost2: TextView? = activity.findViewById(R.id.tv_host_2)
                tvHost2?.text = hosts!![1]
                val tvHost3: TextView? = activity.findViewById(R.id.tv_host_3)
                tvHost3?.text = hosts!![2]
            }
        }

        /**
         * Reads the stored LAN-share flag and either posts or cancels notification 4661; both
         * branches use that one id, so cancel removes exactly what notify posted. The switch
         * listener calls it after storing the new value.
         */
        fun updateHotspotNotification() {
            val ctx = AppContext
            val notificationManager = ctx.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (DataStore.getShareOverLan()) {
                val builder =
                    NotificationCompat.Builder(ctx.context, "hotspot_channel")
                builder.setWhen(0)
                builder.setColor(
                    ContextCompat.getColor(ctx.context, R.color.material_primary_500)
                )
                builder.setContentTitle(ResourceUtils.getString(R.string.str_notification_hotspot))
                // The request code is the companion object's hashCode(), and the extra tells
                // KTActivitySplash that the launch came from this notification.
                builder.setContentIntent(
                    PendingIntent.getActivity(
                        ctx.context,
                        hashCode(),
                        Intent(ctx.context, KTActivitySplash::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                            action = Intent.ACTION_MAIN
                            addCategory(Intent.CATEGORY_LAUNCHER)
                            putExtra("notification_hotspot_flag", true)
                        },
                        0
                    )
                )
                builder.setSmallIcon(R.drawable.ic_service_active)
                builder.setOngoing(false)
                builder.setPriority(NotificationCompat.PRIORITY_LOW)
                // On API 26 and above a notification posted to a channel that does not exist is
                // not shown, so the channel is created before notify; creating it again later does
                // not change it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val notificationChannel = NotificationChannel(
                        "hotspot_channel",
                        "hotspot_channel",
                        NotificationManager.IMPORTANCE_LOW
                    )
                    notificationManager.createNotificationChannel(notificationChannel)
                }
                FileLogger.logInfoMessage("show hotspot notification")
                val notification = builder.build()
                // This runs after build() and assigns rather than ors, so it replaces every flag
                // the builder set and leaves only FLAG_ONGOING_EVENT, overriding setOngoing(false)
                // above.
                notification.flags = Notification.FLAG_ONGOING_EVENT
                notificationManager.notify(4661, notification)
            } else {
                notificationManager.cancel(4661)
            }

        }
    }

    /**
     * Created on first use from the application context; updateShareUrl and refreshWifiStatus read
     * isWifiEnabled from it, while their reflection blocks fetch a local WifiManager that shadows
     * this one only inside the try.
     */
    val wifiManager: WifiManager by lazy {
        applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    /**
     * Registered in initView for NETWORK_STATE_CHANGED_ACTION and unregistered in onDestroy; each
     * broadcast updates the status text first and then the share address.
     */
    private val wifiStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            refreshWifiStatus()
            updateShareUrl()
        }
    }
    /**
     * connect in initView and disconnect in onDestroy act on this one lazily built instance.
     */
    private val connection by lazy {
        ShadowsocksConnection(AppContext.mainHandler, false)
    }

    /**
     * Null until onServiceConnected; every use goes through ?., so calls made before binding do
     * nothing.
     */
    var service : IShadowsocksService? = null
    /**
     * Set only in onServiceConnected; the switch listener and the type handlers call
     * Core.reloadService only when state.canStop is true, so a changed setting reaches a running
     * service.
     */
    var state = BaseService.State.Idle

    override fun getLogTag(): String {
        return "KTActivityShare"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_share_to_pc;
    }

    /**
     * Click actions share one listener class and are told apart by the integer code passed to
     * ShareActionListener. The service binding and host poller start last, after every view they
     * update has been wired.
     */
    override fun initView(view: View) {
        updateShareUrl()
        val wifiStateIntentFilter = IntentFilter()
        wifiStateIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        this.registerReceiver(wifiStateReceiver, wifiStateIntentFilter)
        findViewById<TextView>(R.id.tv_share_wifi_settings).setOnClickListener(ShareActionListener(3, this))
        findViewById<TextView>(R.id.tv_share_ap_settings).setOnClickListener(ShareActionListener(4, this))
        findViewById<TextView>(R.id.tv_share_guide).apply {
            // Assigning paint.flags drops all earlier paint flags, so anti-aliasing has to be
            // switched back on after the underline is set.
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
        }.setOnClickListener(ShareActionListener(0, this))
        findViewById<ImageView>(R.id.iv_share_wifi).setOnClickListener(ShareActionListener(5, this))
        // offset and checked come from the stored flag before checkStateListener is assigned, so
        // these first assignments cannot reach the listener.
        findViewById<KTViewSwitch>(R.id.vs_share_switch).apply {
            val enabled = DataStore.getShareOverLan()
            offset = offsetForState(enabled)
            checked = enabled
            // Order is store the flag, refresh the address, refresh the notification, then reload
            // a running service so it applies the change.
            checkStateListener = { view, isChecked ->
                DataStore.publicStore.f("shareOverLan", isChecked)
                updateShareUrl()
                updateHotspotNotification()
                // state stays Idle until the service callback onServiceConnected runs.
                if (state.canStop)
                    Core.reloadService()
            }
        }
        findViewById<TextView>(R.id.tv_host_1_deny).setOnClickListener(ShareActionListener(6, this))
        findViewById<TextView>(R.id.tv_host_2_deny).setOnClickListener(ShareActionListener(7, this))
        findViewById<TextView>(R.id.tv_host_3_deny).setOnClickListener(ShareActionListener(8, this))
        findViewById<LinearLayout>(R.id.ly_share_type_sock).setOnClickListener(ShareActionListener(1, this))
        findViewById<LinearLayout>(R.id.ly_share_type_http).setOnClickListener(ShareActionListener(2, this))
        // The two type rows work as a pair: exactly one is activated, matching the stored
        // share-over-HTTP flag.
        val isHttp : Boolean = DataStore.getShareOverHttp()
        findViewById<LinearLayout>(R.id.ly_share_type_sock).apply {
            isActivated = !isHttp
        }
        findViewById<LinearLayout>(R.id.ly_share_type_http).apply {
            isActivated = isHttp
        }
        connection.connect(this, this)
        // hostPoller blocks one executor thread with its loop until the activity is destroyed.
        AppContext.executor.execute(hostPoller)
    }

    // Polls the service once a second for the connected LAN hosts
    private var hostPoller = Runnable {
        // isDestroyed is checked once per pass, so the loop can run up to about one more second
        // after onDestroy.
        while (!isDestroyed) {
            // getSharedHosts returns a comma-separated string; with no service bound the value is
            // "", which hides every row.
            var hosts = service?.getSharedHosts() ?: ""
            // The poll runs off the main thread, so the view update is posted to the main handler.
            AppContext.mainHandler.post {
                if (hosts.isNotEmpty()) {
                    // For "a,b" the split gives ["a", "b"] and rows 1 and 2 are shown.
                    Companion.updateHostList(this, hosts.split(","))
                } else {
                    Companion.updateHostList(this, null)
                }
            }
            Thread.sleep(1000)
        }
    }

    fun updateShareUrl() {
        var apStatus = false
        try {
            val wifiManager = AppContext.context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // If getWifiApState is missing or the call fails, the exception is caught and apStatus
            // stays false.
            val getWifiApStateMethod = wifiManager.javaClass.getMethod("getWifiApState")
            val apState = getWifiApStateMethod.invoke(wifiManager) as Int
            // 13 is WIFI_AP_STATE_ENABLED
            apStatus = apState == 13
        } catch (ignored: Exception) { }
        if (!wifiManager.isWifiEnabled && !apStatus) {
            findViewById<TextView>(R.id.tv_share_url).visibility = View.GONE
            return
        }
        var hostAddress = ""
        // When Wi-Fi and the hotspot are both on, the Wi-Fi address is used.
        if (wifiManager.isWifiEnabled) {
            hostAddress = NetworkState.getIpAddress()
        } else if (apStatus) {
            // Scans the interfaces for the hotspot's address, skipping any that are down or
            // loopback.
            val enumeration = NetworkInterface.getNetworkInterfaces()
            while (enumeration.hasMoreElements()) {
                val networkInterface: NetworkInterface = enumeration.nextElement()
                if (networkInterface.isUp && !networkInterface.isLoopback) {
                    val iName = networkInterface.name
                    var address = ""
                    // forEach overwrites address, so the last IPv4 address of the interface is
                    // kept.
                    Collections.list(networkInterface.inetAddresses).forEach {
                        inetAddress ->
                        if (inetAddress is Inet4Address) {
                            address = inetAddress.hostAddress
                        }
                    }
                    // break keeps the first interface, in enumeration order, that matches the name
                    // or prefix test.
                    if (address.isNotEmpty() && (iName.contains("ap") || iName.contains("wlan") ||
                            iName.contains("wl") || address.startsWith("192.168.43"))
                    ) {
                        hostAddress = address
                        break
                    }
                }
            }
        }
        // An empty hostAddress, from the Wi-Fi lookup or from no matching interface, hides the
        // address even when sharing is on.
        if (hostAddress.isNotEmpty() && DataStore.getShareOverLan()) {
            val tvShareUrl = findViewById<TextView>(R.id.tv_share_url)
            tvShareUrl.text = if (DataStore.getShareOverHttp()) {
                String.format("http://%s:2013", hostAddress)
            } else {
                String.format("socks5://%s:2013", hostAddress)
            }
            tvShareUrl.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_share_url).visibility = View.GONE
        }
    }

    /**
     * Traffic callbacks are required by ShadowsocksConnection.Callback; this screen shows no
     * traffic, so both are empty.
     */
    override fun trafficPersisted(profileId: Long) { }

    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
    }

    /**
     * A single click listener for the whole screen: action codes are 0 guide page, 1 SOCKS5, 2
     * HTTP, 3 Wi-Fi settings, 4 hotspot settings, 5 switch toggle, and 6 to 8 deny the host in
     * rows 1 to 3.
     */
    private class ShareActionListener(val action: Int, val share : KTActivityShare) : View.OnClickListener {
        override fun onClick(v: View?) {
            when(action) {
                0 -> {
                    val uri = Uri.parse("https://www.share-guide.example/md")
                    share.startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
                1 -> {
                    // After the type changes, a running service is reloaded so the proxy serves
                    // the new type.
                    DataStore.setShareOverHttp(false)
                    share.findViewById<LinearLayout>(R.id.ly_share_type_sock).apply {
                        isActivated = true
                    }
                    share.findViewById<LinearLayout>(R.id.ly_share_type_http).apply {
                        isActivated = false
                    }
                    share.updateShareUrl()
                    if (share.state.canStop)
                        Core.reloadService()
                }
                2 -> {
                    // userEnd is true only when now is past both the VIP expiry time and that time
                    // plus the remaining days in milliseconds; a missing user or expiry counts as
                    // 0. With expiry T and 2 remaining days, userEnd becomes true at T +
                    // 172,800,000 ms.
                    val userEnd = System.currentTimeMillis() >= (UserAccountManager.INSTANCE.getUserInfo()?.vip_expire_time?.time ?: 0).toLong() &&
                        System.currentTimeMillis() >= (UserAccountManager.INSTANCE.getUserInfo()?.vip_expire_time?.time ?: 0).toLong() +  PurchaseManager.instance.getRemainingDays() * (24 * 3600 * 1000L)
                    // When userEnd holds, the user center opens instead and the HTTP setting is
                    // left unchanged.
                    if (userEnd) {
                        share.startActivity(Intent(share, KTActivityUserCenter::class.java));
                    } else {
                        DataStore.setShareOverHttp(true)
                        share.findViewById<LinearLayout>(R.id.ly_share_type_sock).apply {
                            isActivated = false
                        }
                        share.findViewById<LinearLayout>(R.id.ly_share_type_http).apply {
                            isActivated = true
                        }
                        share.updateShareUrl()
                        if (share.state.canStop)
                            Core.reloadService()
                    }
                }
                3 -> {
                    share.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                }
                4 -> {
                    // The Settings tethering activity is named by an explicit component; if it
                    // cannot be started, the exception is caught and a warning toast is shown
                    // instead.
                    try {
                        val wifiApSettingIntent = Intent()
                        wifiApSettingIntent.addCategory(Intent.CATEGORY_DEFAULT)
                        wifiApSettingIntent.action = Intent.ACTION_MAIN
                        wifiApSettingIntent.component = ComponentName(
                            "com.android.settings",
                            "com.android.settings.Settings\$TetherWifiSettingsActivity"
                        )
                        share.startActivity(wifiApSettingIntent)
                    } catch (ignored: Exception) {
                        Toast.makeText(
                            AppContext.context,
                            ResourceUtils.getString(R.string.str_settings_share_ap_warning),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                5 -> {
                    val vsShareSwitch: KTViewSwitch = share.findViewById(R.id.vs_share_switch)
                    // Tapping the Wi-Fi icon flips the same switch that initView set up.
                    vsShareSwitch?.applyChecked(!vsShareSwitch.checked, false)
                }
                6 -> {
                    // Hidden rows keep their old text, so only a visible row's host is passed to
                    // denySharedHost.
                    if (share.findViewById<LinearLayout>(R.id.ly_host_1).visibility == View.VISIBLE) {
                        val tvHost1: TextView? = share.findViewById(R.id.tv_host_1)
                        // The service drops the host; the next poll, within about a second,
                        // rebuilds the rows from its updated list.
                        share.service?.denySharedHost(tvHost1!!.text.toString())
                    }
                }
                7 -> {
                    if (share.findViewById<LinearLayout>(R.id.ly_host_2).visibility == View.VISIBLE) {
                        val tvHost2: TextView? = share.findViewById(R.id.tv_host_2)
                        share.service?.denySharedHost(tvHost2!!.text.toString())
                    }
                }
                8 -> {
                    if (share.findViewById<LinearLayout>(R.id.ly_host_3).visibility == View.VISIBLE) {
                        val tvHost3: TextView? = share.findViewById(R.id.tv_host_3)
                        share.service?.denySharedHost(tvHost3!!.text.toString())
                    }
                }
            }
        }
    }

    /**
     * Leads to one of three outcomes. With Wi-Fi on, it shows the Wi-Fi status text; with only the
     * hotspot on, it shows the hotspot text; in both cases the switch is visible and the
     * Wi-Fi-or-hotspot row is hidden. With neither, it shows a warning, hides the switch and shows
     * that row. Wi-Fi is checked first, so the reflection only runs when Wi-Fi is off.
     */
    fun refreshWifiStatus() {
        val tvShareToPcWifiStatus = findViewById<TextView>(R.id.tv_share_to_pc_wifi_status)
        val id : Int
        if (wifiManager.isWifiEnabled) {
            id = R.string.str_settings_share_to_pc_wifi_status
        } else {
            var apStatus = false
            try {
                val wifiManager = AppContext.context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val getWifiApStateMethod: Method? = wifiManager.javaClass.getMethod("getWifiApState")
                // A null method makes the Int cast throw, which the catch turns into apStatus
                // false.
                val apState = getWifiApStateMethod?.invoke(wifiManager) as Int
                // 13 is WIFI_AP_STATE_ENABLED
                apStatus = apState == 13
            } catch (ignored: Exception) { }
            if (!apStatus) {
                tvShareToPcWifiStatus.text = ResourceUtils.getString(R.string.str_settings_share_warning)
                findViewById<KTViewSwitch>(R.id.vs_share_switch).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_share_wifi_or_ap).visibility = View.VISIBLE
                // The early return skips the shared tail below, which would undo this branch's
                // visibility changes.
                return
            }
            id = R.string.str_settings_share_ap_connect
        }
        tvShareToPcWifiStatus.text = ResourceUtils.getString(id)
        findViewById<KTViewSwitch>(R.id.vs_share_switch).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_share_wifi_or_ap).visibility = View.GONE
    }

    /**
     * Undoes the receiver registration and the service binding from initView. Once isDestroyed
     * reports true, the host poller ends its loop.
     */
    override fun onDestroy() {
        unregisterReceiver(wifiStateReceiver)
        connection.disconnect(this)
        super.onDestroy()
    }

    override fun onServiceConnected(service: IShadowsocksService) {
        // Stored so the poller and the deny actions can call the service.
        this.service = service
        // Maps the service's Int state by enum ordinal, so getState must follow the declaration
        // order of BaseService.State.
        this.state = BaseService.State.values()[service.getState()]
    }

    /**
     * The remaining callbacks are empty, so state keeps the value read at connect time.
     */
    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) { }
    override fun onServiceDisconnected() { }
    override fun onBinderDied() { }

    /**
     * Wi-Fi or hotspot may have changed while Settings, opened by actions 3 and 4, was in front,
     * so both status and address are rechecked here.
     */
    override fun onResume() {
        super.onResume()
        refreshWifiStatus()
        updateShareUrl()
    }
}
