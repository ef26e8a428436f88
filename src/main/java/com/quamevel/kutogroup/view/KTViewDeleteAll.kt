/*
 * A horizontal row, inflated from R.layout.view_delete_all, that shows an icon and a label and can
 * grow or shrink its own width with an animation. Construction inflates the row, optionally tints
 * the icon and label from a styled attribute, and hands clicks to DeleteAllClickListener with this
 * view. animateWidth reads targetWidth when it is called, so targetWidth has to be set first.
 */
package com.quamevel.kutogroup.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.device.ResourceUtils
import app.push.ResourceIds
import app.ui.dragpopup.DeleteAllClickListener
import com.quamevel.vpn.R

class KTViewDeleteAll @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    var onDeleteListener: (() -> Unit)? = null
    var labelWidth: Int = 0

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.view_delete_all, this, true)
        val typedArray = context.obtainStyledAttributes(attrs, ResourceIds.KTViewDeleteAll)
        // Only attributes actually set in XML are visited, and getResourceId yields 0 for values
        // that are not resource references, so those are skipped by the check below.
        for (i in 0 until typedArray.indexCount) {
            val attr = typedArray.getIndex(i)
            val colorId = typedArray.getResourceId(attr, 0)
            if (colorId > 0) {
                when (attr) {
                    // Tints both the icon and the label with the given color.
                    0 -> {
                        val color = ResourceUtils.getColor(colorId)
                        findViewById<ImageView>(R.id.iv_delete_all_icon).also {
                            it.drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                        }
                        findViewById<TextView>(R.id.tv_delete_all).also {
                            it.setTextColor(color)
                        }
                    }
                }
            }
        }
        // The TypedArray goes back to the pool here and must not be read afterwards.
        typedArray.recycle()
        setOnClickListener(DeleteAllClickListener(this))
    }

    var targetWidth = 0
    var onUnFoldListener: (() -> Unit)? = null

    var widthAnimator: ValueAnimator? = null

    // Animates the view's width from its current width to targetWidth.
    fun animateWidth() {
        // Stopping the running animator keeps two animators from writing layoutParams at once, and
        // the new run starts from wherever the old one left the width.
        if (widthAnimator?.isRunning == true) {
            widthAnimator?.cancel()
            widthAnimator = null
        }
        // width is the laid-out width, so before the first layout it is 0. Example: width 120 and
        // targetWidth 40 shrink the view from 120 to 40 over 200 ms.
        val startWidth = width
        val endWidth = targetWidth
        @Suppress("RECEIVER_NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
        widthAnimator = ValueAnimator.ofInt(startWidth, endWidth).apply {
            duration = 200
            addUpdateListener {
                // Assigning layoutParams back is what requests a new layout. Only changing the
                // field would not resize the view. layoutParams must be non-null, so the view
                // needs a parent.
                layoutParams.apply {
                    width = it.animatedValue as Int
                    this@KTViewDeleteAll.layoutParams = this
                }
            }
            start()
        }
    }
}
