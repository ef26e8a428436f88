package com.quamevel.vpn.user

import app.json.FileLogger
import app.core.common.util.JsonHelper
import model.UserInfo
import app.core.vpn.global.prefs.Preferences
import app.core.vpn.global.user.KTUserCenter
import app.core.vpn.global.user.PromoCodeEncoder

val InviteCodeSupplier = object : Function0<String> {
    override fun invoke(): String {
        val encoder = PromoCodeEncoder(999)
        if (KTUserCenter.cachedUser == null) {
            val encoded = Preferences.userJson
            KTUserCenter.cachedUser = try {
                if (encoded.length == 0) null else JsonHelper.fromJson(encoded, UserInfo::class.java)
            } catch (e: Exception) {
                FileLogger.log(e)
                null
            }
        }
        return encoder.encode(KTUserCenter.cachedUser!!.id)
    }
}
