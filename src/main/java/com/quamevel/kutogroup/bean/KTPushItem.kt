/*
 * Push entry with a title, link, icon, optional expiry and an hour range; toString shows only the
 * title and url.
 */
package com.quamevel.kutogroup.bean

import androidx.annotation.Keep

@Keep
data class KTPushItem(
    val title: String,
    val url: String,
    val icon: String,
    val dateExpire: String?,
    val hourMin: Int,
    val hourMax: Int,
) {

    /**
     * Recomputed on every access from all six fields; a null dateExpire contributes 0.
     */
    val id: Int get() {
        return (title.hashCode() * 31 + icon.hashCode()) * 31 + url.hashCode() +
                (dateExpire?.hashCode() ?: 0) + hourMax + hourMin
    }

    override fun toString(): String {
        return "title=$title\nurl=$url"
    }
}
