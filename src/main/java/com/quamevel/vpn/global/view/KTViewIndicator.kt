/*
 * Draws a bar along the bottom edge of a row of TextView tabs and moves it as a ViewPager scrolls.
 * onPageScrolled turns page position plus fraction into a pixel offset and redraws, while
 * onPageSelected stores the page and activates the matching child. onDraw centres a bar of
 * itemWidth times widthScale in the first slot, shifted by that offset.
 */
package com.quamevel.vpn.global.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.quamevel.vpn.R

import app.device.ResourceUtils
import app.indicator.IndicatorPreDrawListener
import app.indicator.ViewPagerLinker

import unnamed.IndicatorCountFunction

class KTViewIndicator(
    context: Context?,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs, 0), ViewPager.OnPageChangeListener {
    val pager: ViewPager by lazy(ViewPagerLinker(this))
    val count: Int by lazy(IndicatorCountFunction(0, this))
    val itemWidth: Int by lazy(IndicatorCountFunction(1, this))

    var widthScale = 0.25f
    var indicatorHeight: Float = ResourceUtils.getDimension(R.dimen.dp_2)
    var indicatorWidth: Int = 0
    var indicatorOffset: Int = 0
    var position = 0
    var rect = Rect()
    var paint = Paint().apply { color = ResourceUtils.getColor(R.color.color_text_default) }

    init {
        val attrArray = context!!.obtainStyledAttributes(attrs, R.styleable.KTViewIndicator)
        widthScale = attrArray.getFloat(R.styleable.KTViewIndicator_widthScale, widthScale)
        attrArray.recycle()

        // A LinearLayout skips onDraw by default, so without this the bar would never appear.
        setWillNotDraw(false)
        viewTreeObserver.addOnPreDrawListener(IndicatorPreDrawListener(this))
    }

    override fun onDraw(canvas: Canvas) {
        if (position != 0 && indicatorOffset == 0) {
            // Runs only while no scroll has set an offset yet; e.g. width 400, count 4, position 1
            // gives 100 left to right, or 300 right to left.
            indicatorOffset = width * (if (layoutDirection == LAYOUT_DIRECTION_LTR) position else count - position) / count
        }
        // Fixed on first draw; e.g. itemWidth 100 at scale 0.25 gives 25.
        if (indicatorWidth == 0) indicatorWidth = (itemWidth * widthScale).toInt()

        // With those numbers and offset 100, left is 37 + 100 = 137.
        rect.left = (itemWidth - indicatorWidth) / 2 + indicatorOffset
        rect.top = (height - indicatorHeight).toInt()
        rect.right = rect.left + indicatorWidth
        rect.bottom = (rect.top + indicatorHeight).toInt()
        canvas.drawRect(rect, paint)
    }

    override fun onPageScrollStateChanged(state: Int) = Unit

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Position 1 at fraction 0.5 with width 400 and count 4 gives 150.
        indicatorOffset = ((position + positionOffset) * width / count).toInt()
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        this.position = position

        // activate only the selected tab
        for (index in 0 until childCount) {
            // Every child must be a TextView or this cast throws.
            val tabView = getChildAt(index) as TextView
            tabView.isActivated = position == index
        }
    }
}
