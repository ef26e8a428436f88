/*
 * Binds the views of one server row and handles taps on it. A tap records whether row 0 was picked
 * and sets the tapped position as the selected provider index. It then either clicks the home
 * connect button, when connectionState.canStop is false, or posts a serverSelected event.
 */
package app.list

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.event.bus.EventBus
import app.guard.ProfileManager
import app.list.holder.BaseViewHolder
import com.quamevel.vpn.KTActivityMain
import com.quamevel.vpn.R
import net.selrelix.ApiEndpoints
import settings.Settings2

/**
 * Server list item view holder.
 */
class ServerItemViewHolder(view: View) : BaseViewHolder(view) {

    @JvmField val thunderIcon = itemView.findViewById<ImageView>(R.id.iv_list_thunder)
    @JvmField val flagIcon = itemView.findViewById<ImageView>(R.id.iv_list_flag)
    @JvmField val titleView = itemView.findViewById<TextView>(R.id.tv_home_title)
    @JvmField val descView = itemView.findViewById<TextView>(R.id.tv_home_desc)
    @JvmField val delayPointView = itemView.findViewById<View>(R.id.v_delay_point)
    @JvmField val delayTicksView = itemView.findViewById<TextView>(R.id.tv_delay_ticks)
    @JvmField val delayConnectingView = itemView.findViewById<ImageView>(R.id.iv_delay_connecting)
    @JvmField val realTimeLayout = itemView.findViewById<LinearLayout>(R.id.ly_real_time)
    @JvmField val signalLevelView = itemView.findViewById<ImageView>(R.id.iv_signal_level)

    init {
        view.setOnClickListener {
            // Position 0 stores true, any other row stores false. Position is read at click time,
            // not at bind time.
            Settings2.INSTANCE.lastSelectAutoFlag = position == 0
            ProfileManager.selectProvider().setIndex(position)
            // The index is set before this branch, so both paths see the new selection.
            if (!KTActivityMain.connectionState.canStop) {
                // The view's context must be a KTActivityMain, or the cast throws.
                val context = it.context as KTActivityMain
                context.findViewById<TextView>(R.id.tv_home_connect).performClick()
            } else {
                EventBus.INSTANCE.postEvent(ApiEndpoints.EventCodes.serverSelected)
            }
        }
    }
}
