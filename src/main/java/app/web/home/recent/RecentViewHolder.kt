/*
 * Shows one entry of the recent list and handles taps according to the owning RecentWebAdapter's
 * showDelete flag. In delete mode, a tap rebuilds the list from the newline-separated
 * recently_list preference, drops this holder's position, saves the list and refreshes the
 * adapter. Otherwise, a tap loads the item as a URL into the activity's web video controller.
 */
package app.web.home.recent

import android.view.View
import android.widget.TextView
import app.lifecycle.AppContext
import app.list.holder.BaseViewHolder
import com.quamevel.vpn.R
import com.quamevel.vpn.web.KTActivityWebVideo

class RecentViewHolder(view: View): BaseViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.tv_web_recent_item)
    val deleteView: View = view.findViewById(R.id.v_web_recent_delete)
    /**
     * Resolved on first tap. The owning adapter must be a RecentWebAdapter, or the cast throws.
     */
    private val adapter by lazy { findAdapter() as RecentWebAdapter }

    init {
        view.setOnClickListener {
            if(adapter.showDelete) {
                // In delete mode a tap removes this entry from the stored list
                val webList = ArrayList<String>()
                val defValue = AppContext.getPreferences().getString("recently_list", null)
                if(defValue?.isNotEmpty() == true) {
                    webList.addAll(defValue.split("\n"))
                }
                // The position is taken as an index into the stored order. For example, a stored
                // "a\nb\nc" with position 1 is saved back as "a\nc".
                webList.removeAt(position)
                AppContext.getPreferences().edit().putString("recently_list", webList.joinToString("\n")).apply()
                adapter.refresh(true)
            } else {
                val data = getItem()
                if(data != null) {
                    (view.context as KTActivityWebVideo?)?.webVideoController()?.loadUrl(data as String)
                }
            }
        }
    }
}
