/*
 * Downloads an update APK in a foreground service and hands it to the system installer.
 * checkUpdate allows one automatic check per day and starts the service; onStartCommand runs
 * downloadApk on AppContext.executor; installApk posts an install notification, opens the
 * installer and stops the service; onDestroy clears the downloading flag. The companion fields
 * (downloading, lastCheckDay, etagStore) are shared with callers. A non-empty etagStore means a
 * partial download can be resumed with an HTTP Range request, and an empty one with a non-empty
 * file means the APK is complete.
 */
package com.quamevel.kutogroup

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.FileProvider

import app.config.ConfigManager
import app.device.ResourceUtils
import app.lifecycle.AppContext
import app.storage.AppPrefDelegate
import com.quamevel.vpn.R
import config.ConfigKeys
import notification.NotificationConst
import utils.FileUtils
import utils.IOUtils
import utils.StringCodec

import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.File
import java.io.FileOutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.Locale

/**
 * Started-only service. The progress fields are written on the executor thread in downloadApk and
 * read by the notification update posted to the main handler.
 */
class KTNTService : Service() {
    companion object {
        /**
         * Set at the start of downloadApk and cleared only in onDestroy; checkUpdate reads it so a
         * second service start is not queued while one is running.
         */
        var downloading = false
        /**
         * retryCount is compared with <=, so one attempt can be followed by up to three retries
         * before the error is rethrown.
         */
        private const val maxRetries = 3
        /**
         * Holds both the partial and the finished APK; resetDownload deletes and recreates the
         * whole directory.
         */
        var apkDir = FileUtils.child(FileUtils.baseDir(), StringCodec.decode(byteArrayOf()))
        /**
         * Stores the day of month (Calendar.DATE), not a full date. A check on the 5th is
         * therefore skipped if the last recorded check was also on a 5th, even in an earlier
         * month.
         */
        var lastCheckDay: Int by AppPrefDelegate(0)
        /**
         * ETag of the response being downloaded; it is cleared by resetDownload and installApk, so
         * empty means no resume is pending.
         */
        var etagStore: String by AppPrefDelegate("")
        /**
         * Lazily turns the launcher icon into a Bitmap and returns null if the package lookup
         * throws. A BitmapDrawable's own bitmap is reused; any other drawable is drawn onto a new
         * ARGB_8888 bitmap.
         */
        val appIcon: Bitmap? by lazy {
            val icon = try {
                val pi = AppContext.getContext().packageManager.getPackageInfo(AppContext.getContext().packageName, 0)
                pi.applicationInfo.loadIcon(AppContext.getContext().packageManager)
            } catch (e: Exception) {
                logException("KTSys", e)
                null
            }
            when (icon) {
                is BitmapDrawable -> icon.bitmap
                null -> null
                else -> {
                    // Drawables without a fixed size report -1 here, and createBitmap rejects
                    // sizes that are not positive, hence the 1x1 fallback.
                    val bmp = if (icon.intrinsicWidth > 0 && icon.intrinsicHeight > 0)
                        Bitmap.createBitmap(icon.intrinsicWidth, icon.intrinsicHeight, Bitmap.Config.ARGB_8888)
                    else
                        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bmp)
                    // Without bounds the drawable would draw into an empty rectangle and leave the
                    // bitmap blank.
                    icon.setBounds(0, 0, canvas.width, canvas.height)
                    icon.draw(canvas)
                    bmp
                }
            }
        }

        /**
         * The name is read from ConfigManager on every call, so a change to APK_NAME points later
         * calls at a different file.
         */
        private fun apkFileFor(): File
        {
            return FileUtils.child(apkDir, ConfigManager.fetchValue(ConfigKeys.APK_NAME, false) + StringCodec.decode(byteArrayOf()))
        }

        /**
         * Clearing the ETag first means the next download sends no Range and accepts whatever ETag
         * the server returns.
         */
        fun resetDownload()
        {
            etagStore = ""
            FileUtils.delete(apkDir)
            apkDir.mkdirs()
        }

        fun currentApkFile(): File
        {
            return FileUtils.child(apkDir, ConfigManager.fetchValue(ConfigKeys.APK_NAME, false) + StringCodec.decode(byteArrayOf()))
        }

        /**
         * A manual call bypasses the daily gate and shows a toast. lastCheckDay is stamped only
         * after the downloading check, so a check that meets a running download does not use up
         * the day.
         */
        fun checkUpdate(context: Context, manual: Boolean)
        {
            apkDir.mkdirs()
            val now = Calendar.getInstance().get(Calendar.DATE)
            if(!manual && lastCheckDay == now)
                return

            if(downloading) {
                // A running service with a complete file (no ETag pending) gets the installer
                // reopened instead of a second download.
                if(currentApkFile().exists() && etagStore.isEmpty())
                    openApk(context)
                return
            }

            if(manual) {
                Toast.makeText(AppContext.getContext(), ResourceUtils.getString(R.string.str_global_update_toast), Toast.LENGTH_SHORT).show()
            }
            lastCheckDay = now

            // From API 26 a service started this way must call startForeground within a few
            // seconds; downloadApk does so after a one-second sleep.
            if(Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(Intent(context, KTNTService::class.java))
            } else {
                context.startService(Intent(context, KTNTService::class.java))
            }
        }

        /**
         * The authority is the package name, so it must match the FileProvider declared for the
         * app. Any failure, such as getUriForFile rejecting a path outside the provider's paths,
         * wipes the download so the next check fetches it again.
         */
        fun openApk(context: Context)
        {
            try {
                val f = currentApkFile()
                val apkUri = FileProvider.getUriForFile(AppContext.getContext(), "${AppContext.getContext().packageName}", f)
                val install = Intent(Intent.ACTION_VIEW)
                install.setDataAndType(apkUri, StringCodec.decode(byteArrayOf()))
                // NEW_TASK is needed because the context here may be a service, not an activity.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(install)
            } catch (e: Exception) {
                resetDownload()
                logException("", e)
            }
        }

        /**
         * Writes the stack trace to logcat when that is enabled, otherwise appends it to
         * AppContext.logFile() when file logging is on, and otherwise drops it.
         */
        private fun logException(tag: String, exp: Exception)
        {
            val prefix = AppContext.logTag()
            val stream = ByteArrayOutputStream()
            exp.printStackTrace(PrintStream(stream))
            val stack = stream.toString()
            val logTag = "$prefix $tag $prefix"
            if (AppContext.isLogcatEnabled()) {
                Log.e(logTag, stack)
            } else if (AppContext.isFileLogEnabled()) {
                val line = "$logTag: $stack"
                try {
                    // start over once the log file grows past the limit
                    if (AppContext.logFile().length() > AppContext.logSizeLimit)
                        AppContext.logFile().delete()
                    FileOutputStream(AppContext.logFile(), true).use { out ->
                        out.write(line.toByteArray(Charsets.UTF_8))
                    }
                } catch (e: Exception) {
                    // writing the log must not fail the caller
                }
            }
        }
    }
    /**
     * Counted per service instance and never reset, so the retry budget is shared by every
     * recursive downloadApk call in one run.
     */
    private var retryCount = 0
    private var lastReportedBytes = 0
    private var downloadSpeed: Long = 0
    /**
     * Counts only the bytes of the current response. For a 206 reply, Content-Length is the length
     * of the remaining range, so the two counts stay comparable.
     */
    private var downloadedBytes = 0
    private var totalBytes = 0
    /**
     * Set when the service is created, so the first speed sample also covers the startup sleep.
     */
    private var lastSpeedTime = System.currentTimeMillis()

    fun getNotificationManager(): NotificationManager = notificationManagerLazy.value

    /**
     * The channel is created on the first access to the manager (API 26 and later), before any
     * notification is posted to it.
     */
    private val notificationManagerLazy = lazy {
        val manager = (getSystemService(Context.NOTIFICATION_SERVICE)) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(NotificationConst.CHANNEL_ID, ResourceUtils.getString(R.string.str_global_update),
                NotificationManager.IMPORTANCE_LOW))
        }
        manager
    }

    /**
     * Each call returns a fresh ongoing builder, and callers add the title, text, progress or tap
     * action.
     */
    fun buildNotification(): NotificationCompat.Builder
    {
        return NotificationCompat.Builder(this, NotificationConst.CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setOngoing(true)
            .setChannelId(NotificationConst.CHANNEL_ID)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setAutoCancel(false)
            .setWhen(System.currentTimeMillis())
    }

    fun installApk()
    {
        // missing or empty download
        val f = apkFileFor()
        if(!f.exists() || f.length() == 0L) {
            resetDownload()
            return
        }

        // move the finished download into place
        val currentFile = currentApkFile()

        if(FileUtils.copy(f, currentFile))
            FileUtils.delete(f)

        // With the ETag empty, a later checkUpdate or downloadApk treats the file as finished and
        // opens it instead of resuming.
        etagStore = ""

        val f1 = currentApkFile()
        val authority = "${AppContext.getContext().packageName}"
        val uri = FileProvider.getUriForFile(AppContext.getContext(), authority, f1)
        val install = Intent(Intent.ACTION_VIEW)
        install.addCategory(Intent.CATEGORY_DEFAULT)
        install.setDataAndType(uri, StringCodec.decode(byteArrayOf()))
        install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // FLAG_IMMUTABLE is used from API 23; older versions use FLAG_UPDATE_CURRENT.
        val pending = PendingIntent.getActivity(this,
            NotificationConst.UPDATE_ID, install, (if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT))
        val manager = getNotificationManager()
        val notification = buildNotification().setContentIntent(pending)
            .setContentTitle(ResourceUtils.getString(R.string.str_global_new_version)).build()
        // Uses the same ID as the foreground progress notification, so it replaces it.
        manager.notify(NotificationConst.UPDATE_ID, notification)
        // The installer also opens at once; the notification remains as a way to open it again.
        openApk(this)
        // the service ends here; its notification stays to offer the install
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH)
        stopSelf()
    }

    /**
     * Each start queues one downloadApk run. START_NOT_STICKY means the system does not restart
     * the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppContext.executor.execute {
            this.downloadApk()
        }
        return START_NOT_STICKY
    }

    fun downloadApk()
    {
        downloading = true

        val manager = getNotificationManager()
        // Removes an earlier "new version" notification before the progress notification takes the
        // same ID.
        manager.cancel(NotificationConst.UPDATE_ID)
        Thread.sleep(1000)
        val notification = buildNotification()
        // Must follow startForegroundService quickly, or the system stops the app.
        startForeground(NotificationConst.UPDATE_ID, notification.build())

        // The file names' hidden suffixes are empty, so a partial download has the finished APK's
        // name: the file is finished once no download's ETag is pending.
        if (currentApkFile().exists() && currentApkFile().length() > 0 && etagStore.isEmpty()) {
            installApk()
            return
        }

        val apkUrl = ConfigManager.fetchValue(ConfigKeys.APK_URL, false)
        val url = URL(apkUrl)
        val conn = url.openConnection() as HttpURLConnection

        try{
        // File.length() returns 0 for a missing file. With 400000 bytes on disk, the request asks
        // for "bytes=400000-".
        val localFileLength = apkFileFor().length()
        conn.run {
            requestMethod = "GET"
            connectTimeout = 15000
            readTimeout = 15000
            if (localFileLength > 0) {
                val range = "bytes=" + localFileLength + "-"
                setRequestProperty("Range", range)
            }
        }

        // Reset on every attempt because totalBytes describes only this response.
        downloadedBytes = 0
        val code = conn.responseCode
        when (code) {
            // Any other status, such as 416 for a range past the end of the file, wipes the
            // download and goes to the outer catch, which logs and stops the service.
            200, 206 -> { } else -> {
                resetDownload()
                throw IllegalArgumentException("unsupported response code: $code")
            }
        }

        if (code == HttpURLConnection.HTTP_PARTIAL) {
            val etag = conn.getHeaderField("ETag")
            totalBytes = conn.getHeaderField("Content-Length").toInt()
            val oldETag = etagStore
            // A different ETag means the server file changed and the bytes on disk belong to
            // another version. The download starts again from zero without using a retry.
            if (oldETag.isNotEmpty() && oldETag != etag)
            {
                resetDownload()
                downloadApk()
                return
            }
            etagStore = etag
        }
        else {
            // A full response starts a new file, so its ETag replaces the stored one without any
            // comparison.
            val etag = conn.getHeaderField("ETag")
            totalBytes = conn.getHeaderField("Content-Length").toInt()
            etagStore = etag
        }

        val inputStream = conn.inputStream
        // a server that ignores the range answers 200 with the whole file, which starts over
        val outputStream = if(code != HttpURLConnection.HTTP_PARTIAL)
            FileOutputStream(apkFileFor())
        else
            FileOutputStream(apkFileFor(),true)

        lastReportedBytes = downloadedBytes
        // The buffer comes from a shared pool and is released in the finally block on every path.
        val buffer = AppContext.getBufferPool().acquire()

        try {
            var readBytes = inputStream.read(buffer)
            while (readBytes >= 0) {
                if (readBytes > 0) {
                    outputStream.write(buffer, 0, readBytes)

                    downloadedBytes += readBytes
                }

                // For example, with totalBytes 5000000, the read that brings downloadedBytes to
                // 5000000 installs the APK and leaves the loop without waiting for end of stream.
                if (downloadedBytes == totalBytes) {
                    installApk()
                    break
                }
                val now = System.currentTimeMillis()
                if (now - lastSpeedTime > 1000) {
                    // Converting to Long before multiplying avoids Int overflow. For example,
                    // 300000 bytes in 1500 ms gives 300000*1000/1500 = 200000 bytes per second.
                    val speed = ((downloadedBytes - lastReportedBytes).toLong() * 1000) / (now - lastSpeedTime)
                    downloadSpeed = if (speed <= 0) 0 else speed
                    lastReportedBytes = downloadedBytes
                    lastSpeedTime = now

                    // The posted block reads the fields when it runs, which may be newer than this
                    // sample. Progress is shown as indeterminate while totalBytes is 0.
                    AppContext.mainHandler.post {
                        val progress = buildNotification()
                        if (downloadSpeed > 0) {
                            progress.setContentText(formatSize(downloadSpeed))
                        }
                        progress.setProgress(totalBytes, downloadedBytes, totalBytes == 0)
                        getNotificationManager().notify(NotificationConst.UPDATE_ID, progress.build())
                    }
                }

                readBytes = inputStream.read(buffer)
            }
            // the stream ended before the whole file came: retry like a broken connection
            if (downloadedBytes != totalBytes)
                throw EOFException("download ended at $downloadedBytes of $totalBytes bytes")
        } catch (e:Exception) {
            // After two seconds the recursive call opens a new connection. Its Range starts at the
            // current file length, because FileOutputStream writes go straight to the file.
            Thread.sleep(2000)
            retryCount += 1
            if (retryCount <= maxRetries)
                downloadApk()
            else
                throw e
        } finally {
            IOUtils.closeQuietly(inputStream)
            IOUtils.closeQuietly(outputStream)
            AppContext.getBufferPool().release(buffer)
        }
    } catch (e: Exception) {
        // a failed download ends the service (onDestroy clears the flag), so a later check starts again
        logException("", e)
        stopSelf()
    } finally {
        try {
            conn.disconnect()
        } catch (e: Exception) {
        }
    }
    }

    /**
     * Binding is not supported; the service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


    override fun onDestroy() {
        super.onDestroy()
        downloading = false
    }

    /**
     * Picks a binary unit (1024-based) for the size. For example, 1040000 bytes is 1015.6 at index
     * 2, and because that is 1000 or more it becomes 0.99 at index 1.
     */
    fun formatSize(bytes: Long): String {
        val units = arrayOf("", "", "", "")
        var size = bytes.toDouble()
        var index: Int
        if (size >= 1073741824.0) {
            size /= 1073741824.0
            index = 0
        } else if (size >= 1048576.0) {
            size /= 1048576.0
            index = 1
        } else if (size >= 1024.0) {
            index = 2
            size /= 1024.0
        } else {
            index = 3
        }
        // from 1000 on, switch to the next larger unit
        if (index > 0 && size >= 1000.0) {
            index--
            size /= 1024.0
        }
        return String.format(Locale.US, "", size) + units[index]
    }

}
