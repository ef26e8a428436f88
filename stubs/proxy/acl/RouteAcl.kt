package proxy.acl

import java.io.File
import com.github.shadowsocks.Core

/** Stand-in for the shadowsocks core's Acl: where the rules of a route (the assets gfwlist.acl, bypass-lan.acl) are kept. */
object RouteAcl {
    fun getFile(id: String): File = File(Core.getDeviceStorage().noBackupFilesDir, "$id.acl")
}
