/*
 * Shows a KTVideo's title and size in a list row. Tapping the row opens KTActivityDLNA with the
 * video's url as the intent data.
 */
package app.web.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.quamevel.upnp.KTActivityDLNA
import com.quamevel.vpn.R
import com.quamevel.vpn.global.bean.KTVideo
import app.list.holder.RecyclerItemHolder

class VideoViewHolder(view: View): RecyclerItemHolder(view) {
    val titleView: TextView = view.findViewById(R.id.tv_web_item_title)
    val sizeView: TextView = view.findViewById(R.id.tv_web_item_size)
    init {
        view.setOnClickListener {
            val video = getItem() as KTVideo
            // The row's context must be an Activity, or this cast throws.
            val activity = it.context as Activity
            val intent = Intent(it.context, KTActivityDLNA::class.java)
            intent.data = Uri.parse(video.url)
            // A null extra makes the safe call yield null, which is not true, so extra_audio is
            // sent only when extra is non-null and non-empty.
            if(video.extra?.isNotEmpty() == true) {
                intent.putExtra("extra_audio", video.extra)
            }
            activity.startActivity(intent)
        }
    }
}
