package com.quamevel.vpn

import app.config.ConfigManager

object FaqLoader : (() -> LinkedHashMap<String, String>){
    override fun invoke(): LinkedHashMap<String, String> {
        val keyValue = LinkedHashMap<String, String>()
        try {
            // Each line of the "faq" value is "title:body"; a malformed line ends parsing.
            val value = ConfigManager.fetchValue("faq", false)
            val split = value.split("\n")
            split.forEach {
                val kv = it.split(":")
                // Text after a second colon is dropped; a repeated title replaces its body but
                // keeps its first position.
                keyValue[kv[0]] = kv[1]
            }
        } catch (e: Exception) {
        }
        return keyValue
    }
}
