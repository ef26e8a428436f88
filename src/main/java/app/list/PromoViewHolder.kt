/*
 * Holds the views of one promo row. On tap, it returns the bound item as JSON in the "promo" extra
 * with RESULT_OK and finishes the hosting activity.
 */
package app.list

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import app.json.JsonConverter
import app.list.holder.BaseViewHolder
import com.quamevel.vpn.R

/**
 * Promo item view holder.
 */
class PromoViewHolder(view: View) : BaseViewHolder(view) {

    val rootView: View = view
    @JvmField val discountView = view.findViewById<TextView>(R.id.tv_promo_discount)
    @JvmField val titleView = view.findViewById<TextView>(R.id.tv_promo_title)
    @JvmField val dstPriceView = view.findViewById<TextView>(R.id.tv_promo_dst_price)
    @JvmField val srcPriceView = view.findViewById<TextView>(R.id.tv_promo_src_price).apply {
        // Assigning flags replaces every paint flag, anti-aliasing included, so the next line
        // turns anti-aliasing back on.
        paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        paint.isAntiAlias = true
    }
    @JvmField val expireView = view.findViewById<TextView>(R.id.tv_promo_expire)

    init {

        view.setOnClickListener {
            // The cast throws if parent is null or its context is not an Activity.
            val activity = parent?.context as Activity
            val intent = Intent()
            intent.putExtra("promo", JsonConverter.toJson(getItem()))
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }
    }

}
