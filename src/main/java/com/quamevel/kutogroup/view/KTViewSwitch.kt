/*
 * A custom-drawn toggle: a capsule-shaped track and a round thumb whose position and colors follow
 * the offset value, from 0 to 1. Setting checked animates offset over 300 ms toward offsetForState
 * and calls checkStateListener when the animation ends. Every offset change triggers a redraw. In
 * right-to-left locales the positions for on and off are swapped, and the color blend uses 1 -
 * offset, so the colors still follow the checked state instead of the side. Clicks go to
 * SwitchToggleListener, and the size is fixed from two dimension resources.
 */
package com.quamevel.kutogroup.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import app.device.ResourceUtils
import app.ui.anim.AnimationEndListener
import app.ui.dragpopup.SwitchToggleListener
import com.quamevel.vpn.R
import java.util.Locale

class KTViewSwitch @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {
    var checkStateListener: ((KTViewSwitch, Boolean) -> Unit)? = null
    var checked = false
        set(value) {
            if (field != value) {
                field = value
                // The field is already updated at this point. If the thumb already sits at the
                // target, for example after applyChecked(…, true), the setter returns without an
                // animation or a listener call.
                if (offset == offsetForState(value)) return
                // Android's cancel also delivers onAnimationEnd, so the cancelled run reports the
                // already updated checked value. The new run starts from the current offset.
                if (anim?.isRunning == true) anim?.cancel()
                anim = ValueAnimator.ofFloat(offset, offsetForState(checked)).apply {
                    duration = 300
                    addUpdateListener {
                        offset = it.animatedValue as Float
                    }
                    addListener(object : AnimationEndListener() {
                        override fun onAnimationEnd(animation: Animator?) {
                            checkStateListener?.invoke(this@KTViewSwitch, this@KTViewSwitch.checked)
                        }
                    })
                    start()
                }
            }
        }

    // Thumb position: 0 at the left edge, 1 at the right edge.
    var offset = 0f
        set(value) {
            // Invalidating on every write lets each animation frame repaint.
            field = value
            invalidate()
        }
    var anim: ValueAnimator? = null
    private val circleOffColor = ResourceUtils.getColor(R.color.color_switch_circle_off)
    private val circleOnColor = ResourceUtils.getColor(R.color.color_switch_circle_on)
    private val bgOffColor = ResourceUtils.getColor(R.color.color_switch_bg_off)
    private val bgOnColor = ResourceUtils.getColor(R.color.color_switch_bg_on)

    private val circlePaint = Paint().apply {
        isAntiAlias = true
    }
    private val bgPaint = Paint().apply {
        isAntiAlias = true
    }

    init {
        setOnClickListener(SwitchToggleListener(this))
    }

    // Blends the off and on track colors by the current offset.
    private fun getBgPaint(): Paint {
        return  bgPaint.apply {
            // The track line is stroked as thick as the view is tall, and the end circles in
            // onDraw round off its ends.
            this.strokeWidth = height.toFloat()
            val rOff = Color.red(bgOffColor)
            val gOff = Color.green(bgOffColor)
            val bOff = Color.blue(bgOffColor)
            val rOn = Color.red(bgOnColor)
            val gOn = Color.green(bgOnColor)
            val bOn = Color.blue(bgOnColor)
            // In RTL, checked means offset 0, so the value is flipped to keep checked blending
            // toward bgOnColor. Example: an LTR offset of 0.25 with a red channel of 200 off and 0
            // on gives 150.
            val offset =
                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                    1 - offset
                } else {
                    offset
                }
            val r = rOff * (1 - offset) + rOn * offset
            val g = gOff * (1 - offset) + gOn * offset
            val b = bOff * (1 - offset) + bOn * offset
            // Alpha is always 255, so any alpha in the color resources is ignored.
            color = Color.argb(255, r.toInt(), g.toInt(), b.toInt())
        }
    }

    // Blends the off and on thumb colors by the current offset.
    private fun getCirclePaint(): Paint {
        return  circlePaint.apply {
            val rOff = Color.red(circleOffColor)
            val gOff = Color.green(circleOffColor)
            val bOff = Color.blue(circleOffColor)
            val rOn = Color.red(circleOnColor)
            val gOn = Color.green(circleOnColor)
            val bOn = Color.blue(circleOnColor)
            val offset =
                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                    1 - offset
                } else {
                    offset
                }
            val r = rOff * (1 - offset) + rOn * offset
            val g = gOff * (1 - offset) + gOn * offset
            val b = bOff * (1 - offset) + bOn * offset
            color = Color.argb(255, r.toInt(), g.toInt(), b.toInt())
        }
    }

    /**
     * In LTR, checked is 1 (thumb at the right) and unchecked is 0. RTL swaps the two.
     */
    fun offsetForState(state: Boolean): Float {
        val rtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
        val result = if (state) {
            if (rtl) 0f else 1f
        } else {
            if (rtl) 1f else 0f
        }
        return result
    }

    fun applyChecked(checked: Boolean, immediately: Boolean) {
        // When immediately is true, the offset jumps to the target first, so the checked setter
        // finds the thumb in place and skips both the animation and checkStateListener. When it is
        // false, a real state change animates over 300 ms and notifies at the end.
        if (immediately) {
            offset = offsetForState(checked)
        }
        this.checked = checked
    }

    /**
     * The thumb center runs from height/2 to width - height/2, the centers of the two end circles.
     * Example: with width 64 and height 32, offset 0 gives 16, offset 0.5 gives 32 and offset 1
     * gives 48. Halves use integer division.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawLine(
            (height / 2).toFloat(),
            (height / 2).toFloat(),
            (width - height / 2).toFloat(),
            (height / 2).toFloat(),
            getBgPaint())
        canvas?.drawCircle(
            (height / 2).toFloat(),
            (height / 2).toFloat(),
            (height / 2).toFloat(),
            getBgPaint())
        canvas?.drawCircle(
            (width - height / 2).toFloat(),
            (height / 2).toFloat(),
            (height / 2).toFloat(),
            getBgPaint())
        // The thumb has the same radius as the end circles, so at either end it fully covers one
        // of them.
        canvas?.drawCircle(
            (height / 2) + ((width - height) * offset),
            (height / 2).toFloat(),
            (height / 2).toFloat(),
            getCirclePaint())
    }

    /**
     * The measure specs are ignored. The size is always the dp_32 by dp_16 dimension values,
     * truncated to Int.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = ResourceUtils.getDimension(R.dimen.dp_32).toInt()
        val height = ResourceUtils.getDimension(R.dimen.dp_16).toInt()
        setMeasuredDimension(width, height)
    }

    companion object {
        private const val zeroFlag: Int = 0
    }
}
