/*
 * Adds per-position checked state to BaseRecyclerAdapter. checkedPositions is written by each item
 * layout's listener and read back whenever a holder's view is attached. A reload clears it.
 */
package app.ui.list.adapter

import android.annotation.SuppressLint
import app.ui.dragpopup.SelectableItemLayout
import app.list.holder.SelectableViewHolder

abstract class SelectableRecyclerAdapter<T : SelectableViewHolder, B> : BaseRecyclerAdapter<T, B>() {

    /**
     * The holder comes from the layout tag, which is set when the view is attached. So this
     * listener works only on views that have gone through onViewAttachedToWindow.
     */
    val checkedListener: (SelectableItemLayout, Boolean) -> Unit = { v, b ->
        checkedPositions[(v.tag as SelectableViewHolder).adapterPosition] = b
    }
    @SuppressLint("UseSparseArrays")
    var checkedPositions = HashMap<Int, Boolean>()

    override fun refresh(reload: Boolean) {
        if (reload) {
            checkedPositions.clear()
        }
        super.refresh(reload)
    }

    override fun onViewAttachedToWindow(holder: T) {
        super.onViewAttachedToWindow(holder)
        val layout: SelectableItemLayout = holder.itemView as SelectableItemLayout
        layout.tag = holder
        // A position with no entry shows as unchecked.
        layout.checked = checkedPositions[holder.adapterPosition] == true
        layout.checkedListener = (checkedListener)
        if (layout.selectable) {
            layout.animateSelectable(false)
        }
    }
}
