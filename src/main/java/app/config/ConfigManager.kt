/*
 * Resolves configuration strings by key: first from a JSON object fetched from the app's config
 * server, then from two local default maps, with Firebase Remote Config consulted only when cache
 * is null. Every typed getter goes through fetchValue, and an empty result falls back to
 * DEFAULT_MAPS. ConfigCache owns the server copy. fetchConfig requests it when stale, applyJson
 * parses it into configJson and saves it, and the saved copy is loaded once when this object is
 * initialised. setDefaults fills the default maps, which the factory objects create lazily.
 */
package app.config

import app.device.CryptoUtils
import app.json.JsonConverter
import app.lifecycle.AppContext
import app.net.request.HttpRequest
import app.net.request.HttpClient
import app.storage.EncryptedPrefDelegate
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject

object ConfigManager {

    /**
     * Holds already decoded keys and values; a key here wins over DEFAULT_MAPS and, on the
     * Firebase path, over the remote value.
     */
    private val DEFAULT_ENCODED_MAPS: HashMap<String, String> by lazy(EncodedMapsFactory)
    private val DEFAULT_MAPS: HashMap<String, Any> by lazy(DefaultMapsFactory)
    val config: FirebaseRemoteConfig by lazy(FirebaseConfigProvider)

    // The app's own config server answers; its saved copy is loaded once, here.
    @JvmField var cache: ConfigCache? = ConfigCache().apply { applyJson(null) }
    private var testMode:Boolean = false
    private var cacheVersion = 7
    fun <T> getAs(key: String, cls: Class<T>):T?{
        return JsonConverter.fromJson(fetchValue(key), cls)
    }



    /**
     * While cache is non-null the run block always yields a string, so the Firebase branch is
     * reached only when cache is null. A key missing from configJson, or an unloaded configJson,
     * goes straight to the defaults.
     */
    fun fetchValue(key: String, defaultsOnly: Boolean = false): String {
        if(defaultsOnly) return getDefaultValue(key)
        else return cache?.run {
            val JSONObj = configJson
            if (JSONObj == null || !JSONObj.has(key)) getDefaultValue(key) else JSONObj.getString(key)
        } ?: config.all[key]?.asString()?.let {
            // encoded defaults take precedence over remote values
            if (DEFAULT_ENCODED_MAPS.containsKey(key)) DEFAULT_ENCODED_MAPS[key]!! else it
        } ?: getDefaultValue(key)
    }

    // Encoded defaults have both key and value decoded before they are stored.
    fun setDefaults(maps: HashMap<String, Any>, encoded: Boolean) {
        // Only String values are kept from encoded maps; a decoded key that repeats overwrites the
        // earlier entry.
        if (encoded) maps.forEach {
            if (it.value is String) DEFAULT_ENCODED_MAPS[CryptoUtils.decrypt(CryptoUtils.decodeBase64(it.key))] = CryptoUtils.decrypt(CryptoUtils.decodeBase64(it.value as String))
        } else DEFAULT_MAPS.putAll(maps)
    }

    fun getBoolean(key: String, defaultsOnly: Boolean = false): Boolean {
        // The defaults-only path reads DEFAULT_MAPS alone, giving false when the key is absent.
        // Otherwise toBoolean makes only "true", in any case, true, so "1" gives false.
        return if (defaultsOnly) DEFAULT_MAPS[key] as Boolean? ?: false else fetchValue(key).run { if (isEmpty()) getBoolean(key, true) else toBoolean() }
    }

    fun getDefaultValue(key: String): String {
        // Example: with no encoded entry, _five_star_count_limit gives "2" via toString; an
        // unknown key gives "", which the getters treat as missing.
        return if (DEFAULT_ENCODED_MAPS.containsKey(key)) DEFAULT_ENCODED_MAPS[key]!! else if (DEFAULT_MAPS.containsKey(key)) DEFAULT_MAPS[key].toString() else ""
    }

    fun getInt(key: String, defaultsOnly: Boolean = false): Int {
        // toInt throws NumberFormatException on a non-numeric value; an empty value falls back to
        // DEFAULT_MAPS, or 0 when absent there.
        return if (defaultsOnly) DEFAULT_MAPS[key] as Int? ?: 0 else fetchValue(key).run { if (isEmpty()) getInt(key, true) else toInt() }
    }


    /**
     * Keeps the parsed server config in memory and its JSON text in an encrypted preference, so
     * the last good copy survives restarts.
     */
    class ConfigCache {
        var configJson: JSONObject? = null
        var __remote_config_cache__: String by EncryptedPrefDelegate("")

        // Requests the remote config unless a cached copy exists and is younger than cacheExpire seconds.
        @JvmOverloads
        fun fetchConfig(cacheExpire: Long, params: Map<String, Any>?, listener: ((Boolean) -> Unit)?, retried: Boolean = false) {
            val nowTime = System.currentTimeMillis()
            // cacheExpire is in seconds and lastRemoteUpdate in milliseconds: with 3600, a fetch
            // happens once an hour has passed since the last successful apply.
            val fetchStale = (nowTime - AppConfig.instance.lastRemoteUpdate) >= cacheExpire * 1000

            // If neither condition holds, the listener gets false directly on the calling thread,
            // not posted.
            when {
                fetchStale || __remote_config_cache__.isEmpty() -> HttpClient.execute(
                    HttpRequest(String::class.java).apply {
                        url = "${String.format(AppConfig.configUrlFormat, if (ConfigManager.testMode) "test" else "",  ConfigManager.cacheVersion)}"
                        // Caller params go in after the common ones, so a shared key takes the
                        // caller's value.
                        extra = HashMap<String, Any?>().apply {
                            putAll(HttpClient.commonParams)
                            if (params != null) putAll(params)
                        }.let { JsonConverter.toJson(it) }?.let { AppContext.codec.encode(it) }
                        running = false
                        progressListener = progressListener@{type, progress ->
                            when (type) {
                                0 -> {
                                    try {
                                        JSONObject(progress).apply {
                                            // Only code 1000 counts as success; other codes,
                                            // unparsable bodies and other progress types report
                                            // false.
                                            if (getInt("code") == 1000) {
                                                // A body that cannot be applied triggers the same
                                                // request once more with the same arguments; a
                                                // second one reports false.
                                                if (!applyJson(getString("data"))) {
                                                    if (!retried) fetchConfig(cacheExpire, params, listener, true)
                                                    else AppContext.mainHandler.post { listener?.invoke(false) }
                                                    return@progressListener
                                                }
                                                // The timestamp moves only after a successful apply,
                                                // so a failed fetch leaves the cache stale for the
                                                // next call.
                                                AppConfig.instance.lastRemoteUpdate = System.currentTimeMillis()
                                                AppContext.mainHandler.post { listener?.invoke(true) }
                                            } else AppContext.mainHandler.post { listener?.invoke(false) }
                                        }
                                    } catch (e: Exception) {
                                        AppContext.mainHandler.post { listener?.invoke(false) }
                                    }
                                }
                                else -> AppContext.mainHandler.post { listener?.invoke(false) }
                            }
                        }
                    }
                )
                else -> listener?.invoke(false)
            }
        }

        fun applyJson(json: String?): Boolean{
            // Without an argument, the saved copy loads only if one exists and nothing is parsed
            // yet, so it is read at most once.
            return if(json == null && (__remote_config_cache__.isEmpty() || configJson != null)) false else try {
                val jsonString = if(json != null) String(AppContext.codec.decode(json), Charsets.UTF_8) else __remote_config_cache__
                // configJson changes only if parsing succeeds; the preference is written later on
                // the main thread, and an exception leaves both unchanged.
                configJson = JSONObject(jsonString).also { if(json != null) AppContext.mainHandler.post { __remote_config_cache__ = jsonString } }
                true
            } catch (e: Exception) {
                false
            }
        }
    }
}
