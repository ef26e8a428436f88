package com.quamevel.core.view

import android.view.ViewGroup

object Layouts {
    /** Enables or disables the group and every view inside it. */
    fun setEnabled(group: ViewGroup, enabled: Boolean) {
        group.isEnabled = enabled
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is ViewGroup) setEnabled(child, enabled) else child.isEnabled = enabled
        }
    }
}
