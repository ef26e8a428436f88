/*
 * Describes one server node with its address, credentials, flags and transport plugin. Identity
 * depends only on country, plugin and port, so hash-based collections treat nodes sharing those
 * three as one entry.
 */
package com.quamevel.vpn.global.bean

import androidx.annotation.Keep

@Keep
data class KTProfile(
    val name: String,           // 节点名
    val desc: String,           // 节点描述
    val country: String,        // 国家
    var host: String,           // ip
    var port: Int,              // port
    val cdn: String? = null,    // cdn
    val udp: Int,               // 是否开启UDP
    val vip: Int,               // 是否需要vip
    val extraScore: Int,
    var password: String,       // 密码
    val extraName: String,
    val excludeMcc: String? = null, // 运营商屏蔽
    var plugin: String? = null  // 传输配置
)
{
    // two profiles are equal when their country, plugin and port are the same
    override fun equals(other: Any?): Boolean {
        return other is KTProfile && plugin == other.plugin && country == other.country && port == other.port
    }

    /**
     * Mixes the same three fields as equals, so equal profiles always hash alike; a null plugin
     * contributes 0 before the country and port are folded in with factor 31.
     */
    override fun hashCode(): Int {
        var result = plugin?.hashCode() ?: 0
        result = 31 * result + country.hashCode()
        result = 31 * result + port
        return result
    }

    /**
     * Builds a new instance from every field, so changing host, port, password or plugin on the
     * copy leaves the original unchanged.
     */
    fun clone(): KTProfile {
        return KTProfile(
            this.name,
            this.desc,
            this.country,
            this.host,
            this.port,
            this.cdn,
            this.udp,
            this.vip,
            this.extraScore,
            this.password,
            this.extraName,
            this.excludeMcc,
            this.plugin
        )}
}
