/*
 * Passes a view click to its Activity's back press; the view's context must be an Activity.
 */
package app.ui.dragpopup

import android.app.Activity
import android.view.View

object BackPressClickListener : (View) -> Unit {

    override fun invoke(view: View) {
        (view.context as Activity).onBackPressed()
    }

}
