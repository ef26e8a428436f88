/*
 * Describes one ad unit by its type, priority and unit id.
 */
package com.quamevel.ktad

import androidx.annotation.Keep

@Keep
data class KTAdConfig(
    val adType: Int,
    val adPriority: Int,
    val adUnitId: String,
)
