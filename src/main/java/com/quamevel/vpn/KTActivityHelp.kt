/*
 * Shows a help screen of FAQ rows, each a title with its body, under a navigation bar whose left
 * button closes the screen and whose right button sends a feedback email. The adapter's loader
 * lists the keys of a lazily loaded FAQ map, and each bound row looks up its body by that title.
 */
package com.quamevel.vpn

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.device.FeedbackMailer
import app.json.FileLogger
import app.list.holder.RecyclerItemHolder
import app.ui.list.adapter.BaseRecyclerAdapter
import com.quamevel.kutogroup.activity.KTActivityBase
import com.quamevel.kutogroup.view.KTViewNavigation
import com.quamevel.kutogroup.view.list.KTViewRecycler

class KTActivityHelp : KTActivityBase() {
    /**
     * Loaded once, on first access. Because it is a LinkedHashMap, its keys keep the config's line
     * order, which sets the row order.
     */
    private val maps by lazy(FaqLoader)

    override fun initView(view: View) {
        findViewById<KTViewNavigation>(R.id.nb_navigation_bar).setLeftClickListener {
            finish()
        }

        findViewById<KTViewNavigation>(R.id.nb_navigation_bar).setRightClickListener {
            FeedbackMailer.INSTANCE.sendFeedbackEmail()
        }

        val recycler = findViewById<KTViewRecycler>(R.id.vr_list)
        recycler.setAdapter(object : BaseRecyclerAdapter<RecyclerView.ViewHolder, String>() {
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // This cast holds because onCreateViewHolder only ever returns HelpViewHolder.
                holder as HelpViewHolder
                val item = holder.item as String
                holder.titleView.text = item
                // Items are keys of this same map, so each lookup finds its body.
                holder.bodyView.text = maps[item]
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val itemView = LayoutInflater.from(this@KTActivityHelp).inflate(R.layout.list_item_help, parent, false)
                return HelpViewHolder(itemView)
            }

            override fun createLoader(): () -> ArrayList<String> = {
                arrayListOf<String>().apply {
                    addAll(maps.keys)
                    FileLogger.logInfoMessage("")
                }
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_help

    override fun getLogTag(): String = "KTActivityHelp"


    inner class HelpViewHolder(v: View) : RecyclerItemHolder(v) {
        val titleView: TextView = itemView.findViewById(R.id.tv_help_title)
        val bodyView: TextView = itemView.findViewById(R.id.tv_help_body)
    }
}
