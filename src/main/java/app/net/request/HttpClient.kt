/*
 * Sends HTTP requests on a background executor, attaches an integrity signature header to each one
 * and delivers the decoded response to the request's callback. execute registers a request in
 * pendingRequests and runs a RequestTask, which builds the connection, writes the body, reads the
 * reply and hands the bytes to dispatchResponse. A delayed message on mainHandler acts as a
 * per-request timeout: if it fires before the task finishes, the request is cancelled. The task's
 * finally block removes that message and the pending entry, so each request is tracked only while
 * its task is running.
 */
package app.net.request

import android.annotation.SuppressLint
import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import android.webkit.CookieManager
import app.device.CryptoUtils
import app.device.DeviceInfo
import app.json.FileLogger
import app.json.JsonConverter
import app.json.SignatureReader
import app.lifecycle.AppContext
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.SecureRandom
import java.util.Comparator
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

object HttpClient {
    /**
     * Runs one request on a worker thread; randomId is sent as the "rand" header and also starts
     * the signature string, so the two always match.
     */
    class RequestTask(val request: HttpRequest<*>, val randomId: String) : Runnable {
        /**
         * Orders files by byte length, smallest first, so the native library listing has a fixed
         * order.
         */
        class FileSizeComparator : Comparator<File> {
            override fun compare(o1: File, o2: File): Int {
                return compareValues(o1.length(), o2.length())
            }
        }

        override fun run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            // The pooled buffer is used only by the read loop and is returned to the pool in
            // finally.
            val buffer: ByteArray? = AppContext.getBufferPool().acquire()
            var httpConnection: HttpURLConnection? = null
            try {
                if (request.isCancelled) {
                    return
                }
                // Timeout watchdog: after request.timeout ms, or 15000 when timeout is zero or
                // negative, mainHandler cancels the request; the read loop and the validator path
                // both stop on cancellation.
                val message = Message()
                message.what = request.id
                message.obj = request
                mainHandler!!.sendMessageDelayed(
                    message, (if (request.timeout > 0) {
                        request.timeout
                    } else {
                        15000
                    }).toLong()
                )
                val connection = URL(request.url).openConnection()
                httpConnection = connection as HttpURLConnection
                httpConnection.connectTimeout = 15000
                httpConnection.readTimeout = 15000
                httpConnection.doInput = true
                // Redirects are not followed by the connection; 301 and 302 are handled below by
                // re-executing with the Location header.
                httpConnection.instanceFollowRedirects = false
                httpConnection.setRequestProperty("User-Agent", buildUserAgent())
                val cookie = CookieManager.getInstance().getCookie(request.url)
                // An empty Cookie header is sent when CookieManager holds nothing for this URL.
                httpConnection.setRequestProperty("Cookie", cookie ?: "")
                if (request.url!!.startsWith("https")) {
                    configureSsl(httpConnection as HttpsURLConnection)
                }
                httpConnection.setRequestProperty("rand", randomId)
                // Signature input: nonce;app signature;seconds;native libraries hash;total asset size
                // The app signature is left empty when it can't be read (its member names stay hidden).
                var sig = StringBuilder()
                    .append(randomId).append(";")
                    .append(runCatching { SignatureReader.getSignatureHash() }.getOrDefault("")).append(";")
                    .append((System.currentTimeMillis() / 1000).toString()).append(";").toString()
                // Appends an MD5 of the native library listing, e.g. files of 100 and 2000 bytes
                // hash "a.so|100|b.so|2000|"; an unreadable directory contributes an empty field.
                sig = StringBuilder().append(sig).append(
                    run {
                        val nativeLib =
                            (AppContext.getContext() as Application).applicationInfo.nativeLibraryDir
                        val nativeDir = File(nativeLib)
                        val files = nativeDir.listFiles()
                        if (null != files) {
                            var fileList = ""
                            for (file in files.sortedWith(FileSizeComparator())) {
                                fileList = StringBuilder().append(fileList)
                                    .append(file.name).append("|")
                                    .append(file.length()).append("|").toString()
                            }
                            CryptoUtils.md5(fileList)
                        } else {
                            ""
                        }
                    }
                ).append(";").toString()
                // Adds up the available() byte counts of the top-level asset entries; entries that
                // fail to open, such as folders, are skipped and add nothing.
                val list = AppContext.getContext().assets.list("")
                if (list != null) {
                    var totalSize: Long = 0
                    for (fileName in list) {
                        try {
                            val inputStream =
                                AppContext.getContext().assets.open(fileName)
                            totalSize += inputStream.available().toLong()
                            inputStream.close()
                        } catch (e: Exception) {
                        }
                    }
                    // When the asset list is null, nothing follows, so the signature ends with the
                    // trailing ";".
                    sig = StringBuilder().append(sig).append(totalSize.toString()).toString()
                }
                // The whole signature string is passed through AppContext.codec before it is sent
                // as the "sig" header.
                httpConnection.setRequestProperty("sig", AppContext.codec.encode(sig.toString()))
                // Multipart requests are always POST: file parts first, then each headers entry as
                // a URL-encoded form field, then the closing boundary.
                if (request is MultipartRequest) {
                    httpConnection.doOutput = true
                    httpConnection.requestMethod = "POST"
                    httpConnection.setRequestProperty(
                        "Content-Type",
                        request.contentType
                    )
                    val dos = DataOutputStream(httpConnection.outputStream)
                    for (entry in request.files.orEmpty().entries) {
                        val keyName = entry.key
                        val inputFile = entry.value
                        request.writeFilePart(keyName, inputFile, dos)
                    }
                    for (entry in request.headers.orEmpty().entries) {
                        val name = entry.key
                        val value = entry.value
                        request.writeFormField(name, URLEncoder.encode(value, "UTF-8"), dos)
                    }
                    request.writeEnd(dos)
                } else {
                    // With neither form fields nor extra, the request is a plain GET; otherwise it
                    // is a POST whose body is either the fields or the raw extra text.
                    if (request.headers == null && request.extra == null) {
                        httpConnection.requestMethod = "GET"
                        httpConnection.connect()
                    } else {
                        httpConnection.doOutput = true
                        httpConnection.requestMethod = "POST"
                        if (request.extra == null) {
                            httpConnection.setRequestProperty(
                                "Content-Type",
                                "application/x-www-form-urlencoded"
                            )
                            // Builds "k1=v1&k2=v2" by appending "&" after each pair and dropping
                            // the final one; values are URL-encoded, keys are not.
                            val sb = StringBuilder()
                            for (key in request.headers!!.keys) {
                                sb.append(key)
                                    .append("=")
                                    .append(URLEncoder.encode(request.headers!!.get(key), "UTF-8"))
                                    .append("&")
                            }
                            if (sb.isNotEmpty()) {
                                sb.deleteCharAt(sb.length - 1)
                            }
                            httpConnection.outputStream.write(
                                sb.toString().toByteArray(Charsets.UTF_8)
                            )
                        } else {
                            httpConnection.outputStream.write(request.extra!!.toByteArray(Charsets.UTF_8))
                        }
                    }
                }
                // Keeps only whitelisted response headers and only the first value of each; the
                // status line's null key never matches.
                val headers = HashMap<String, String>()
                for ((key, value) in httpConnection.headerFields) {
                    if (responseHeaders.contains(key)) {
                        headers[key] = value[0]
                    }
                }
                // A validator returning true cancels the request and ends the task with no
                // callback.
                if (request.validator != null && request.validator!!.invoke(
                        httpConnection,
                        headers
                    )
                ) {
                    request.cancel()
                    return
                }
                // On 301 or 302 the same request object is re-queued with the Location URL; it is
                // removed from pendingRequests first, or execute would skip it as a duplicate.
                if (httpConnection.responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                    httpConnection.responseCode == HttpURLConnection.HTTP_MOVED_PERM
                ) {
                    request.url = headers["Location"]
                    pendingRequests.remove(request)
                    execute(request)
                    return
                } else if (httpConnection.responseCode > 400) {
                    throw IllegalArgumentException("error http code = " + httpConnection.responseCode)
                } else {
                    // Copies the body in buffer-sized chunks until end of stream, or until the
                    // request is cancelled, e.g. by the timeout.
                    val inputStream = httpConnection.inputStream
                    val baos = ByteArrayOutputStream()
                    do {
                        val size = inputStream.read(buffer!!)
                        if (size > 0) {
                            baos.write(buffer, 0, size)
                        }
                        if (size < 0) {
                            break
                        }
                    } while (!request.isCancelled)
                    // A cancelled request gets no callback, even with part of the body already
                    // read.
                    if (request.isCancelled) {
                        return
                    }
                    // Success is reported as status 0, and only when a callback is set.
                    if (request.progressListener != null) {
                        dispatchResponse(request, 0, baos.toByteArray())
                        return
                    }
                    return
                }
            } catch (ex: Exception) {
                // Any failure, including codes above 400, network errors and decoding errors
                // before dispatch, is reported as status 2 with no body.
                dispatchResponse(request, 2, null as ByteArray?)
            } finally {
                // Runs on every exit path: returns the buffer, stops the timeout message, frees
                // the pending slot and closes the connection.
                AppContext.getBufferPool().release(buffer!!)
                mainHandler!!.removeMessages(request.id)
                pendingRequests.remove(request)
                try {
                    httpConnection?.disconnect()
                } catch (ex2: Exception) {
                }
            }
        }
    }

    /**
     * Whitelist of response headers passed to the validator; "Location" is also read for
     * redirects.
     */
    val responseHeaders: Array<String> = arrayOf(
        "Content-Type",
        "Content-Disposition",
        "Content-Length",
        "Content-Range",
        "Accept-Ranges",
        "Date",
        "Location",
        "ETag",
        "If-Match"
    )

    /**
     * Copy-on-write list, so worker threads can remove entries while execute checks and adds them.
     */
    val pendingRequests: CopyOnWriteArrayList<HttpRequest<*>> = CopyOnWriteArrayList()
    /**
     * Only handles the timeout messages posted by RequestTask, whose obj is the request to cancel.
     */
    var mainHandler: Handler? = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(message: Message) {
            val payload = message.obj
            if (payload is HttpRequest<*>) {
                payload.cancel()
            }
        }
    }

    /**
     * Built once when HttpClient is first used; "device" is the absolute value of the Android ID's
     * hash, and "version" is -1 when the package lookup fails.
     */
    @SuppressLint("ConstantLocale")
    val commonParams: HashMap<String, Any> = hashMapOf(
        "country" to DeviceInfo.getSimCountry(),
        "lang" to Locale.getDefault().language.uppercase(Locale.US),
        "pkg" to AppContext.getContext().packageName,
        "device" to Math.abs(DeviceInfo.getAndroidId().hashCode()),
        "version" to try {
            AppContext.getContext().packageManager
                .getPackageInfo(AppContext.getContext().packageName, 0).versionCode
        } catch (ex: PackageManager.NameNotFoundException) {
            FileLogger.logExceptionWithTag("KTSys", ex)
            -1
        }
    )

    /**
     * Converts the body according to request.clazz and calls the callback; a status 1 call with a
     * null body is ignored, and nothing happens without a handler or a callback.
     */
    private fun dispatchResponse(request: HttpRequest<*>, status: Int, body: ByteArray?) {
        if (body != null || status != 1) {
            if (mainHandler != null) {
                if (request.progressListener != null) {
                    mainHandler!!.removeMessages(request.id)
                    // ByteArray is passed through unchanged, String is decoded as UTF-8, and any
                    // other class is parsed from JSON into clazz; a null body stays null.
                    val obj = if (request.clazz === ByteArray::class.java) {
                        body
                    } else if (request.clazz === String::class.java) {
                        body?.let { String(it, Charsets.UTF_8) }
                    } else {
                        body?.let { JsonConverter.fromJson<Any>(String(it, Charsets.UTF_8), request.clazz as Class<Any>) }
                    }
                    // While request.running is set the callback is posted to the main thread
                    // through DeferredCallTask; otherwise it runs directly on the calling worker
                    // thread.
                    if (request.running) {
                        mainHandler!!.post(DeferredCallTask(request, status, obj))
                    } else {
                        invokeCallback(request as HttpRequest<Any?>, status, obj)
                    }
                }
            }
        }
    }

    /**
     * Skips cancelled requests; if the callback throws, it is called once more with status 3 and a
     * null result, and an exception from that second call propagates.
     */
    fun <T> invokeCallback(request: HttpRequest<T>, status: Int, result: T) {
        if (!request.isCancelled) {
            try {
                request.progressListener!!.invoke(status, result)
            } catch (ex: Exception) {
                request.progressListener!!.invoke(3, null)
            }
        }
    }

    /**
     * E.g. release "11", locale en_US, model "X1" and build ID "ABC1" give "Android 11; en-us; X1
     * Build/ABC1;" inside the fixed browser-style template.
     */
    fun buildUserAgent(): String {
        val locale: Locale = Locale.getDefault()
        val userAgent = StringBuffer()
        val version = Build.VERSION.RELEASE
        userAgent.append(if (version.isNotEmpty()) version else "1.0")
        userAgent.append("; ")
        val language = locale.language
        if (language != null) {
            userAgent.append(language.lowercase())
            val country = locale.country
            if (country != null) {
                userAgent.append("-").append(country.lowercase())
            }
        } else {
            userAgent.append("en")
        }
        // The model is added only on release builds, whose codename is "REL".
        if ("REL" == Build.VERSION.CODENAME && Build.MODEL.isNotEmpty()) {
            userAgent.append("; ").append(Build.MODEL)
        }
        if (Build.ID.isNotEmpty()) {
            userAgent.append(" Build/").append(Build.ID)
        }
        return String.format(
            "Mozilla/5.0 (Linux; Android %s;) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/83.0.4103.116 Mobile Safari/537.36",
            userAgent.toString()
        )
    }

    /**
     * Requests already pending, by equality, are not queued again; each accepted request gets a
     * fresh random decimal id.
     */
    fun execute(request: HttpRequest<*>?) {
        if (request != null) {
            if (!pendingRequests.contains(request)) {
                val id = (Math.random() * 1193046.0).toInt().toString()
                pendingRequests.add(request)
                AppContext.getExecutor().execute(RequestTask(request, id))
            }
        }
    }

    /**
     * Uses the default hostname verifier and a new TLS context with the platform's default trust;
     * if building the context fails, the error is logged and the connection keeps its existing
     * socket factory.
     */
    fun configureSsl(connection: HttpsURLConnection) {
        connection.hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
        try {
            // Null trust managers select the platform's default certificate validation
            val sc = SSLContext.getInstance("TLS")
            sc.init(null, null, SecureRandom())
            connection.sslSocketFactory = sc.socketFactory
        } catch (e: Exception) {
            FileLogger.logException(e)
        }
    }
}
