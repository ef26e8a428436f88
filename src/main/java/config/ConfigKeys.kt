package config

/** The config keys of the self-update (KTNTService): the new APK's address and its file name. */
object ConfigKeys {
    const val APK_URL = "_apk_url"
    const val APK_NAME = "_apk_name"
}
