/*
 * Rules are one JSON string under hostRules in DataStore.publicStore: get builds a fresh HostRules
 * from it and save writes one back, so edits persist only through save. toString renders the
 * active list and the subnets as ACL text.
 */
package com.filter.core.rules

import androidx.recyclerview.widget.SortedList
import com.filter.core.net.IpSubnet
import com.quamevel.core.ext.toList
import org.json.JSONArray
import org.json.JSONObject
import com.github.shadowsocks.preference.DataStore

/**
 * The user's site rules: with isEnabled only the sites of proxyList go through the VPN, else all
 * but those of bypassList; subnets are listed with the active list. Kept in the VPN's settings
 * store.
 */
class HostRules {
    var isEnabled = false
    /**
     * SortedList keeps this sorted and replaces an item Order finds equal instead of adding a
     * second copy.
     */
    val proxyList = SortedList(String::class.java, Order)
    val bypassList = SortedList(String::class.java, Order)
    val subnets: MutableList<IpSubnet> = ArrayList()

    /** The rules as an ACL. */
    override fun toString(): String {
        // Example: isEnabled false with bypassList holding b.com and a.com gives the lines
        // [proxy_all], [bypass_list], a.com, b.com.
        val acl = StringBuilder(if (isEnabled) "[bypass_all]\n[proxy_list]\n" else "[proxy_all]\n[bypass_list]\n")
        (if (isEnabled) proxyList else bypassList).toList().forEach { acl.append(it).append('\n') }
        subnets.forEach { acl.append(it).append('\n') }
        return acl.toString()
    }

    private object Order : SortedList.Callback<String>() {
        override fun compare(o1: String, o2: String) = o1.compareTo(o2)
        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        override fun areItemsTheSame(item1: String, item2: String) = item1 == item2
        override fun onChanged(position: Int, count: Int) {}
        override fun onInserted(position: Int, count: Int) {}
        override fun onRemoved(position: Int, count: Int) {}
        override fun onMoved(fromPosition: Int, toPosition: Int) {}
    }

    companion object {
        private const val KEY = "hostRules"

        @JvmStatic
        fun get(): HostRules {
            val rules = HostRules()
            // With nothing saved the text is {}, giving isEnabled false and empty lists.
            val saved = JSONObject(DataStore.publicStore.getString(KEY) ?: "{}")
            rules.isEnabled = saved.optBoolean("enabled")
            val proxy = saved.optJSONArray("proxy") ?: JSONArray()
            for (i in 0 until proxy.length()) rules.proxyList.add(proxy.getString(i))
            val bypass = saved.optJSONArray("bypass") ?: JSONArray()
            for (i in 0 until bypass.length()) rules.bypassList.add(bypass.getString(i))
            val subnets = saved.optJSONArray("subnets") ?: JSONArray()
            for (i in 0 until subnets.length()) rules.subnets.add(IpSubnet.parse(subnets.getString(i)))
            return rules
        }

        @JvmStatic
        fun save(rules: HostRules) {
            // Both lists are saved whatever isEnabled is, so switching mode keeps the other list.
            DataStore.publicStore.putString(KEY, JSONObject()
                .put("enabled", rules.isEnabled)
                .put("proxy", JSONArray(rules.proxyList.toList()))
                .put("bypass", JSONArray(rules.bypassList.toList()))
                .put("subnets", JSONArray(rules.subnets.map { it.toString() }))
                .toString())
        }
    }
}
