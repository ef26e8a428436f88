/*
 * Holds a winning lucky number and, optionally, the user info tied to it.
 */
package com.quamevel.vpn.global.bean

import androidx.annotation.Keep
import model.UserInfo

@Keep
data class KTGift(
    val lucky_no: Int,                  // lucky_no: 中奖号码ID
    val user: UserInfo ?= null
)
