package com.quamevel.kutogroup.view.list

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.animation.RecyclerLazyInitializer

/**
 * The app's list: a vertical RecyclerView whose rows can be re-ordered by a long-press drag
 * (SelectableDragCallback) when longPressDragEnabled is set.
 */
class KTViewRecycler @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    var longPressDragEnabled = false

    @Suppress("UNCHECKED_CAST")
    val dragHelper: ItemTouchHelper by lazy(RecyclerLazyInitializer(this) as () -> ItemTouchHelper)

    init {
        layoutManager = LinearLayoutManager(context)
        dragHelper.attachToRecyclerView(this)
    }
}
