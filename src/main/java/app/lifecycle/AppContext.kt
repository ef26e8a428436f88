/*
 * Keeps one State for the process, set by init, and serves the services derived from it through
 * lazies that run on first read. init swaps in a fresh StateServices, so context, preferences,
 * buffer pool and log switches are rebuilt from the new state, while the executor and main handler
 * are built once and kept. getKey is the one accessor that checks initialization first. Server
 * scheme and domain are read once from system properties, falling back to https and example.
 */
package app.lifecycle

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import app.db.dao.DbHelper
import app.device.ByteBufferPool
import app.device.CryptoUtils
import java.io.File
import java.util.concurrent.Executor

/**
 * The process-wide app context. The Application sets it up once with a State; the services it
 * hands out are built lazily by the providers of this package.
 */
class AppContext {

    /** The bits of LogConfig.destinations. */
    enum class LogDestination(@JvmField val value: Int) { CONSOLE(1), FILE(2) }

    /**
     * destinations is a bit mask of LogDestination values: CONSOLE alone gives 1, FILE alone gives
     * 2, and both give 1 | 2 = 3.
     */
    class LogConfig(@JvmField val destinations: Int)

    /**
     * Only application, key and logConfig have no default; bufferSize defaults to 8192 and the
     * last three default to null.
     */
    class State(
        @JvmField val application: Application,
        @JvmField val key: ByteArray,
        @JvmField val name: String?,
        @JvmField val id: String?,
        @JvmField val logConfig: LogConfig,
        @JvmField val file: File?,
        @JvmField val directory: File?,
        @JvmField val bufferSize: Int = 8192,
        @JvmField val config: Any? = null,
        @JvmField val preferences: SharedPreferences? = null,
        @JvmField val dbHelper: DbHelper? = null
    )

    companion object {
        /**
         * Null until init; getKey fails with IllegalStateException before then.
         */
        @JvmField
        var state: State? = null

        /**
         * The companion object itself, the argument that checkInitialized takes.
         */
        @JvmField
        val companion: Companion = this

        @JvmField
        var createdActivityCount = 0

        @JvmField
        var startedActivityCount = 0

        // The server's scheme and domain are settings: runs and tests point them at this machine.
        @JvmField
        val scheme: String = System.getProperty("app.server.scheme", "https")

        @JvmField
        val domain: String = System.getProperty("app.server.domain", "example")

        @JvmField
        val host: String = domain

        /**
         * Drops a port: "example:8080" gives "example", and a domain without a colon stays whole.
         */
        @JvmField
        val supportDomain: String = domain.substringBefore(":")

        const val logSizeLimit = 2L * 1024 * 1024

        /**
         * Held outside StateServices, so init never rebuilds the executor or the handler.
         */
        private val executorLazy = lazy { ExecutorProvider.INSTANCE.invoke() as Executor }
        private val handlerLazy = lazy { MainHandlerProvider.INSTANCE.invoke() as Handler }

        /** The services built from the state; a new state builds them again. */
        private class StateServices {
            val context = lazy { ApplicationContextProvider.INSTANCE.invoke() as Context }
            val preferences = lazy { PreferencesProvider.INSTANCE.invoke() as SharedPreferences }
            val bufferPool = lazy { BufferConfigFactory.INSTANCE.invoke() as ByteBufferPool }
            val logcat = lazy { LogTargetEnabledCheck.CONSOLE_ENABLED.invoke() as Boolean }
            val fileLog = lazy { LogTargetEnabledCheck.FILE_ENABLED.invoke() as Boolean }
        }

        private var services = StateServices()

        @JvmStatic
        fun init(newState: State) {
            state = newState
            services = StateServices()
            // Every init call adds another ActivityLifecycleTracker to the application.
            newState.application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
        }

        @JvmStatic
        fun checkInitialized(companion: Companion) {
            // The argument is not read; only state is checked.
            checkNotNull(state) { "AppContext is not initialized" }
        }

        /**
         * Opens the file named after the package plus "_preferences", so "com.app" gives
         * "com.app_preferences". This is separate from getPreferences, which comes from
         * PreferencesProvider.
         */
        fun defaultPreferences(): SharedPreferences =
            getContext().getSharedPreferences(getContext().packageName + "_preferences", Context.MODE_PRIVATE)

        @JvmStatic
        fun getContext(): Context = services.context.value

        val context: Context
            /**
             * Without JvmName this getter would compile to getContext() and clash with the
             * function above.
             */
            @JvmName("contextValue") get() = getContext()

        val gContext: Context
            get() = getContext()

        @JvmStatic
        fun getExecutor(): Executor = executorLazy.value

        val executor: Executor
            @JvmName("executorValue") get() = getExecutor()

        @JvmStatic
        fun getHandler(): Handler = handlerLazy.value

        val mainHandler: Handler
            get() = getHandler()

        @JvmStatic
        fun getPreferences(): SharedPreferences = services.preferences.value

        @JvmStatic
        fun getKey(): ByteArray {
            checkInitialized(this)
            return state!!.key
        }

        @JvmStatic
        fun getBufferPool(): ByteBufferPool = services.bufferPool.value

        /** The app's Base64 variant, in which request bodies and config answers travel. */
        @JvmStatic
        val codec = CryptoUtils.CustomBase64(7, "UTF-8", 0)

        /**
         * A null name becomes an empty tag.
         */
        fun logTag(): String = StateStringProvider.NAME.invoke() as String? ?: ""

        fun isLogcatEnabled(): Boolean = services.logcat.value

        fun isFileLogEnabled(): Boolean = services.fileLog.value

        fun logFile(): File = LogFileProvider.FILE.invoke() as File

        @JvmStatic
        fun baseDir(): File = LogFileProvider.DIRECTORY.invoke() as File
    }
}
