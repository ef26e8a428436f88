/*
 * A GridView whose cells can be dragged to reorder the adapter's item list. onInterceptTouchEvent
 * records the down point and the cell under it on every down. Once canDrag is set, later events go
 * to onTouchEvent, which moves from IDLE to DRAG when the finger passes the touch slop. During a
 * drag the real cell is hidden, a bitmap of it floats in a FloatingIcon over the Activity's
 * content frame, and each move into another cell reorders the list and slides the cells in
 * between. On release the icon animates back onto the cell, the adapter refreshes and the exchange
 * listener gets the start and end indices.
 */
package app.list.animation

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.TextUtils
import android.util.AttributeSet
import android.util.LayoutDirection
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ListAdapter
import app.json.FileLogger
import app.lifecycle.AppContext
import app.push.ResourceIds
import app.ui.dragpopup.FloatingIcon
import app.ui.dragpopup.PopupMoveListener
import app.ui.dragpopup.PopupRemoveListener
import app.ui.list.adapter.BaseDataAdapter
import app.util.getScreenX
import app.util.getScreenY
import java.util.Locale

class DragGridView @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
) : GridView(context, attrs, defStyleAttr) {

    /**
     * Read from the layout attribute; only a value above zero is looked up, once, by
     * layoutChildren in the parent view.
     */
    var emptyViewID: Int = -1            // R.id of empty view
    var emptyViewView: View? = null          // if no items, show this
    var maxCount: Int = Int.MAX_VALUE
    /**
     * A move larger than this on either axis, measured from the down point, starts a drag.
     */
    private val touchSlop: Int = ViewConfiguration.get(AppContext.gContext).scaledPagingTouchSlop
    /**
     * When true, onMeasure gives an unbounded height so every row is measured, and touches are not
     * consumed unless dragging is enabled.
     */
    var atMost = false
    /**
     * The drag's start point: set on each down, then reset where the drag begins, so icon offsets
     * are totals from there.
     */
    private var downX = 0
    private var downY = 0

    /**
     * Created on the first drag; the context must be an Activity whose content view is a
     * FrameLayout, or the casts throw.
     */
    private val dragPopupWindow by lazy {
        FloatingIcon((this@DragGridView.context as Activity)
                .findViewById<View>(android.R.id.content) as FrameLayout)
    }

    /**
     * The cell now holding the dragged item, or -1 if the down hit no cell; it follows each
     * exchange.
     */
    @JvmField var dragIndex = -1        // current drag index

    /**
     * Goes from IDLE to DRAG after the slop, from DRAG to DROP on release, and back to IDLE when
     * the drop animation ends; any new down also resets it to IDLE.
     */
    var dragState = DragState.IDLE
    var canDrag = false
    /**
     * While this is set, the icon still follows the finger but the list is never reordered.
     */
    @JvmField var lockExchange = false
    @JvmField var dragAdapter: BaseDataAdapter<*, *>? = null
    /**
     * The cell hit by the down, reported as the from index when the drag ends.
     */
    private var originIndex = -1    // origin drag index
    private var exchangeListener: ((fromIndex: Int, toIndex: Int) -> Unit)? = null

    init {
        // Styleable index 0 sets atMost, 1 sets canDrag and 2 sets the empty view id; the array is
        // recycled after reading.
        context!!.obtainStyledAttributes(attrs, ResourceIds.DragGridView).run {
            emptyViewID = getResourceId(2, -1)
            atMost = getBoolean(0, false)
            canDrag = getBoolean(1, false)
            recycle()
        }
        setSelector(android.R.color.transparent)
    }

    /**
     * Hit-tests the touch against each child's bounds in grid coordinates, edges inclusive, for
     * indices below the item count. Children that getChildAt does not return are skipped, and on a
     * shared edge the lower index wins. Returns -1 when nothing is hit or the adapter has no
     * items.
     */
    fun pointToIndex(event: MotionEvent): Int {
        if (dragAdapter?.items != null) {
            val count = dragAdapter!!.items!!.size
            for (i in 0..count - 1) {
                getChildAt(i)?.run {
                    if (!(event.x < x) && !(event.x > x + width) && !(event.y < y)
                            && !(event.y > y + height)) {
                        return i
                    }
                }

            }
        }
        return -1
    }

    /**
     * Starts and returns a 300 ms slide of the child at index by one cell, in units of its own
     * size, held after it ends. Backward moves toward the start of reading order and wraps a
     * first-column cell to the last column of the row above. Forward wraps a last-column cell to
     * the first column of the row below. Example with 4 columns in LTR: index 4 moving backward
     * gets dx 3 and dy -1, the slot of index 3. In RTL the x steps change sign.
     */
    fun shiftItemAnimation(index: Int, isBackward: Boolean): Animation {
        val view = getChildAt(index)
        val column = index % numColumns

        var animationXDest: Int = 0
        var animationYDest: Int = 0

        if (isBackward) {
            val isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == LayoutDirection.RTL
            animationXDest = if (!isRtl) {
                when {
                    column == 0 -> numColumns - 1
                    else        -> -1
                }

            } else {
                when {
                    column == 0 -> 1 - numColumns
                    else        -> 1
                }

            }
            animationYDest = when {
                column == 0 -> -1
                else        -> 0
            }
        } else {
            val isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == LayoutDirection.RTL
            animationXDest = if (!isRtl) {
                when {
                    column == numColumns - 1 -> 1 - numColumns
                    else                     -> 1
                }
            } else {
                when {
                    column == numColumns - 1 -> numColumns - 1
                    else                     -> -1
                }

            }
            animationYDest = when {
                column == numColumns - 1 -> 1
                else                     -> 0
            }
        }

        return TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, animationXDest.toFloat(),
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, animationYDest.toFloat()
        ).apply {
            duration = 300
            fillAfter = true
            view?.startAnimation(this)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // With no children there is nothing to drag or scroll, so the event is not consumed.
        if (childCount == 0) {
            return false
        }
        if (!canDrag) {
            // Without dragging, an atMost grid leaves touches to its parent and any other grid
            // scrolls as usual.
            return if (atMost) false else super.onTouchEvent(ev)
        }

        when (ev!!.action) {
            // Reached only when no child took the down (onInterceptTouchEvent passes it on): a hit
            // cell keeps the gesture here, so its moves can start a drag.
            MotionEvent.ACTION_DOWN      -> return dragIndex >= 0
            MotionEvent.ACTION_MOVE      -> {
                // A drag starts only once per gesture: the state must be IDLE and the down must
                // have hit a cell.
                if (dragState == DragState.IDLE && dragIndex >= 0 &&
                        (kotlin.math.abs(ev.x - downX) > touchSlop || kotlin.math.abs(
                                ev.y - downY) > touchSlop)) {
                    dragState = DragState.DRAG
                    // The drag is measured from this point, so the icon's first offset is zero.
                    downX = ev.x.toInt()
                    downY = ev.y.toInt()

                    val view = getChildAt(dragIndex)
                    if (view != null) {
                        view.visibility = View.INVISIBLE
                        // In RTL, X is the distance from the screen's right edge to the cell's
                        // right edge, which matches the rightMargin set below. For example, a
                        // screen 1080 wide with a cell at 100 and width 200 gives 780.
                        dragPopupWindow.currentX = if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) !=
                                LayoutDirection.RTL) {
                            view.getScreenX()
                        } else {
                            AppContext.gContext.resources.displayMetrics.widthPixels - view.getScreenX() - view.width
                        }
                        dragPopupWindow.currentY = view.getScreenY() - 0
                        dragPopupWindow.originX = dragPopupWindow.currentX
                        dragPopupWindow.originY = dragPopupWindow.currentY

                        // A snapshot of the cell at its measured size, shown by the floating icon
                        // while the real cell is hidden.
                        val bitmap = Bitmap.createBitmap(view.measuredWidth,
                                view.measuredHeight,
                                Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bitmap)
                        view.draw(canvas)
                        dragPopupWindow.icon.setImageBitmap(bitmap)

                        val params = FrameLayout.LayoutParams(view.width, view.height)
                        params.topMargin = dragPopupWindow.originY
                        val leftOrRight = dragPopupWindow.originX
                        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) !=
                                LayoutDirection.RTL) {
                            params.leftMargin = leftOrRight
                        } else {
                            params.rightMargin = leftOrRight
                        }

                        // The icon may still be attached from an earlier drag, and adding a view
                        // that already has a parent would throw.
                        if (dragPopupWindow.icon.parent == null) {
                            dragPopupWindow.container.addView(dragPopupWindow.icon, params)
                        }
                    }
                }

                if (dragState == DragState.DRAG) {

                    // The offset is the total move since the drag started, not the step since the
                    // last event.
                    dragPopupWindow.offsetBy((ev.x - downX).toInt(), (ev.y - downY).toInt())
                    val toIndex = pointToIndex(ev)
                    if (!lockExchange && toIndex >= 0 && toIndex != dragIndex) {
                        FileLogger.logInfoMessage("exchange, from=$dragIndex, to=$toIndex")
                        // Moving forward: the item is inserted after toIndex before the old slot
                        // is removed, and that slot is still at dragIndex. Example [A,B,C,D] from
                        // 0 to 2: adding at 3 gives [A,B,C,A,D], and removing 0 gives [B,C,A,D].
                        // The item list must be an ArrayList or the cast throws.
                        if (dragIndex < toIndex) {
                            val temp = dragAdapter!!.items!!.get(dragIndex)
                            dragAdapter!!.items!!.let {
                                @Suppress("UNCHECKED_CAST")
                                val list = it as ArrayList<Any?>
                                list.add(toIndex + 1, temp)
                                list.removeAt(dragIndex)
                            }
                            // Each cell after the old slot, up to the target, slides back one cell
                            // to fill the gap; only the last one gets the listener.
                            for (i in dragIndex + 1..toIndex) {
                                val animation: Animation = shiftItemAnimation(i, true)
                                if (i == toIndex) {
                                    animation.setAnimationListener(ForwardAnimationListener(this,
                                            dragIndex, toIndex))
                                }
                            }
                        } else {
                            // Moving backward: inserting at toIndex pushes the old copy to
                            // dragIndex + 1. Example [A,B,C,D] from 3 to 1: adding at 1 gives
                            // [A,D,B,C,D], and removing 4 gives [A,D,B,C].
                            val temp = dragAdapter!!.items!!.get(dragIndex)
                            dragAdapter!!.items!!.let {
                                @Suppress("UNCHECKED_CAST")
                                val list = it as ArrayList<Any?>
                                list.add(toIndex, temp)
                                list.removeAt(dragIndex + 1)
                            }
                            // Each cell from the target up to just before the old slot slides
                            // forward one cell.
                            for (i in dragIndex - 1 downTo toIndex) {
                                val animation: Animation = shiftItemAnimation(i, false)
                                if (i == toIndex) {
                                    animation.setAnimationListener(BackwardAnimationListener(this,
                                            dragIndex, toIndex))
                                }
                            }
                        }
                        dragIndex = toIndex
                    }


                }
                // Consuming the move while dragging keeps the grid from scrolling under the
                // finger.
                return dragState != DragState.IDLE
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL    -> {
                if (dragState != DragState.IDLE) {
                    // DROP keeps the gesture consumed while the icon moves back.
                    dragState = DragState.DROP
                    val view = getChildAt(dragIndex)
                    if (view != null) {
                        val popup = dragPopupWindow
                        // Runs after the icon is removed. It clears the selection, refreshes the
                        // adapter, reports originIndex to dragIndex (equal when no exchange
                        // happened) and then returns to IDLE.
                        val endAction: () -> Unit = {
                            dragAdapter?.selectedPosition = -1
                            dragAdapter?.refresh(false)
                            exchangeListener?.invoke(originIndex, dragIndex)
                            dragState = DragState.IDLE
                        }
                        // Over 300 ms, PopupMoveListener moves the icon onto the cell's current
                        // place, and PopupRemoveListener removes it and runs endAction when the
                        // animation ends.
                        ValueAnimator.ofFloat(0F, 1F).apply {
                            duration = 300
                            addUpdateListener(PopupMoveListener(popup, view, endAction))
                            addListener(PopupRemoveListener(popup, view, endAction))
                        }.start()
                    }
                }

                return dragState != DragState.IDLE
            }
        }
        return dragState != DragState.IDLE
    }

    /**
     * Finds the empty view once, after layout, when the parent exists. On every layout it then
     * shows that view when there is no adapter or no items, and hides it otherwise.
     */
    override fun layoutChildren() {
        super.layoutChildren()
        if (emptyViewID > 0 && emptyViewView == null) {
            emptyViewView = (parent as View).findViewById(emptyViewID)
        }
        if (adapter == null || adapter.count == 0) {
            emptyViewView?.visibility = View.VISIBLE
        } else {
            emptyViewView?.run {
                visibility = View.GONE
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            // Every down resets the drag bookkeeping, whether or not dragging is enabled.
            if (ev.action == MotionEvent.ACTION_DOWN) {
                downX = ev.x.toInt()
                downY = ev.y.toInt()
                dragIndex = pointToIndex(ev)
                originIndex = dragIndex
                dragState = DragState.IDLE
            }
        }
        if (!canDrag) {
            return super.onInterceptTouchEvent(ev)
        }
        // With canDrag, every event after the down goes through onTouchEvent, so a drag can take
        // the gesture from children. The down itself is left to the children.
        return ev?.action != MotionEvent.ACTION_DOWN && onTouchEvent(ev)
    }

    /**
     * Int.MAX_VALUE shr 2 is the largest size that fits in the size bits of a MeasureSpec, so
     * AT_MOST with it lets the grid take the full height of all rows.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec,
                if (atMost) MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2,
                        MeasureSpec.AT_MOST) else heightMeasureSpec)
    }

    override fun setAdapter(adapter: ListAdapter?) {
        super.setAdapter(adapter)
        // The adapter must be a BaseDataAdapter; any other type, or null, makes this cast throw.
        this.dragAdapter = adapter as BaseDataAdapter<*, *>
    }

    /**
     * Only one listener is kept, and it is called once per completed drop with the start and end
     * indices.
     */
    fun setOnExchangeListener(listener: (fromIndex: Int, toIndex: Int) -> Unit) {
        this.exchangeListener = listener
    }

    enum class DragState {
        IDLE, DRAG, DROP
    }

}
