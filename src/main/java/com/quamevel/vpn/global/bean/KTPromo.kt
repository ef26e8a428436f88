/*
 * Carries a deduction coupon: its id, discount, amount, expiry time kept as text, and SKU.
 */
package com.quamevel.vpn.global.bean

import androidx.annotation.Keep

@Keep
data class KTPromo(
    val id: Int,                  // id: 抵扣券ID
    val discount: Int,
    val amount: Int,
    val expire_time: String,            // 过期时间
    val sku: String,
)
