/*
 * Records that the push with pushId was notified at notifiedTime.
 */
package com.quamevel.kutogroup.bean

import androidx.annotation.Keep

@Keep
data class KTPushNotified(
    val _id: Int,
    val pushId: Int,
    val notifiedTime: Long,
)
