/*
 * Builds app notifications from remote config values, choosing at most one kind per call. If the
 * configured version code is newer than the installed one, and it has not already been notified or
 * ignored, a single update notification is shown that opens the store listing. Otherwise a JSON
 * array of push items is parsed, each item is filtered by hour window, expiry day and the
 * notified-id database, and every remaining item is posted under its own id. Each shown item is
 * then recorded so it is not repeated, and its icon is handed to the remote views image loader.
 * Any exception stops the rest of the run and is only logged.
 */
package app.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.Html
import android.widget.RemoteViews
import app.config.AnalyticsLogger
import app.config.AppConfig
import app.config.ConfigManager
import app.config.RemoteViewsImageLoader
import app.device.ResourceUtils
import app.json.FileLogger
import app.json.JsonConverter
import app.lifecycle.AppContext
import app.push.db.PushNotifiedDatabase
import com.quamevel.kutogroup.bean.KTPushItem
import com.quamevel.vpn.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object PushNotifier {
    /**
     * Parses expiry strings as the start of that day in the default time zone; the US locale keeps
     * digits and symbols fixed whatever the device language.
     */
    @JvmField
    val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    fun showNotification() {
        // Get notification manager for handling
        val assigned: Int
        val appVersion: Int
        val notificationManager = AppContext.gContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        try {
            val onlineVersion = ConfigManager.getInt("_current_version_code", false)
            appVersion = try {
                // A missing package yields -1, so any positive configured version then counts as
                // newer.
                AppContext.gContext.packageManager.getPackageInfo(AppContext.gContext.packageName, 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                FileLogger.logExceptionWithTag("KTSys", e)
                -1
            }
            // The update notice is shown once per configured version code, and not at all for a
            // code the user chose to ignore.
            if (onlineVersion > appVersion &&
                AppConfig.instance.lastPushNotificationCode != onlineVersion &&
                AppConfig.instance.ignoreNotificationUpdateCode != onlineVersion
            ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel id is fixed, so repeat calls reuse the same channel on Android O
                    // and later.
                    notificationManager.createNotificationChannel(
                        NotificationChannel(
                            "update_channel",
                            ResourceUtils.getString(R.string.str_global_update),
                            NotificationManager.IMPORTANCE_LOW
                        )
                    )
                }
                // The version is saved before the notification is built, so a failure further down
                // still stops this version from being offered again.
                AppConfig.instance.lastPushNotificationCode = onlineVersion
                val remoteViews = RemoteViews(AppContext.gContext.packageName, R.layout.notification_update)

                // Notification text color
                ResourceUtils.setNotificationTextColor(remoteViews, R.id.tv_update_title, true)
                ResourceUtils.setNotificationTextColor(remoteViews, R.id.tv_update_content, false)

                var appIconDrawable: Drawable? = null
                try {
                    val pi = AppContext.gContext.packageManager.getPackageInfo(AppContext.gContext.packageName, 0)
                    val ai = pi.applicationInfo
                    appIconDrawable = ai.loadIcon(AppContext.gContext.packageManager)
                } catch (e: Exception) {
                    FileLogger.logExceptionWithTag("KTSys", e)
                }
                var bitmap: Bitmap? = null
                // A BitmapDrawable icon is used as it is. Any other drawable is drawn into a new
                // ARGB bitmap at its own size, or into a 1x1 bitmap when it reports no positive
                // size, as colour drawables do.
                if (appIconDrawable == null) {
                    bitmap = null
                } else if (appIconDrawable is BitmapDrawable) {
                    val bmp = appIconDrawable.bitmap
                    if (bmp != null) {
                        bitmap = bmp
                    }
                } else {
                    bitmap = if (appIconDrawable.intrinsicWidth <= 0 || appIconDrawable.intrinsicHeight <= 0) {
                        Bitmap.createBitmap(
                            1,
                            1,
                            Bitmap.Config.ARGB_8888
                        )
                    } else {
                        Bitmap.createBitmap(
                            appIconDrawable.intrinsicWidth,
                            appIconDrawable.intrinsicHeight,
                            Bitmap.Config.ARGB_8888
                        )
                    }
                    val canvas = Canvas(bitmap!!)
                    appIconDrawable.setBounds(0, 0, canvas.width, canvas.height)
                    appIconDrawable.draw(canvas)
                }
                remoteViews.setImageViewBitmap(R.id.iv_update_icon, bitmap)
                remoteViews.setTextViewText(
                    R.id.tv_update_content,
                    Html.fromHtml(ConfigManager.fetchValue("_current_version_description", false))
                )

                // Open this app's Play Store page
                val launchIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppContext.gContext.packageName))
                // Restricting the intent to this package sends the link only to the store app and
                // not to a browser.
                launchIntent.setPackage("com.android.vending")
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The same constant serves as request code and notification id, so a newer update
                // notice replaces an older one instead of stacking.
                val pendingIntent = PendingIntent.getActivity(AppContext.gContext, 6636321, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                // Notify
                val notificationBuilder = Notification.Builder(AppContext.gContext)
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setAutoCancel(true)
                    .setContent(remoteViews)
                    .setContentIntent(pendingIntent)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationBuilder.setChannelId("update_channel")
                }
                val notification = notificationBuilder.build()
                notificationManager.notify(6636321, notification)

                // Log this event
                AnalyticsLogger.logEvent(AnalyticsLogger.instance, "push_update_notification", false, 0)
            }
            // Otherwise show configured push content
            else {

                // Parse incoming JSON
                val pushCalendar = Calendar.getInstance()
                // The hour is read once, so every item in this run is checked against the same
                // hour.
                assigned = pushCalendar.get(Calendar.HOUR_OF_DAY)
                val contents = ConfigManager.fetchValue("_push_content", false)
                var pushData: Array<KTPushItem>? = null
                // An empty config value leaves pushData null, and the method then returns without
                // notifying.
                if (contents.isNotEmpty()) {
                    pushData = JsonConverter.fromJson(contents, Array<KTPushItem>::class.java)
                }

                // Error conditions
                if (pushData == null) {
                    return
                }
                if (!AppConfig.instance.isPushNotificationEnabled) {
                    return
                }

                // Show each eligible item
                val count = pushData.size
                for (index in 0 until count) {
                    val item = pushData[index]

                    // Hours are set and outside range
                    if (item.hourMax > item.hourMin && (assigned < item.hourMin || assigned >= item.hourMax)) {
                        continue
                    }

                    // Expiry date is set and has passed
                    if (!item.dateExpire.isNullOrEmpty()) {
                        // Since the parsed time is midnight, an item is dropped from the very
                        // start of its expiry day. An unparsable date throws and ends the whole
                        // loop.
                        val expiryTime = dateFormat.parse(item.dateExpire)
                        val now = System.currentTimeMillis()
                        if (now > expiryTime.time) {
                            continue
                        }
                    }

                    // Skip items already notified
                    if (PushNotifiedDatabase.INSTANCE.hasPushId(item.id)) {
                        continue
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationManager.createNotificationChannel(NotificationChannel("push_channel", "Push", NotificationManager.IMPORTANCE_LOW))
                    }
                    val remoteViews = RemoteViews(AppContext.gContext.packageName, R.layout.notification_push)

                    // Notification text color
                    ResourceUtils.setNotificationTextColor(remoteViews, R.id.tv_push_title, true)

                    // Pick right content
                    remoteViews.setTextViewText(R.id.tv_push_title, item.title)

                    // The package restriction means the item's URL is opened only by an activity
                    // of this app.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(item.url))
                    intent.setPackage(AppContext.gContext.packageName)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The item id is both the request code and the notification id. Items with
                    // distinct ids get separate notifications, and a repeated id replaces the
                    // earlier one's intent and notification.
                    val pendingIntent = PendingIntent.getActivity(AppContext.gContext, item.id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                    // Notify
                    val notificationBuilder = Notification.Builder(AppContext.gContext)
                        .setSmallIcon(android.R.drawable.ic_popup_reminder)
                        .setAutoCancel(true)
                        .setContent(remoteViews)
                        .setContentIntent(pendingIntent)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationBuilder.setChannelId("push_channel")
                    }
                    val notification = notificationBuilder.build()
                    notificationManager.notify(item.id, notification)

                    // Remember this item as notified
                    PushNotifiedDatabase.INSTANCE.saveNotified(item.id)
                    // The loader receives the already posted notification with its id, so the icon
                    // is applied after the notification appears.
                    RemoteViewsImageLoader.instance.loadIntoRemoteViews(remoteViews, item.icon, R.id.iv_push_icon, item.id, notification)

                    // Log this event
                    AnalyticsLogger.logEvent(AnalyticsLogger.instance, "push_content_notification", false, 0)
                }
            }
        } catch (e: Exception) {
            // Failures are logged under this tag whether they come from the update branch or the
            // push branch.
            FileLogger.logExceptionWithTag("KTGroupHandle", e)
        }
    }
}
