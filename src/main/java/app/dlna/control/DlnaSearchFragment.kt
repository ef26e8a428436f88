/*
 * Shows the DLNA devices found so far and whether Wi-Fi is on. initViews registers a Wi-Fi
 * broadcast receiver, attaches the adapter to the recycler and sets a device-change listener on
 * DLNAContainer, then reads the Wi-Fi state and fills the list. While the shared device list is
 * empty, scanRunnable animates a "searching" label every 500 ms on the label's handler. Once
 * devices exist, refreshDeviceList cancels that loop, shows the count and reloads the adapter,
 * whose loader reads the same shared list. onDestroy unregisters the receiver and clears the
 * listener.
 */
package app.dlna.control

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.device.ResourceUtils
import app.lifecycle.AppContext
import app.list.holder.RecyclerItemHolder
import app.ui.base.BaseFragment
import app.ui.list.adapter.BaseRecyclerAdapter
import com.quamevel.kutogroup.view.list.KTViewRecycler
import com.quamevel.upnp.engine.DLNAContainer
import com.quamevel.vpn.R
import org.cybergarage.upnp.Device

/**
 * DLNA device search fragment.
 */
class DlnaSearchFragment : BaseFragment() {

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    private val wifiManager = AppContext.getContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val devices = DLNAContainer.getInstance().devices
    private val deviceAdapter = DlnaDeviceAdapter(this)

    override fun getLayoutId(): Int = R.layout.fragment_dlna_search

    override fun getPageName(): String = "KTFragmentDLNASearch"

    override fun initViews(view: View) {
        // Register WiFi status listener
        requireContext().registerReceiver(wifiReceiver, IntentFilter().apply {
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        })

        // Initialize device list
        val recyclerView: KTViewRecycler = requireView().findViewById(R.id.vr_list)
        recyclerView.setAdapter(deviceAdapter)

        DLNAContainer.getInstance().setDeviceChangeListener(object : DLNAContainer.DeviceChangeListener {
            override fun onDeviceChanged(dev: Device?) {
                // The callback goes through the label's post, so refreshDeviceList runs on the UI
                // thread. If the view or label is gone, the ?. calls skip the refresh.
                this@DlnaSearchFragment.view?.findViewById<TextView>(R.id.tv_dlna_label)?.post {
                    refreshDeviceList()
                }
            }
        })

        // Update WiFi status and devices
        updateWifiStatus()
        refreshDeviceList()

        // WiFi settings button
        requireView().findViewById<Button>(R.id.btn_dlna_wifi_settings).setOnClickListener {
            activity?.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
    }

    private var dotTicks = 0
    private val scanRunnable = object : Runnable {
        override fun run() {
            // The runnable re-posts itself, so this check ends the loop once the fragment's view
            // no longer exists.
            if (view?.findViewById<TextView>(R.id.tv_dlna_label) == null) return

            if (devices.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_dlna_label).text = ResourceUtils.getString(R.string.str_dlna_searching) +
                    when (dotTicks++ % 3) {
                        0 -> " .  "
                        1 -> " .. "
                        else -> " ..."
                    }
                // Removing before re-posting leaves a single pending copy, even when
                // refreshDeviceList posted another one meanwhile.
                requireView().findViewById<TextView>(R.id.tv_dlna_label).handler?.removeCallbacks(this)
                requireView().findViewById<TextView>(R.id.tv_dlna_label).postDelayed(this, 500L)
            } else {
                // When a device appears mid-animation, refreshDeviceList takes over and the
                // runnable does not post itself again.
                refreshDeviceList()
            }
        }
    }

    fun refreshDeviceList() {
        if (devices.isEmpty()) {
            // Each call with an empty list posts one run; the removeCallbacks step inside the
            // runnable collapses duplicates.
            requireView().findViewById<TextView>(R.id.tv_dlna_label).post(scanRunnable)
        } else {
            // The pending animation is cancelled first so a later tick cannot overwrite the count
            // text.
            requireView().findViewById<TextView>(R.id.tv_dlna_label).handler?.removeCallbacks(scanRunnable)
            // For example, three devices put 3 into the str_dlna_device_found format.
            requireView().findViewById<TextView>(R.id.tv_dlna_label).text = ResourceUtils.getFormattedString(R.string.str_dlna_device_found, devices.size)
            deviceAdapter.refresh(true)
        }
    }

    fun updateWifiStatus() {
        // This checks only that the Wi-Fi radio is enabled. When it is, the settings button is
        // hidden.
        if (wifiManager.isWifiEnabled) {
            wifiManager.connectionInfo
            requireView().findViewById<TextView>(R.id.tv_dlna_wifi_status).text = ResourceUtils.getString(R.string.str_dlna_wifi_status)
            requireView().findViewById<Button>(R.id.btn_dlna_wifi_settings).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_dlna_wifi_status).text = ResourceUtils.getString(R.string.str_dlna_wifi_not_connect)
            requireView().findViewById<Button>(R.id.btn_dlna_wifi_settings).visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // This pairs with the registration in initViews. Clearing the listener stops the container
        // from calling into this fragment after it is destroyed.
        requireContext().unregisterReceiver(wifiReceiver)
        DLNAContainer.getInstance().setDeviceChangeListener(null)
        super.onDestroy()
    }

    /**
     * Property initializers run at construction, so this receiver exists before initViews
     * registers it, even though it is declared later.
     */
    private val wifiReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            // The receiver lives until onDestroy, the view may be gone before; initViews reads the
            // status again when the view comes back.
            if (view != null) updateWifiStatus()
        }
    }

    /**
     * Device list adapter
     */
    class DlnaDeviceAdapter(val fragment: DlnaSearchFragment) : BaseRecyclerAdapter<RecyclerView.ViewHolder, Device>() {
        /**
         * The cast throws ClassCastException if the container's list is not an ArrayList.
         */
        override fun createLoader() = {
            fragment.devices as ArrayList<Device>
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder = RecyclerItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_dlna_device, parent, false))
            // One listener per holder; it reads the holder's item at click time, so a recycled
            // holder opens the device it currently shows.
            holder.itemView.setOnClickListener(DeviceClickListener(holder, this))
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemHolder = holder as RecyclerItemHolder
            // The itemView cast requires list_item_dlna_device to have a TextView as its root.
            val device = itemHolder.getItem() as Device
            (itemHolder.itemView as TextView).text = device.friendlyName
        }
    }
}
