/*
 * Base for ListView-style adapters. Items load off the main thread, and holders are reused through
 * view tags. refresh(true) runs createLoader on the executor and posts a ReloadRunnable to the
 * handler, which installs the list with setItems. refresh(false) only notifies. isLoading stops a
 * second load from starting while one is running.
 */
package app.ui.list.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.lifecycle.AppContext
import app.list.holder.BaseViewHolder

abstract class BaseDataAdapter<T : BaseViewHolder, B> : BaseAdapter() {


    var isLoading = false//判断加载使用
    var items: ArrayList<B>? = null
        private set
    /**
     * The row at this index is bound but drawn INVISIBLE. -1 means no row, and every reload resets
     * it to -1.
     */
    @JvmField var selectedPosition: Int = -1

    init {
        // Posting puts off the first load to a later handler pass, after this constructor has
        // returned.
        AppContext.getHandler().post { refresh(true) }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View?
        val type = getItemViewType(position)
        var holder: BaseViewHolder
        if (convertView == null) {
            holder = createView(parent!!, type)
            // The holder is kept in the view tag so that a recycled convertView gives it back at
            // the else branch.
            holder.itemView.tag = holder
        } else {
            holder = convertView.tag as BaseViewHolder
        }
        holder.parent = parent
        // A recycled view may still be animating, or may have been hidden by the selectedPosition
        // check, so both are reset before binding.
        holder.itemView.clearAnimation()
        holder.itemView.visibility = View.VISIBLE
        holder.position = position
        holder.let { bindView(holder as T, position) }
        if (selectedPosition == position) {
            holder.itemView.visibility = View.INVISIBLE;
        }
        view = holder.itemView
        return view
    }

    abstract fun createView(parent: ViewGroup, type: Int): T

    abstract fun createLoader(): () -> ArrayList<B>

    fun refresh(reload: Boolean) {
        if (reload) {
            if (isLoading) {
                return
            }
            isLoading = true
            AppContext.getExecutor().execute {
                ReloadRunnable(this@BaseDataAdapter, createLoader().invoke()).let { AppContext.getHandler().post(it) }
            }
        } else {
            super.notifyDataSetChanged()
        }
    }

    fun setItems(items: ArrayList<B>) {
        this.items = items
        refresh(false)
    }

    abstract fun bindView(holder: T, position: Int)

    override fun getCount(): Int {
        return items?.size ?: 0
    }

    override fun getItem(position: Int): B? {
        if (items == null || items!!.size <= position) {
            return null
        }
        return items!!.get(position)
    }

    /**
     * Every row reports id 0.
     */
    final override fun getItemId(position: Int): Long {
        return 0
    }
}
