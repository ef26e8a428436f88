package com.quamevel.vpn

import android.app.Application
import ads.manager.AdManager
import app.config.ConfigManager
import app.launcher.LauncherIntentFactory
import app.lifecycle.AppContext
import java.io.File
import org.json.JSONObject
import com.github.shadowsocks.Core

/** The application: sets up AppContext, which registers the activity lifecycle tracker, the config defaults and the ads. */
open class KTApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        val logDir = getExternalFilesDir(null) ?: filesDir
        AppContext.init(
            AppContext.State(
                application = this,
                key = getString(R.string.crypto_key).toByteArray(Charsets.UTF_8),
                name = "KTVpn",
                id = packageName,
                logConfig = AppContext.LogConfig(AppContext.LogDestination.CONSOLE.value),
                file = File(logDir, "log.txt"),
                directory = filesDir
            )
        )
        // The built-in config a fresh install starts from (the server list and its DNS), as plain defaults.
        val defaults = JSONObject(resources.openRawResource(R.raw.config_defaults).reader().readText())
        ConfigManager.setDefaults(defaults.keys().asSequence().associateWithTo(HashMap()) { defaults.getString(it) }, false)
        AdManager.initialize(this, false)
        Core.configureIntent = LauncherIntentFactory(KTActivitySplash::class)
    }
}
