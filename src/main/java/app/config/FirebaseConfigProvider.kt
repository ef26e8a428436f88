/*
 * Supplies the Firebase Remote Config instance for ConfigManager's lazy config property.
 */
package app.config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object FirebaseConfigProvider : () -> FirebaseRemoteConfig {
    override fun invoke(): FirebaseRemoteConfig {
        return FirebaseRemoteConfig.getInstance()
    }
}
