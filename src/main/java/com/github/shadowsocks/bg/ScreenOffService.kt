/*
 * Keeps a foreground service running while the screen is off, showing a low-priority notification,
 * and stops it when the screen turns on while VpnService.isRunning is true. onCreate registers the
 * screen-on receiver, posts the foreground notification, then starts a main-looper tick that
 * reschedules itself every updateIntervalMs. Each tick advances notificationId, which serves as
 * both the notification id and the tick counter; onDestroy cancels pending ticks and unregisters
 * the receiver.
 */
package com.github.shadowsocks.bg

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.lifecycle.AppContext
import app.device.ResourceUtils
import com.quamevel.vpn.R
import com.github.shadowsocks.Core

class ScreenOffService : Service() {
    private val channelId = "screen_off_channel"
    private val updateIntervalMs = 10000L
    /**
     * Built on first use in onCreate, which also creates the channel before the notification is
     * posted; ticks reuse this same builder.
     */
    private val notificationBuilder by lazy { createNotification() }

    override fun onCreate() {
        super.onCreate()
        val intent = IntentFilter()
        intent.addAction(Intent.ACTION_SCREEN_ON)
        registerReceiver(screenOnReceiver, intent)
        startForeground(notificationId, notificationBuilder.build())
        // Runs the first tick at once; handleMessage then keeps rescheduling itself.
        tickHandler.sendEmptyMessage(0)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        // Without this, the main-looper tick would keep firing after the service is destroyed.
        tickHandler.removeMessages(0)
        try {
            // Any exception from unregistering is swallowed, so teardown still completes.
            unregisterReceiver(screenOnReceiver)
        } catch (e: Exception) {
        }
    }

    // Stops the service once the screen is on again while the VPN is running
    private val screenOnReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // While the VPN is not running, a screen-on broadcast is ignored and the service stays
            // up.
            if (VpnService.isRunning) {
                tickHandler.removeMessages(0)
                stopSelf()
            }
        }
    }

    /**
     * Starts at 0x1234 (4660), and 4660 % 6 is 4, so the first re-post comes on the third tick,
     * when the counter reaches 4662.
     */
    private var notificationId: Int = 0x1234

    private val tickHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Rescheduling comes first and sets a steady 10 s cadence, so a re-post comes about
            // once a minute.
            sendEmptyMessageDelayed(0, updateIntervalMs)

            // Re-post the foreground notification on every sixth tick
            if (notificationId % 6 == 0) {
                startForeground(notificationId, notificationBuilder.build())
            }
            notificationId++
        }
    }

    private fun createNotification(): NotificationCompat.Builder {
        val notificationBuilder = NotificationCompat.Builder(AppContext.getContext(), channelId).apply {
            setWhen(0)
            color = ContextCompat.getColor(AppContext.getContext(), R.color.material_primary_500)
            setContentText(ResourceUtils.getString(R.string.str_notification_screen_off))
            setContentIntent(Core.pendingIntent(this@ScreenOffService))
            setSmallIcon(R.drawable.ic_service_active)
            priority = NotificationCompat.PRIORITY_LOW
        }

        // Notification channel for Android O and later
        if (Build.VERSION.SDK_INT >= 26) {
            val nc = NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW)
            val nm = AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(nc)
        }
        return notificationBuilder
    }
}
