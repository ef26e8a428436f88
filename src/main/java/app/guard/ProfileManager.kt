/*
 * Turns the server list in remote config into three filtered lists (free, KCP over UDP, VIP),
 * picks one list from the saved selection, and writes the chosen server into the local proxy
 * database as the only connection profile. refreshDnsConfig starts a config fetch, and its
 * DnsLoadCallback rebuilds the translations, the three lists and the custom DNS map, then posts a
 * configRefreshed event. selectProvider looks for the server hash that activateProfile saved on an
 * earlier call. Shared mutable state lives in currentProvider, pendingRequests and the lazily read
 * mcc.
 */
package app.guard

import android.content.Context
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.widget.ImageView
import app.billing.PurchaseManager
import app.config.ConfigManager
import app.device.CryptoUtils
import app.device.ResourceUtils
import app.dns.DnsResolver
import app.dns.ProfileSelector
import net.selrelix.ApiEndpoints.EventCodes
import app.event.bus.EventBus.INSTANCE as EventBus
import app.json.FileLogger
import app.json.JsonConverter as JsonHelper
import app.lifecycle.AppContext
import settings.Settings2.INSTANCE as Settings
import app.guard.UserAccountManager.INSTANCE as UserAccountManager
import com.github.shadowsocks.database.PrivateDatabase
import com.quamevel.vpn.R
import com.squareup.picasso.Picasso
import model.ServerConfig
import org.json.JSONObject
import com.github.shadowsocks.Core
import proxy.acl.RouteAcl
import app.launcher.vpn.database.Profile
import proxy.database.ProfileStore
import app.directboot.DirectBootReceiver
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.system.exitProcess
import com.github.shadowsocks.preference.DataStore

object ProfileManager {
    /** 默认的空Profile提供者 */
    val defaultProvider = object: ProfileSelector() {
        // Returns a function that always yields a new empty list, so a provider that is still the
        // default has no servers.
        override fun getProfilesSource() = {
            CopyOnWriteArrayList<ServerConfig>()
        }
    }
    /** 自由Profile提供者 */
    @JvmField
    val freeProvider = object: ProfileSelector() {
        // Returns a builder rather than a list, and each call of that builder reads the config
        // again and builds a fresh list.
        override fun getProfilesSource(): () -> CopyOnWriteArrayList<ServerConfig> = {
            val profiles = CopyOnWriteArrayList<ServerConfig>()
            try {
                val configString = ConfigManager.fetchValue("kt_server", true)
                // An empty kt_server value is turned into an exception so that it takes the same
                // exit path as a parse failure.
                if (configString.isEmpty())
                    throw Exception()
                for (profile in (ConfigManager.getAs("kt_server", Array<ServerConfig>::class.java) ?: emptyArray())) {
                    // Keeps entries with a positive port and vip 0. The mcc filter then drops any
                    // entry whose excludeMcc contains the SIM operator code. When mcc is empty, no
                    // entry is dropped.
                    if (profile.port > 0 && profile.vip == 0) {
                        if (mcc.isNotEmpty() && profile.excludeMcc?.contains(mcc) == true)
                            continue
                        profiles.add(profile)
                    }
                }
            } catch (e: Exception) {
                // Any failure here, including an empty config, ends the whole process instead of
                // returning an empty list.
                exitProcess(0)
            }
            profiles
        }
    }
    /** KCP Profile提供者 */
    @JvmField
    val kcpProvider = object: ProfileSelector() {
        override fun getProfilesSource(): () -> CopyOnWriteArrayList<ServerConfig> = {
            val profiles = CopyOnWriteArrayList<ServerConfig>()
            try {
                val configString = ConfigManager.fetchValue("kt_server", true)
                if (configString.isEmpty())
                    throw Exception()
                for (profile in (ConfigManager.getAs("kt_server", Array<ServerConfig>::class.java) ?: emptyArray())) {
                    // Every non-VIP server with udp > 0 that is not already kcp becomes a KCP
                    // entry. For example, a server on port 443 is listed here again with port 8000
                    // and plugin "kcp".
                    if (profile.udp > 0 && profile.vip == 0 && profile.plugin != "kcp") {
                        if (mcc.isNotEmpty() && profile.excludeMcc?.contains(mcc) == true)
                            continue
                        // The entry is rebuilt from its toString() text through the JSON helper,
                        // and the port and plugin are set on that new object.
                        val p = JsonHelper.fromJson(profile.toString(), ServerConfig::class.java)!!
                        p.port = 8000
                        p.plugin = "kcp"
                        profiles.add(p)
                    }
                }
            } catch (e: Exception) {
                exitProcess(0)
            }
            profiles
        }
    }
    /** VIP Profile提供者 */
    @JvmField
    val vipProvider = object: ProfileSelector() {
        override fun getProfilesSource(): () -> CopyOnWriteArrayList<ServerConfig> = {
            val profiles = CopyOnWriteArrayList<ServerConfig>()
            try {
                val configString = ConfigManager.fetchValue("kt_server", true)
                if (configString.isEmpty())
                    throw Exception()
                for (profile in (ConfigManager.getAs("kt_server", Array<ServerConfig>::class.java) ?: emptyArray())) {
                    // Unlike the free list, this list does not check the port and only keeps
                    // entries whose vip is exactly 1.
                    if (profile.vip == 1) {
                        if (mcc.isNotEmpty() && profile.excludeMcc?.contains(mcc) == true)
                            continue
                        profiles.add(profile)
                    }
                }
            } catch (e: Exception) {
                exitProcess(0)
            }
            profiles
        }
    }
    /** 当前的Profile提供者 */
    var currentProvider = defaultProvider

    /**
     * 从节点列表中选择现在指定的节点数据
     */
    fun selectProvider(): ProfileSelector {
        // The search runs only while no real provider has been chosen. After that, the chosen
        // provider is returned unchanged.
        if (currentProvider == defaultProvider) {
            val lastSelectItemId = Settings.lastSelectItemCode
            // A match is found by comparing each entry's hashCode with the code that
            // activateProfile stored in lastSelectItemCode.
            for ((index, p) in freeProvider.profiles.withIndex()) {
                if (p.hashCode() == lastSelectItemId) {
                    // The saved server type (0 free, 1 KCP, 2 VIP) decides which list may claim
                    // the match. Each loop switches provider only for its own type, so at most one
                    // of them sets it.
                    if (Settings.getLastServerType() == 0) {
                        currentProvider = freeProvider
                        if (!Settings.lastSelectAutoFlag) {
                            // Passes the list position plus one, so position 0 becomes 1. This is
                            // skipped when the last choice was automatic. The fallback below
                            // passes 0.
                            currentProvider.setIndex(index + 1)
                        }
                        break
                    }
                }
            }
            // VIP window: the expiry time, extended by the remaining days times 86 400 000 ms.
            // With 3 days left, that is 259 200 000 ms past expiry. A missing user counts as
            // expiry 0.
            if (System.currentTimeMillis() < (UserAccountManager.getUserInfo()?.vip_expire_time?.time ?: 0L) || (System.currentTimeMillis() < (UserAccountManager.getUserInfo()?.vip_expire_time?.time ?: 0L) + PurchaseManager.instance.getRemainingDays().toLong() * 86400000)) {
                for ((index, p) in kcpProvider.profiles.withIndex()) {
                    if (p.hashCode() == lastSelectItemId) {
                        if (Settings.getLastServerType() == 1) {
                            currentProvider = kcpProvider
                            if (!Settings.lastSelectAutoFlag) {
                                currentProvider.setIndex(index + 1)
                            }
                            break
                        }
                    }
                }
                for ((index, p) in vipProvider.profiles.withIndex()) {
                    if (p.hashCode() == lastSelectItemId) {
                        if (Settings.getLastServerType() == 2) {
                            currentProvider = vipProvider
                            if (!Settings.lastSelectAutoFlag) {
                                currentProvider.setIndex(index + 1)
                            }
                            break
                        }
                    }
                }
            }
            // Without a match, the free list with index 0 becomes the provider, so currentProvider
            // is never left as the default.
            if (currentProvider == defaultProvider) {
                // 重置选择免费服务器自选项
                currentProvider = freeProvider
                currentProvider.setIndex(0)
            }
        }
        return currentProvider
    }

    /**
     * Incremented when a fetch starts and decremented in DnsLoadCallback. Callers read it through
     * hasPendingRequests.
     */
    var pendingRequests = 0

    fun hasPendingRequests(): Boolean {
        return pendingRequests > 0
    }

    /**
     * 异步刷新配置
     * @param timeout 默认值：600
     * @param callback 配置结果回调
     */
    fun refreshDnsConfig(timeout: Long = 600L, callback: ((succeed: Boolean) -> Unit)? = null) {
        // A fetch happens only when all four checks pass, including a non-empty kt_dns value in
        // the config cache.
        if (CryptoUtils.md5Hex(null).isEmpty() && CryptoUtils.sha1Hex(null).isEmpty() && EnvironmentGuard.isGood() && ConfigManager.fetchValue("kt_dns", true).isNotEmpty()) {
            if (UserAccountManager.getUserInfo() == null && (System.currentTimeMillis() < (UserAccountManager.getUserInfo()?.vip_expire_time?.time ?: 0L) || (System.currentTimeMillis() < (UserAccountManager.getUserInfo()?.vip_expire_time?.time ?: 0L) + PurchaseManager.instance.getRemainingDays().toLong() * 86400000))) {
                // The retry task posts a success event after 2 s, even though nothing was fetched.
                AppContext.mainHandler.postDelayed(ServerRetryTask, 2000)
                // No fetch runs, so the caller hears false.
                callback?.invoke(false)
                return
            }
            pendingRequests++
            val params = HashMap<String, Any>()
            // uid falls back to 0 when no user is loaded.
            params["uid"] = UserAccountManager.getUserInfo()?.id ?: 0
            params["apiver"] = 7
            // Uses the first supported ABI, or the older single CPU_ABI field when the list is
            // empty.
            params["cpuabi"] = Build.SUPPORTED_ABIS.let { if (it.isNotEmpty()) it[0] else Build.CPU_ABI }
            val onResult = DnsLoadCallback(callback)
            // The cache fetcher receives the params and the timeout. The fallback fetch passes
            // only the timeout, and its completion listener feeds the same callback.
            val fetcher = ConfigManager.cache
            if (fetcher != null) {
                fetcher.fetchConfig(timeout, params, onResult)
            } else {
                try {
                    ConfigManager.config.fetch(timeout)
                            .addOnCompleteListener { onResult(it.isSuccessful) }
                            .addOnFailureListener { }
                            .addOnCanceledListener { }
                } catch (e: Exception) {
                }
            }
        } else {
            // When the checks above fail, no fetch happens. The retry task posts a success event
            // after 2 s, and the caller hears false.
            AppContext.mainHandler.postDelayed(ServerRetryTask, 2000)
            callback?.invoke(false)
        }
    }

    /**
     * Receives the fetch result, always balances the earlier increment of pendingRequests, and on
     * success rebuilds the data that depends on the config before anyone is notified.
     */
    private class DnsLoadCallback(private val callback: ((succeed: Boolean) -> Unit)?) : (Boolean) -> Unit {
        override fun invoke(result: Boolean) {
            pendingRequests--
            val eventCode: Int
            val isSucceed = result
            if (result) {
                // Translations are reloaded before the lists, so display names built afterwards
                // use the new texts.
                Translations.translations.clear()
                Translations.translations.putAll(Translations.loadTranslations())
                // Each provider reruns its source builder. An empty kt_server at this point ends
                // the process.
                freeProvider.refreshProfiles()
                kcpProvider.refreshProfiles()
                vipProvider.refreshProfiles()
                val resolver = DnsResolver.instance
                try {
                    val customDns = ConfigManager.fetchValue("kt_dns", false)
                    val jsonObject = JSONObject(customDns)
                    // An empty JSON object keeps the previous custom DNS map. A non-empty one
                    // replaces the whole map with its key/value strings. Malformed JSON is ignored
                    // and also keeps the old map.
                    if (jsonObject.length() > 0){
                        resolver.customDns.clear()
                        val keys = jsonObject.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            resolver.customDns[key] = jsonObject.getString(key)
                        }
                    }
                } catch (e: Exception) {
                }
                eventCode = EventCodes.configRefreshed
            } else {
                // Both branches post the same event code, and success or failure travels in the
                // message flag.
                eventCode = EventCodes.configRefreshed
            }
            EventBus.postEventWithMessage(eventCode, "", isSucceed)
            callback?.invoke(isSucceed)
        }
    }

    /**
     * Used on the paths that skip the fetch. It always reports success to event listeners.
     */
    private object ServerRetryTask : Runnable {
        override fun run() {
            EventBus.postEventWithMessage(EventCodes.configRefreshed, "", true)
        }
    }

    /**
     * 加载服务器国旗
     * @param profile 服务器数据
     * @param imageView 显示国旗的ImageView
     */
    fun loadFlag(profile: ServerConfig, imageView: ImageView) {
        // A code such as "us_west" is cut at the first underscore to "us" before the drawable
        // lookup.
        var countryCode = profile.country
        if (countryCode.contains("_")) {
            try {
                countryCode = countryCode.split("_")[0]
            } catch (ignored: Exception) {
            }
        }
        val resId = AppContext.context.resources.getIdentifier("ic_flag_$countryCode", "drawable", AppContext.context.packageName)
        // getIdentifier returns 0 when no bundled drawable exists. In that case the flag is loaded
        // over the network as a webp, with a placeholder shown until it arrives.
        if (resId > 0) {
            imageView.setImageDrawable(ResourceUtils.getTintedDrawable(resId, -1))
        } else {
            Picasso.with(imageView.context)
                    .load(Uri.parse(String.format("${AppContext.scheme}://www.${AppContext.domain}/flags/ic_flag_%s.webp", countryCode)))
                    .placeholder(R.drawable.ic_web_unknown)
                    .fit()
                    .centerInside()
                    .into(imageView)
        }
    }

    /**
     * 选择服务器并写入连接配置，可选自动连接。
     */
    fun activateProfile(autoConnect: Boolean): ServerConfig? {
        // 选择服务器
        val provider = selectProvider()
        // Calling selectProvider again returns the same object, because the first call leaves
        // currentProvider on a real provider.
        val server = provider.getSelected()
        // 加到选择中
        selectProvider().selected = server
        // Stores the hash that selectProvider later matches to restore this server.
        Settings.lastSelectItemCode = server.hashCode()
        var dns = ConfigManager.fetchValue("nameserver_list", false)
        if (dns.contains(",")) {
            val dnsArray = dns.split(",")
            // Picks one server per second in turn. For example, with "a,b,c" and 1000 seconds
            // since the epoch, 1000 % 3 = 1 gives "b".
            dns = dnsArray[((System.currentTimeMillis() / 1000).toInt() % dnsArray.size)]
        }
        // UDP relay is enabled only for a relay server that has no CDN and does not use kcp.
        val isUdpRelay = server.relay != 0 && server.cdn.isEmpty() && server.plugin != "kcp"
        DataStore.publicStore.putBoolean("isUDPRelay", isUdpRelay)
        // All earlier profiles are removed, so the one built below is the only entry.
        PrivateDatabase.profileDao.deleteAll()
        // 删除记录文件
        DirectBootReceiver.profileFile.delete()
        val profile = Profile()
        profile.namePut = buildDisplayName(server)
        profile.cdn = server.cdn?.replace("@", "") ?: ""
        // Host and password are stored encrypted and then Base64-encoded. The host is first
        // resolved by DnsResolver, which may use the custom DNS map.
        profile.host = CryptoUtils.encodeBase64(CryptoUtils.encrypt(DnsResolver.instance.resolveHost(server)))
        profile.remotePort = server.port
        profile.method = server.method
        profile.dnsaddrs = dns
        profile.passwordPut = CryptoUtils.encodeBase64(CryptoUtils.encrypt(server.password))
        profile.plugin = server.plugin
        profile.individual = false
        val route: String
        route = if (!Settings.isSmartProxy) {
            "bypass-lan"
        } else {
            "gfwlist"
        }
        Settings.lastProfileRoute = route
        val aclFile = RouteAcl.getFile(route)
        // The ACL file is copied from assets only once. AssetManager.open throws when the asset is
        // missing, and that call sits outside the try, so the exception reaches the caller.
        if (!aclFile.exists()) {
            // 从assets复制路由规则文件
            val input: InputStream? = AppContext.context.assets.open("$route.acl")
            if (input != null) {
                val output = FileOutputStream(aclFile)
                try {
                    // The pooled buffer is returned in finally, so it goes back to the pool even
                    // when a read or write fails.
                    val buffer = AppContext.getBufferPool().acquire()
                    try {
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) {
                                break
                            }
                            output.write(buffer, 0, read)
                        }
                    } finally {
                        AppContext.getBufferPool().release(buffer)
                    }
                    input.close()
                    output.close()
                } catch (e: Exception) {
                    // On a copy error both streams are closed separately, and a failure to close
                    // is only logged under "KTIO".
                    try {
                        input.close()
                    } catch (closeError: IOException) {
                        FileLogger.logExceptionWithTag("KTIO", closeError)
                    }
                    try {
                        output.close()
                    } catch (closeError: IOException) {
                        FileLogger.logExceptionWithTag("KTIO", closeError)
                    }
                }
            }
        }
        profile.routePut = route
        val appPackages = Settings.getProxyApps()
        // A non-empty app list turns on per-app proxying. The list is stored in individualPut.
        if (appPackages.isNotEmpty()) {
            profile.proxyApps = true
            profile.individualPut = appPackages
        } else {
            profile.proxyApps = false
            profile.individualPut = ""
        }
        ProfileStore.addProfile(profile)
        val id = profile.id
        val store = ProfileStore
        // Reads the new profile back by its id. If that fails, an empty profile is added, so
        // profileId always points at a stored row.
        var now = store.getProfile(id)
        if (now == null) {
            now = Profile()
            store.addProfile(now)
        }
        DataStore.publicStore.putLong("profileId", now.id)
        if (autoConnect) {
            // The running service takes up the new profile on a reload; a start would be ignored.
            Core.reloadService()
        }
        return server
    }

    /**
     * Read once, on first use by a provider. A null operator or any exception gives "-".
     */
    val mcc: String by lazy {
        try {
            (AppContext.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simOperator ?: "-"
        } catch (e: Exception) {
            "-"
        }
    }

    /**
     * For example, "Tokyo" on kcp gives "Tokyo - UDP", and extraName is appended directly after
     * it. A server is tagged UDP or CDN, never both.
     */
    fun buildDisplayName(server: ServerConfig) : String {
        return StringBuilder().apply {
            var name = Translations.translate(server.name)
            if (server.plugin == "kcp") {
                name = "$name - UDP"
            } else if (!server.cdn.isNullOrEmpty()) {
                name = "$name - CDN"
            }
            append(name)
            append(server.extraName)
        }.toString()
    }

    /**
     * True when the last refresh turned at least one server into a KCP entry.
     */
    fun hasKcpServers(): Boolean {
        return kcpProvider.profiles.size > 0
    }

}
