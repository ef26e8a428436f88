/*
 * Lets list rows be reordered by dragging, with swipe turned off. On each drag step, onMove shifts
 * the selectable adapter's checked-state map and its item list in the same way, so check marks
 * stay with their items, and then tells the adapter about the move. getMovementFlags chooses drag
 * directions from the layout manager. Long-press drag is turned on or off by the host's recycler.
 */
package app.list.animation

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.adapter.SelectableRecyclerAdapter
import app.list.holder.RecyclerItemHolder
import java.util.Collections

class SelectableDragCallback(val host: RecyclerLazyInitializer) : ItemTouchHelper.Callback() {

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition
        val from = viewHolder as RecyclerItemHolder
        val to = target as RecyclerItemHolder
        if (host.recycler.adapter is SelectableRecyclerAdapter<*, *>) {
            //实现选中状态数组变换
            val adapter: SelectableRecyclerAdapter<*, *> = host.recycler.adapter as SelectableRecyclerAdapter<*, *>
            val positions: HashMap<Int, Boolean> = adapter.checkedPositions
            // Read before the loops, because they overwrite positions[fromPosition]. A missing
            // entry becomes false through the == true checks.
            val fromChecked = positions[fromPosition]
            // Example, moving from 1 to 3: positions[1] takes positions[2], positions[2] takes
            // positions[3], and then positions[3] takes the saved value of 1. Rotating the items
            // in slots 1..3 by -1 turns [a,b,c] into [b,c,a], which matches.
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    positions[i] = positions[i + 1] == true
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    positions[i] = positions[i - 1] == true
                }
            }
            positions[toPosition] = fromChecked == true
            // The item moves the same way: the ones between shift one slot toward fromPosition.
            Collections.rotate(adapter.items!!.subList(minOf(fromPosition, toPosition), maxOf(fromPosition, toPosition) + 1),
                if (fromPosition < toPosition) -1 else 1)
            adapter.notifyItemMoved(fromPosition, toPosition)
        }
        // ItemTouchHelper sees true as an accepted move, even when the adapter is not selectable.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val holder = viewHolder as? RecyclerItemHolder
        val layoutManager = recyclerView.layoutManager
        // This check must come before the LinearLayoutManager branch, because GridLayoutManager
        // extends LinearLayoutManager.
        if (layoutManager is GridLayoutManager) {
            // Grid items drag in every direction and have no swipe.
            return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
        } else if (layoutManager is LinearLayoutManager) {
            val dragFlags: Int
            val swipeFlags: Int
            val oritentation = layoutManager.orientation
            // Horizontal lists drag LEFT|RIGHT and swipe UP|DOWN. Vertical lists are the
            // reverse.
            if (oritentation == RecyclerView.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                swipeFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            } else if (oritentation == RecyclerView.VERTICAL) {
                dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                swipeFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            } else {
                dragFlags = 0
                swipeFlags = 0
            }
            return makeMovementFlags(dragFlags, swipeFlags)
        }
        // Any other layout manager gets no drag or swipe directions.
        return 0
    }

    override fun isLongPressDragEnabled(): Boolean {
        return host.recycler.longPressDragEnabled
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }
}
