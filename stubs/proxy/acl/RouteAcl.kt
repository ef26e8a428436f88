package proxy.acl

import java.io.File

/** Stand-in for the shadowsocks core's Acl: where the rules of a route (the assets gfwlist.acl, bypass-lan.acl) are kept. */
object RouteAcl {
    fun getFile(id: String): File = File(d.b.a.b.g_3.getDeviceStorage().noBackupFilesDir, "$id.acl")
}
