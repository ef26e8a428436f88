/*
 * Opens a developer page in the Play Store app with an ACTION_VIEW intent limited to that app's
 * package. Any exception, such as a missing store app or a non-Activity context, is ignored.
 */
package app.ui.dragpopup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View

object StoreLinkClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        try {
            (v?.context as Activity).run {
                Intent(Intent.ACTION_VIEW)
                        .apply {
                            data = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")
                            `package` = "com.android.vending"
                        }.let { startActivity(it) }
            }
        } catch (e: Exception) {
        }
    }
}
