/*
 * Supplies the lazy initializer for the activity's promoCode. It loads the account from the shared
 * cache, or else from the stored JSON, and encodes the account id with TokenGenerator into the
 * invite string.
 */
package com.quamevel.vpn.user

import app.json.FileLogger
import app.json.JsonConverter as JsonHelper
import model.UserInfo
import settings.Settings2.INSTANCE as Preferences
import app.guard.UserAccountManager as KTUserCenter
import app.guard.TokenGenerator

val InviteCodeSupplier = object : Function0<String> {
    override fun invoke(): String {
        val encoder = TokenGenerator(999, 0, 2)
        if (KTUserCenter.cachedUserInfo == null) {
            val encoded = Preferences.userInfo
            KTUserCenter.cachedUserInfo = try {
                // An empty or unparsable stored value leaves the cache null, and the non-null
                // assertion on the return line then throws, so a stored account is required here.
                if (encoded.length == 0) null else JsonHelper.fromJson(encoded, UserInfo::class.java)
            } catch (e: Exception) {
                FileLogger.logException(e)
                null
            }
        }
        return encoder.encode(KTUserCenter.cachedUserInfo!!.id)
    }
}
