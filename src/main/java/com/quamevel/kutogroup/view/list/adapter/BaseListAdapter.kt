package com.quamevel.kutogroup.view.list.adapter

import androidx.recyclerview.widget.RecyclerView
import app.ui.list.adapter.BaseRecyclerAdapter

/**
 * A list of host names: its items come from hostnames, and are read again each time the data is
 * reported changed (onChanged), so the rows always show what is saved.
 */
abstract class BaseListAdapter : BaseRecyclerAdapter<RecyclerView.ViewHolder, String>() {
    abstract fun getHostnames(): () -> ArrayList<String>

    abstract fun getOnChanged(): () -> Unit

    /** While selecting, a tap selects a row; the rows are redrawn when it changes. */
    var isSelecting = false
        set(value) {
            field = value
            getOnChanged().invoke()
        }

    init {
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                items = getHostnames().invoke()
            }
        })
    }

    override fun createLoader(): () -> ArrayList<String> = getHostnames()
}
