/*
 * A ViewGroup that takes its children from an adapter and places them left to right, wrapping into
 * new rows, with at most maxLines rows. onMeasure does all the work: it fetches and measures each
 * item, records a Rect for it in childRects, adds new views and removes views that did not fit.
 * onLayout then only places children at the recorded rects. A data change clears the rects and
 * asks for a new measure, and the adapter must be set before the first measure pass.
 */
package com.quamevel.kutogroup.view

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import app.push.ResourceIds
import app.ui.list.adapter.BaseDataAdapter
import kotlin.math.max
import kotlin.math.min

open class KTViewFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    /**
     * Keys of the size map built at the end of onMeasure.
     */
    protected val childWidthKey = "childWidth"
    protected val childHeightKey = "childHeight"
    protected val rowsKey = "rows"
    var horizontalSpacing = 0
    var verticalSpacing = 0

    /**
     * Holds each child's position from the last onMeasure. onLayout places only the children that
     * have an entry here.
     */
    private val childRects = HashMap<View?, Rect>()
    var maxLines = Int.MAX_VALUE

    val maps: HashMap<View?, Rect>
        get() = childRects

    var adapter: BaseDataAdapter<*, *>? = null
        set(value) {
            field =value
            // On any data change the stored rects are dropped and a new measure rebuilds the
            // children from the adapter.
            field?.registerDataSetObserver(object : DataSetObserver() {
                override fun onChanged() {
                    maps.clear()
                    requestLayout()
                }
            })
        }

    init {
        // Styleable index 0 gives the horizontal spacing, 1 gives maxLines and 2 gives the
        // vertical spacing. Dimensions are truncated to whole pixels.
        val typedArray = context.obtainStyledAttributes(attrs, ResourceIds.KTViewFlowLayout)
        maxLines = typedArray.getInt(1, maxLines)
        horizontalSpacing = typedArray.getDimension(0, 0f).toInt()
        verticalSpacing = typedArray.getDimension(2, 0f).toInt()
        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // lineWidth is the right edge that items may reach, so the usable row width is lineWidth -
        // paddingStart. Example: width 300 with 10 px padding on each side gives lineWidth 290 and
        // a usable width of 280.
        val lineWidth = widthSize - paddingRight
        var startLeft = paddingStart
        var startTop = paddingTop
        val adapterCount = adapter!!.count
        var lineHeight = 0
        var rows = 1
        var tagCount = 0
        for (i in 0 until adapterCount) {
            val child =
                adapter!!.getView(i, getChildAt(i), this)
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            // An item wider than a whole row is measured again at exactly the row width, so a
            // single item never overflows a row.
            if (child.measuredWidth > lineWidth - paddingStart) {
                child.measure(
                    MeasureSpec.makeMeasureSpec(lineWidth - paddingStart, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                )
            }

            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            // Wrap to a new line when the child does not fit, stopping at maxLines.
            if (startLeft != paddingStart && startLeft + childWidth > lineWidth) {
                if (rows >= maxLines)
                    break
                startLeft = paddingStart
                startTop = startTop + lineHeight + verticalSpacing
                rows++
                lineHeight = childHeight
            }
            lineHeight = max(lineHeight, childHeight)

            val childRect =
                Rect(startLeft, startTop, min(startLeft + childWidth, lineWidth), startTop + childHeight)
            maps[child] = childRect
            // Spacing is added after every item, so in a single row the final startLeft includes
            // one trailing gap.
            startLeft += childWidth + horizontalSpacing
            tagCount++
            if (child.parent == null) {
                addView(child)
            }
        }
        // Drop the children that no longer fit.
        val viewCount = childCount
        // tagCount counts the items placed. Children past that count are removed from the end
        // together with their rects. Example: 8 children with 5 placed removes 3.
        while (tagCount < viewCount) {
            maps.remove(getChildAt(childCount - 1))
            removeViewAt(childCount - 1)
            tagCount++
        }
        val result: HashMap<String, Int> = HashMap()
        // A single row reports its content width. More than one row reports the full lineWidth.
        result[childWidthKey] = if (rows == 1) startLeft else lineWidth
        result[childHeightKey] = startTop + lineHeight + paddingBottom
        result[rowsKey] = rows
        // AT_MOST takes the parent's measured size instead of the content size, and it casts the
        // parent to View. Only UNSPECIFIED uses the computed content size.
        val resultWidth = when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize
            MeasureSpec.AT_MOST -> (parent as View).measuredWidth
            MeasureSpec.UNSPECIFIED -> result[childWidthKey] ?: 0
            else -> 0
        }
        val resultHeight = when (heightMode) {
            MeasureSpec.EXACTLY -> heightSize
            MeasureSpec.AT_MOST -> (parent as View).measuredHeight
            MeasureSpec.UNSPECIFIED -> result[childHeightKey] ?: 0
            else -> 0
        }
        setMeasuredDimension(resultWidth, resultHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (maps.containsKey(child)) {
                val rect = maps[child]!!
                child.layout(rect.left, rect.top, rect.right, rect.bottom)
            }
        }
    }
}
