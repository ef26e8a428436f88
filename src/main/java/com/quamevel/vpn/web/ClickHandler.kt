/*
 * Maps an integer code to one click action on a web video activity: close it, go back, go forward,
 * reload, load the bundled home page, open URL input, or pass the click on. Each branch casts
 * owner to KTActivityWebVideo and works through its webVideoController(), which holds currentUrl,
 * currentTitle and views cached by id. Any code outside 0 to 6 throws.
 */
package com.quamevel.vpn.web

import app.event.bus.EventBus
import com.quamevel.vpn.R

/**
 * Click handler for the web video screen; [kind] selects the action
 * performed on [owner], a [KTActivityWebVideo].
 */
        class ClickHandler(private val kind: Int, private val owner: Any) : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                when (kind) {
                    0 -> (owner as KTActivityWebVideo).finish()
                    1 -> (owner as KTActivityWebVideo).webVideoController().handleBackPressed()
                    // Goes forward, then copies the current history entry's URL and title into the
                    // controller; they stay unchanged if the list or item is null.
                    2 -> {                     val wc = (owner as KTActivityWebVideo).webVideoController()
                 val wv = wc.findCachedView(R.id.wv_web) as android.webkit.WebView
                 wv.goForward()
                 val list = wv.copyBackForwardList()
                 if (list != null) {
                  val item = list.currentItem
                  if (item != null) {
                   wc.currentUrl = item.url
                   wc.currentTitle = item.title
                  }
                 }
                 // Event 10002 is posted even when no history entry was read.
                 EventBus.INSTANCE.postEvent(10002)
                 }
                    3 -> {                     val wc = (owner as KTActivityWebVideo).webVideoController()
                 // A reloadable page reloads in place; otherwise loading stops and the controller
                 // loads its stored currentUrl.
                 if (wc.isReloadable) {
                  (wc.findCachedView(R.id.wv_web) as android.webkit.WebView).reload()
                 } else {
                  (wc.findCachedView(R.id.wv_web) as android.webkit.WebView).stopLoading()
                  wc.loadUrl(wc.currentUrl)
                 }
                 }
                    4 -> (owner as KTActivityWebVideo).webVideoController().loadUrl("file:///android_asset/home.html")

                    5 -> {
                 (owner as KTActivityWebVideo).findViewById<android.widget.LinearLayout>(R.id.ly_web_input).setVisibility(android.view.View.VISIBLE)
                 (owner as KTActivityWebVideo).findViewById<android.widget.LinearLayout>(R.id.ly_web_title).setVisibility(android.view.View.GONE)
                 // Off the home page the field shows the current URL with the cursor at its end,
                 // offset 20 for a 20-character URL; on the home page it is cleared.
                 if (! (owner as KTActivityWebVideo).webVideoController().isHomePage()) {
                  (owner as KTActivityWebVideo).findViewById<com.quamevel.kutogroup.view.KTViewInput>(R.id.vi_web_input_url).setText((owner as KTActivityWebVideo).webVideoController().currentUrl)
                  (owner as KTActivityWebVideo).findViewById<com.quamevel.kutogroup.view.KTViewInput>(R.id.vi_web_input_url).setSelection((owner as KTActivityWebVideo).webVideoController().currentUrl.length)
                 } else {
                  (owner as KTActivityWebVideo).findViewById<com.quamevel.kutogroup.view.KTViewInput>(R.id.vi_web_input_url).setText("")
                 }
                 (owner as KTActivityWebVideo).findViewById<com.quamevel.kutogroup.view.KTViewInput>(R.id.vi_web_input_url).requestFocus()
                 }
                    // Runs the click listener of fl_web_tv.
                    6 -> (owner as KTActivityWebVideo).findViewById<android.widget.FrameLayout>(R.id.fl_web_tv).performClick()
                    else -> throw NullPointerException()
                }
            }
        }
