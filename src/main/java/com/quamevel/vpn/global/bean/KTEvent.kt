package com.quamevel.vpn.global.bean

import androidx.annotation.Keep

/**
 * Keep stops the shrinker renaming these snake_case field names.
 */
@Keep
data class KTEvent(
    val user_id: Int,         // user_id: 用户ID
    val sku: String,          // sku: 产品SKU
    val amount: Int,          // amount: 交易金额
    val type: String          // type: 交易类型
)
