/*
 * Describes a video by its URL, title, length and optional extra text. URLs whose host ends in
 * ".googlevideo.com" get special handling: their identity and display title come from the numeric
 * itag value rather than from the full URL or the stored title. realTitle, equals and hashCode all
 * rely on the isYouTubeVideo host check and on getYouTubeTag.
 */
package com.quamevel.vpn.global.bean

import androidx.annotation.Keep
import java.net.URL

@Keep
data class KTVideo (
    var url: String = "",
    var title: String = "",
    var len: Long = 0L,
    var extra:String ?= null
) {

    /**
     * Parses url with java.net.URL on every read, and any parse failure, such as an empty string
     * or one with no scheme, yields false. A bare "googlevideo.com" host does not match because
     * the leading dot is required.
     */
    val isYouTubeVideo: Boolean
        get() {
            return try {
                val url = URL(this.url)
                url.host.endsWith(".googlevideo.com")
            } catch (e: Exception) {
                false
            }
        }

    val realTitle: String
        get() {
            if (isYouTubeVideo) {
                // For a URL containing "&itag=137&" the tag is "137" and the table gives "1080p".
                // An unknown tag, or a URL with no itag, falls through to the stored title.
                val itag = getYouTubeTag(url)
                itag?.let {
                    itagTable[itag]?.let { itag->
                        return itag
                    }
                }
            }
            return title
        }

    fun getYouTubeTag(u: String): String? {
        var ret:String ? = null
        // Matches the first "itag=" followed by one or more digits anywhere in the string, not
        // only in the query, and strips the prefix to leave just the digits.
        val regex = "itag=\\d+".toRegex()
        val matchResult = regex.find(u)
        if(matchResult?.value != null && matchResult!!.value.length > 0) {
            ret = matchResult.value.replace("itag=", "")
        }
        return ret
    }

    /**
     * Only url is compared, so title, len and extra are ignored. This object's host alone decides
     * whether tags or full URLs are compared. Two googlevideo URLs with the same itag but
     * different other parameters are equal, and two with no itag are equal because null equals
     * null.
     */
    override fun equals(other: Any?): Boolean {
        if(other !is KTVideo) {
            return false
        }

        var thisUrl:String ? = null
        var otherUrl:String ? = null
        if (isYouTubeVideo) {
            thisUrl = getYouTubeTag(this.url)
            otherUrl = getYouTubeTag(other.url)
        } else {
            thisUrl = this.url
            otherUrl = other.url
        }
        if(thisUrl == otherUrl) {
            return true
        }
        return false
    }

    // Hashes the same part of the url that equals compares.
    override fun hashCode(): Int {
        // A missing tag hashes as null, which gives 0. Because url is a var, changing it changes
        // the hash, so an instance must not be mutated while it is held in a hash set or used as a
        // map key.
        return (if (isYouTubeVideo) getYouTubeTag(url) else url).hashCode()
    }

    companion object {
        /**
         * Maps itag strings to resolution labels, and only realTitle reads it. Several tags share
         * the same label.
         */
        private val itagTable = mapOf(
            "402" to "4320p",
            "401" to "2160p",
            "400" to "1440p",
            "399" to "1080p",
            "398" to "720p",
            "397" to "480p",
            "396" to "360p",
            "395" to "240p",
            "394" to "144p",

            "337" to "2160p",
            "336" to "1440p",
            "335" to "1080p",
            "334" to "720p",
            "333" to "480p",
            "332" to "360p",
            "331" to "240p",
            "330" to "144p",


            "272" to "4320p",
            "315" to "2160p",
            "308" to "1440p",
            "303" to "1080p",
            "302" to "720p",
            "313" to "2160p",
            "271" to "1440p",
            "248" to "1080p",
            "247" to "720p",
            "244" to "480p",
            "243" to "360p",
            "242" to "240p",
            "278" to "144p",

            "299" to "1080p",
            "298" to "720p",

            "138" to "4320p",
            "266" to "2160p",
            "264" to "1440p",
            "137" to "1080p",
            "136" to "720p",
            "135" to "480p",
            "134" to "360p",
            "133" to "240p",
            "160" to "144p",
        )
    }
}
