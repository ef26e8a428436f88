package com.quamevel.kutogroup.view.list.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import app.list.holder.RecyclerItemHolder
import com.quamevel.kutogroup.view.list.KTViewRecycler

/** A RecyclerItemHolder whose row is inflated from a layout into the list. */
open class BaseViewHolder(parent: ViewGroup, layoutId: Int) :
    RecyclerItemHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {

    /** The list that shows this row, once bound. */
    fun getRecyclerView(): KTViewRecycler? {
        getRecyclerAdapter()
        return recycler
    }
}
