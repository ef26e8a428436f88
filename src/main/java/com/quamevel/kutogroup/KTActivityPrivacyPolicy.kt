package com.quamevel.kutogroup

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

/**
 * The privacy policy page, opened from the side menu with no extras: the app's own page
 * (assets/privacy.html) in a web view.
 */
class KTActivityPrivacyPolicy : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(WebView(this).apply { loadUrl("file:///android_asset/privacy.html") })
    }
}
