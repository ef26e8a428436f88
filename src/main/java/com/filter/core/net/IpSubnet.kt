package com.filter.core.net

import java.net.InetAddress

/** An IP network: its address and prefix length, written address/prefix. */
data class IpSubnet(val address: String, val prefixSize: Int) {
    override fun toString(): String = "$address/$prefixSize"

    companion object {
        /** Reads "a.b.c.d/n"; an address without a prefix is the single host. */
        @JvmStatic
        fun parse(value: String): IpSubnet {
            val address = InetAddress.getByName(value.substringBefore('/'))
            val bits = address.address.size * 8
            return IpSubnet(address.hostAddress, value.substringAfter('/', bits.toString()).toInt())
        }
    }
}
