/*
 * Account data for a user: id, email, VIP expiry, devices, points and creation time.
 */
package com.quamevel.vpn.global.bean

import androidx.annotation.Keep

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Keep
data class KTUser(
    val id: Int,
    val email: String,
    val vip_expire_time: String,
    val country: String,
    val device1: String,
    val device2: String,
    val device3: String,
    val point: Int,
    val promo_count: Int,
    val create_at: String,
) {
    /**
     * Parses any text in the "yyyy-MM-dd HH:mm" pattern, using the device's default time zone, and
     * returns epoch milliseconds; non-matching text throws ParseException.
     */
    fun getUnix(time: String): Long {
        val dateParser = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        val date: Date = dateParser.parse(time)
        return date.time
    }
}
