/*
 * Handles clicks on the user-center info rows by an action code. Codes 0 to 2, which are set while
 * logged out, open login. Code 3 refreshes the account, 4 copies the invite code to the clipboard,
 * and 5 opens the points screen. Code 6 opens the promo picker, whose result comes back under
 * request code 2, and any other code throws.
 */
package com.quamevel.vpn.user

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.quamevel.vpn.R
import app.lifecycle.AppContext
import app.device.ResourceUtils as ResourceHelper

class InfoClickListener(
        val action: Int,
        val target: Any
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0, 1, 2 -> {
                (this.target as KTActivityUserCenter).startActivity(Intent(this.target, KTActivityLogin::class.java))
            }
            3 -> (this.target as KTActivityUserCenter).refreshUserInfoView()
            4 -> {
                val center = this.target as KTActivityUserCenter
                (center.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                        .setPrimaryClip(ClipData.newPlainText("Promo", center.promoCode))
                // Confirms the copy; promoCode is computed once per activity instance and reused
                // on later copies.
                Toast.makeText(AppContext.context, ResourceHelper.getString(R.string.str_user_center_invite_copy), Toast.LENGTH_SHORT).show()
            }
            5 -> (this.target as KTActivityUserCenter).startActivity(Intent(this.target, KTActivityPoint::class.java))
            6 -> (this.target as KTActivityUserCenter).startActivityForResult(Intent(this.target, KTActivityPromo::class.java), 2)
            else -> throw NullPointerException()
        }
    }

}
