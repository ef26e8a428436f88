package com.quamevel.vpn

import android.app.Application
import ads.manager.AdManager
import app.lifecycle.AppContext
import java.io.File

/** The application: sets up AppContext, which registers the activity lifecycle tracker, and the ads. */
class KTApplication : Application() {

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
        AdManager.initialize(this, false)
    }
}
