/*
 * Holds one nullable ad unit string per ad placement: home banner and native, foreground-return
 * and node-switch interstitials, high-price interstitial, and the lucky-draw slots.
 */
package com.quamevel.vpn.global.bean

import androidx.annotation.Keep

@Keep
data class KTAdConfig(
    val homeBanner: String?,  // HOME界面的BANNER
    val homeNative: String?,  // HOME界面的Native
    val resumeFull: String?,  // 回到前台插页
    val switchFull: String?,  // 切换节点插页
    val highEcpm: String?,  // 高价插页
    val luckyDraw: String?,
    val luckyDrawNative: String?,
    val luckyDrawVideo: String?,
)
