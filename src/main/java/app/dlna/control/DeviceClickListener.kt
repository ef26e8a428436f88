/*
 * Handles a tap on a DLNA device row. It stores the row's Device as the selected device in the
 * shared DLNAContainer, then replaces the fragment container's content with a DlnaControlFragment
 * using slide animations.
 */
package app.dlna.control

import android.view.View
import app.list.holder.RecyclerItemHolder
import com.quamevel.upnp.KTActivityDLNA
import com.quamevel.upnp.engine.DLNAContainer
import com.quamevel.vpn.R
import org.cybergarage.upnp.Device

class DeviceClickListener(
    private val holder: RecyclerItemHolder,
    private val adapter: DlnaSearchFragment.DlnaDeviceAdapter
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The cast throws ClassCastException if the adapter's fragment is hosted by any other
        // activity type.
        val dlnaActivity = adapter.fragment.activity as KTActivityDLNA
        DLNAContainer.getInstance().setSelectedDevice(holder.getItem() as Device)
        dlnaActivity.supportFragmentManager.beginTransaction().apply {
            // The arguments are enter, exit, pop-enter and pop-exit animations, in that order.
            setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
            replace(R.id.fl_fragment_container, DlnaControlFragment())
            commit()
        }
    }
}
