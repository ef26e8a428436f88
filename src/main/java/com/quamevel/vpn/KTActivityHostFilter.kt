/*
 * Builds the screen for editing host filter rules: a smart-proxy switch that dims and locks the
 * custom section, a pass/bypass mode toggle, a list of hostnames and subnets, deletion of selected
 * rows, and adding the local /24 subnet. Each edit reads the store with HostRules.get(), changes
 * it and writes it back with HostRules.save. The adapter's getHostnames reads the same store, so
 * calling adapter.changeCallback after a save redraws the list. setDomainProxy moves every entry
 * into the list for the chosen mode when the mode flips. Closing the screen runs
 * RuleUpdater.update and posts event 4 before the activity finishes.
 */
package com.quamevel.vpn

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import com.filter.core.net.IpSubnet
import com.filter.core.rules.HostRules
import com.quamevel.core.ext.toList
import app.json.FileLogger
import app.device.NetworkState
import app.device.ResourceUtils as ResUtils
import com.quamevel.core.view.Layouts
import com.quamevel.kutogroup.activity.KTActivityBase as BaseActivity
import app.event.bus.EventBus
import app.ui.base.BaseFragment as BackHandler
import com.quamevel.kutogroup.view.KTViewNavigation
import com.quamevel.kutogroup.view.KTViewSettings
import com.quamevel.kutogroup.view.list.KTViewRecycler
import com.quamevel.kutogroup.view.list.adapter.BaseListAdapter as BaseAdapter
import com.quamevel.kutogroup.view.list.adapter.BaseListAdapter
import com.quamevel.kutogroup.view.list.holder.BaseViewHolder
import com.quamevel.vpn.data.rules.RuleUpdater
import app.guard.UserAccountManager
import settings.Settings2
import kotlin.text.Regex

class KTActivityHostFilter : BaseActivity() {
    val adapter: HostnameAdapter =  HostnameAdapter()
    // local address turned into its /24 network, e.g. x.y.z.0/24
    val localSubnet: String =  NetworkState.getIpAddress().replace(Regex("\\.\\d{1,3}$"), ".0") + "/24"
    /**
     * Starts from the stored mode, and setDomainProxy compares against it, so a call with the
     * current mode never moves entries between lists.
     */
    var domainProxyEnabled: Boolean =  HostRules.get().isEnabled
        private set

    override fun getLayoutId(): Int =  R.layout.a5
    override fun getLogTag(): String =  "KTActivityHostFilter"

    override fun initView(contentView: View) {
        val window = this.window
        window.statusBarColor =  Color.WHITE
        val switchOn = Settings2.INSTANCE.isSmartProxy
        KTViewSettings.`setSwitchChecked$default`(findViewById<View>(R.id.vs_host_filter_auto) as KTViewSettings, switchOn, true, 2)
        // Same rule the switch listener below applies: while smart proxy is on, the custom section
        // sits at 0.2 alpha and is disabled.
        if (switchOn) {
            val lyHostFilterCustom = findViewById<View>(R.id.ly_host_filter_custom) as LinearLayout
            lyHostFilterCustom.alpha = 0.2f
            Layouts.setEnabled(findViewById<View>(R.id.ly_host_filter_custom) as LinearLayout, false)
        } else {
            val lyHostFilterCustom2 = findViewById<View>(R.id.ly_host_filter_custom) as LinearLayout
            lyHostFilterCustom2.alpha = 1.0f
            Layouts.setEnabled(findViewById<View>(R.id.ly_host_filter_custom) as LinearLayout, true)
        }
        (findViewById<View>(R.id.vs_host_filter_auto) as KTViewSettings).setCheckStateListener { _, checked ->
            Settings2.INSTANCE.isSmartProxy = checked
            findViewById<View>(R.id.ly_host_filter_custom).alpha = if (checked) 0.2f else 1.0f
            Layouts.setEnabled(findViewById<View>(R.id.ly_host_filter_custom) as LinearLayout, !checked)
            Unit
        }
        val viewAutoFloat: View = findViewById(R.id.v_host_filter_auto_float)
        // The overlay closes the screen when tapped; onResume hides it for subscribed or unexpired
        // accounts, so only other users hit this.
        viewAutoFloat.setOnClickListener { view ->  finish() }
        val headerColor = ResUtils.getColor(R.color.color_header_bg)
        // A failure while styling the status bar is printed and setup goes on with the default
        // bar.
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = headerColor
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val decorView = window.decorView
                // dark status bar icons on a light header, light icons otherwise
                if (!ResUtils.isLightColor(headerColor)) {
                    decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else if ((decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) > 0) {
                    decorView.systemUiVisibility = decorView.systemUiVisibility xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Because domainProxyEnabled already equals the stored flag here, this call only refreshes
        // the toggle state, the warning text and the add-local row.
        setDomainProxy(HostRules.get().isEnabled)
        findViewById<LinearLayout>(R.id.ly_domain_pass).setOnClickListener { view ->  setDomainProxy(true) }
        findViewById<LinearLayout>(R.id.ly_domain_bypass).setOnClickListener { view ->  setDomainProxy(false) }
        findViewById<TextView>(R.id.tv_domain_delete).setOnClickListener { view ->
            // the selected rows' entries leave the rules
            val store = HostRules.get()
            val rows = findViewById<KTViewRecycler>(R.id.rv_list)
            // Only rows attached to the recycler are visited, and selection lives on the row view.
            // Each entry is removed from the proxy list, the bypass list and the subnets, which
            // are matched by their string form, because a row does not record which collection it
            // came from.
            for (row in (0 until rows.childCount).map { rows.getChildAt(it) }.filter { it.isSelected }) {
                val entry = (rows.getChildViewHolder(row) as HostnameViewHolder).hostnameView.text.toString()
                store.proxyList.remove(entry)
                store.bypassList.remove(entry)
                store.subnets.removeAll { it.toString() == entry }
                // The row view is reused for other items, so its selection is cleared here.
                row.isSelected = false
            }
            HostRules.save(store)
            // Runs notifyDataSetChanged, which rebuilds the rows from the saved store.
            adapter.changeCallback()
        }
        findViewById<LinearLayout>(R.id.ly_hostname_filter_add_local).setOnClickListener { view ->
            val store = HostRules.get()
            store.subnets.add(IpSubnet.parse(localSubnet))
            HostRules.save(store)
            setDomainProxy(domainProxyEnabled)
            adapter.changeCallback()
        }
        val ktViewRecycler = findViewById<KTViewRecycler>(R.id.rv_list)
        ktViewRecycler.adapter =  adapter
        findViewById<KTViewNavigation>(R.id.nb_navigation_bar).setRightClickListener { view ->
            adapter.isSelecting = !adapter.isSelecting
        }
        findViewById<KTViewNavigation>(R.id.nb_navigation_bar).setLeftClickListener { view ->
            onBackPressed()
        }
    }

    override fun finish() {
        // The rules are updated before the event goes out and before the activity is torn down.
        RuleUpdater.update()
        EventBus.INSTANCE.postEvent(4)
        super.finish()
    }

    fun setDomainProxy(pass: Boolean) {
        findViewById<LinearLayout>(R.id.ly_domain_pass).isActivated = pass
        findViewById<LinearLayout>(R.id.ly_domain_bypass).isActivated = !pass
        findViewById<TextView>(R.id.tv_domain_warning).text =
            ResUtils.getString(if (pass) R.string.str_domain_proxy_warning else R.string.str_domain_bypass_warning)

        val store: HostRules = HostRules.Companion.get()
        val lyHostnameFilterAddLocal = findViewById<LinearLayout>(R.id.ly_hostname_filter_add_local)
        // the "add local subnet" entry is only offered in bypass mode while the subnet is not listed yet
        val addLocalVisibility: Int =
            if (NetworkState.getNetworkType() == 1 && !pass) {
                val subnetIndex: Int = store.subnets.indexOf(IpSubnet.parse(localSubnet))
                if (subnetIndex < 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            } else {
                View.GONE
            }
        lyHostnameFilterAddLocal.visibility = addLocalVisibility
        if (domainProxyEnabled != pass) {
            domainProxyEnabled = pass;
            val destination: SortedList<String>
            if (pass) {
                store.isEnabled = domainProxyEnabled
                val mutableList = store.proxyList
                mutableList.clear()
                val iterator = store.bypassList.toList().iterator()
                while (iterator.hasNext()) {
                    mutableList.add(iterator.next())
                }
                val iterator2 = store.subnets.toList().iterator()
                while (iterator2.hasNext()) {
                    mutableList.add(iterator2.next().toString())
                }
                destination = store.bypassList
            } else {
                store.isEnabled = domainProxyEnabled;
                val destination2 = store.bypassList
                destination2.clear()
                val iterator3 = store.proxyList.toList().iterator()
                while (iterator3.hasNext()) {
                    destination2.add(iterator3.next())
                }
                val iterator4 = store.subnets.toList().iterator()
                while (iterator4.hasNext()) {
                    destination2.add(iterator4.next().toString())
                }
                destination = store.proxyList
            }
            // Empties the list the entries were just copied from, so each entry ends up in one
            // list only.
            destination.clear()
            store.subnets.clear()
            HostRules.save(store)
            FileLogger.logInfoWithTag(getLogTag(), "new rules string = $store")
        }
    }

    override fun onResume() {
        super.onResume()
        // A missing user or expiry time counts as 0, so in that case only the subscribed flag can
        // hide the overlay.
        if (Settings2.INSTANCE.subscribed || System.currentTimeMillis() < (UserAccountManager.INSTANCE.userInfo?.vip_expire_time?.time ?: 0L)) {
            findViewById<View>(R.id.v_host_filter_auto_float).visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // Back first ends selection mode through the navigation bar and does nothing else.
        if (adapter.isSelecting) {
            findViewById<KTViewNavigation>(R.id.nb_navigation_bar).cancel()
            return
        }
        for (fragment in supportFragmentManager.fragments) {
            // A visible fragment of the back-handling type that reports the press as handled
            // consumes it, and the activity stays open.
            if (fragment.isVisible && (fragment is BackHandler) && (fragment as BackHandler).handleBackPressed()) {
                return
            }
        }
        super.onBackPressed()
    }

    class HostnameViewHolder(parent: ViewGroup, layoutId: Int) : BaseViewHolder(parent, layoutId) {
        /**
         * The adapter is reached through the recycler the holder is attached to. The cast to a
         * non-null type fails when there is none, so this is only read from row click handlers.
         */
        val hostnameAdapter: HostnameAdapter
            get() {
                val recyclerView = getRecyclerView()
                val adapter = if (recyclerView == null) null else recyclerView.adapter as BaseAdapter?
                return adapter as HostnameAdapter
            }

        val hostnameView: TextView =  itemView.findViewById(R.id.tv_hostname_filter)

        init {
            // A tap toggles the row's selection only while the adapter is in selection mode;
            // otherwise it does nothing.
            itemView.setOnClickListener {
                if (hostnameAdapter.isSelecting) {
                    itemView.isSelected = !itemView.isSelected
                }
            }
            itemView.setOnLongClickListener {
                // A long press turns on selection mode and shows the delete button. The press is
                // reported as consumed, so no ordinary click follows.
                hostnameAdapter.isSelecting = true
                deleteButton?.visibility = View.VISIBLE
                true
            }
        }

        /**
         * Is null when the row is not attached, because the container is then unknown.
         */
        val deleteButton: TextView?
            get() {
                val itemContainer = itemContainer
                return if (itemContainer == null) null else itemContainer.findViewById(R.id.tv_domain_delete)
            }

        // the view two levels above the list, which also holds the delete button
        val itemContainer: ViewGroup?
            get() {
                val recyclerView = getRecyclerView()
                val parent2 =
                    if (recyclerView == null) {
                        null
                    } else {
                        recyclerView.parent
                    }
                val parent =
                    if (parent2 == null) {
                        null
                    } else {
                        parent2.parent
                    }
                return parent as ViewGroup?

            }
    }

    class HostnameAdapter : BaseListAdapter() {
        /**
         * Mirrors the store layout setDomainProxy keeps: the proxy list when enabled, otherwise
         * the bypass list, followed by any subnets as strings.
         */
        override fun getHostnames(): () -> ArrayList<String> = {
            val store = HostRules.get()
            val hostnames = ArrayList<String>()
            hostnames.addAll(if (store.isEnabled) store.proxyList.toList() else store.bypassList.toList())
            store.subnets.toList().mapTo(hostnames) { it.toString() }
            hostnames
        }
        /**
         * Every row uses the same holder type and item layout, whatever viewType is.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = HostnameViewHolder(parent, R.layout.c9);

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as HostnameViewHolder).hostnameView.text = holder.getItem() as String;
        }

        /**
         * Hands out the current value of changeCallback, which the activity also calls directly
         * after each save.
         */
        override fun getOnChanged() =  changeCallback
        var changeCallback: (() -> Unit) =  { notifyDataSetChanged() }
    }
}
