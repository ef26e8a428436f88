/*
 * Finds the ViewPager nearest to an indicator view, subscribes the indicator to its page changes
 * and returns it when the object is invoked. The search first scans the indicator's siblings
 * outward, alternating before and after it. It then climbs the ancestors, checking each one's
 * direct children in order.
 */
package app.indicator

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.quamevel.vpn.global.view.KTViewIndicator

class ViewPagerLinker(private val indicator: KTViewIndicator) : () -> ViewPager {

    override fun invoke(): ViewPager {
        // The !! throws NullPointerException when no pager exists anywhere along the searched
        // tree.
        val viewpager = findViewPager()!!
        viewpager.addOnPageChangeListener(indicator)
        return viewpager
    }

    private fun findViewPager(): ViewPager? {
        var parent = indicator as View
        if (parent.parent is View) {
            val grandParent = parent.parent as ViewGroup
            val index = indexOfChild(grandParent, parent)
            // Search outward from the indicator's siblings; start at 0 when it is not found
            var nextIndex = if (index >= 0) index + 1 else 0
            var prevIndex = if (index >= 0) index - 1 else 0
            // Example: with the indicator at index 2 of 5 siblings, the checks run on index 1, 3,
            // 0, then 4.
            while (nextIndex < grandParent.childCount || prevIndex >= 0) {
                if (prevIndex >= 0) {
                    val previous = grandParent.getChildAt(prevIndex)
                    if (previous is ViewPager) {
                        return previous
                    }
                    prevIndex--
                }
                if (nextIndex < grandParent.childCount) {
                    val next = grandParent.getChildAt(nextIndex)
                    if (next is ViewPager) {
                        return next
                    }
                    nextIndex++
                }
            }
            // This moves up to the siblings' group, so the climb below starts at that group's
            // parent and does not rescan the siblings.
            parent = parent.parent as View
        }
        while (parent.parent is View) {
            parent = parent.parent as View
            val group = parent as ViewGroup
            val count = group.childCount
            for (i in 0 until count) {
                val child = group.getChildAt(i)
                if (child is ViewPager) {
                    return child
                }
            }
        }
        return null
    }

    private fun indexOfChild(parent: ViewGroup, child: View): Int {
        for (i in 0 until parent.childCount) {
            if (parent.getChildAt(i) == child) {
                return i
            }
        }
        return -1
    }
}
