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

    val thunderIcon = itemView.findViewById<ImageView>(R.id.iv_list_thunder)
    val flagIcon = itemView.findViewById<ImageView>(R.id.iv_list_flag)
    val titleView = itemView.findViewById<TextView>(R.id.tv_home_title)
    val descView = itemView.findViewById<TextView>(R.id.tv_home_desc)
    val delayPointView = itemView.findViewById<View>(R.id.v_delay_point)
    val delayTicksView = itemView.findViewById<TextView>(R.id.tv_delay_ticks)
    val delayConnectingView = itemView.findViewById<ImageView>(R.id.iv_delay_connecting)
    val realTimeLayout = itemView.findViewById<LinearLayout>(R.id.ly_real_time)
    val signalLevelView = itemView.findViewById<ImageView>(R.id.iv_signal_level)

    init {
        view.setOnClickListener {
            // Position 0 counts as the automatic choice. The flag is stored before the provider
            // selection changes.
            Settings2.lastSelectAutoFlag = position == 0
            ProfileManager.selectProvider().select(position)
            // While disconnected, tapping the home connect button runs the normal connect flow.
            // The cast requires this item to live inside KTActivityMain.
            if (!KTActivityMain.connectionState.connected) {
                val context = it.context as KTActivityMain
                context.findViewById<TextView>(R.id.tv_home_connect).performClick()
            } else {
                // When already connected, an event is posted instead of connecting again.
                EventBus.postEvent(ApiEndpoints.third)
            }
        }
    }
}
