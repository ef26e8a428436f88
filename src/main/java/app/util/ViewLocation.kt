package app.util

import android.view.View

/** The view's x on the screen. */
fun View.getScreenX(): Int = IntArray(2).also { getLocationOnScreen(it) }[0]

/** The view's y on the screen. */
fun View.getScreenY(): Int = IntArray(2).also { getLocationOnScreen(it) }[1]
