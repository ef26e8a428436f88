/*
 * Turns clicks on a guide page into navigation: the info action asks the hosting guide activity
 * for the page after the owner's index, and the close action finishes that activity.
 */
package app.guide

import android.view.View
import android.widget.ImageView
import com.quamevel.vpn.R
import com.quamevel.vpn.guide.KTActivityGuide

class GuideClickListener(
    private val action: Int,
    private val owner: Any
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            ACTION_CLICK_INFO -> {
                owner as GuideFirstFragment
                val activity = owner.activity
                // Taps advance only while the tap hint is visible, so taps made before the hint
                // appears, or on pages without it, do nothing.
                if (owner.requireView()
                        .findViewById<ImageView>(R.id.iv_guide_click).visibility == View.VISIBLE
                )
                    (activity as KTActivityGuide).showGuideFragment(owner.index + 1)

            }
            ACTION_CLOSE_GUIDE -> {
                owner as GuideFirstFragment
                val activity = owner.activity
                activity?.finish()
            }
        }

    }


    companion object {
        const val ACTION_CLICK_INFO = 0
        const val ACTION_CLOSE_GUIDE = 1
    }
}
