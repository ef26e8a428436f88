/*
 * Runs the web video browser. A fragment from ControllerFactory, cast to WebVideoController, is
 * the page. ClickHandler receives codes 0 to 6 for the seven top buttons, and the TV button shows
 * or hides the list of found videos. The list's adapter loads straight from the controller's
 * videos, and onEvent refreshes it on every event, also retitling when the page changes. The
 * address bar loads what is typed and hands its place back to the title row, and Back goes to the
 * page first.
 */
package com.quamevel.vpn.web

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.TextView
import app.json.FileLogger
import app.ui.list.adapter.BaseRecyclerAdapter
import app.web.home.VideoTagLogger
import app.web.home.VideoViewHolder
import app.web.home.WebVideoController
import com.quamevel.api.widget.eventbus.KTEventInfo
import com.quamevel.kutogroup.activity.KTActivityBase
import com.quamevel.kutogroup.view.KTViewInput
import com.quamevel.kutogroup.view.list.KTViewRecycler
import com.quamevel.vpn.R
import com.quamevel.vpn.global.bean.KTVideo

/**
 * The web video browser, opened by the main screen's TV button with no extras: the address bar,
 * the page (WebVideoController), the buttons that drive it (ClickHandler) and, under the TV
 * button, the videos the page plays; a tapped video is cast to a TV.
 */
class KTActivityWebVideo : KTActivityBase() {
    /**
     * The controller is built once, on first use; the fragment container, the adapter's loader and
     * every handler reach this same instance through webVideoController().
     */
    private val controller by lazy(ControllerFactory)
    private val videoAdapter = object : BaseRecyclerAdapter<VideoViewHolder, KTVideo>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
            return VideoViewHolder(LayoutInflater.from(this@KTActivityWebVideo).inflate(R.layout.list_item_video, parent, false))
        }

        override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
            val video = items!![position]
            // Logging happens on each bind, so a video is logged again whenever its row is
            // redrawn, not once when it is found.
            FileLogger.logInfoMessage(VideoTagLogger(video).invoke() as String)
            holder.titleView.text = video.realTitle
            // The size treats len as a byte count and formats it with the device's locale and
            // units.
            holder.sizeView.text = Formatter.formatFileSize(this@KTActivityWebVideo, video.len)
        }

        // The controller's own list, so each found video shows at the next refresh.
        override fun createLoader(): () -> ArrayList<KTVideo> = { webVideoController().videos }
    }

    fun webVideoController(): WebVideoController {
        return controller as WebVideoController
    }

    override fun getLayoutId(): Int = R.layout.activity_web_video

    override fun getLogTag(): String = "KTActivityWebVideo"

    override fun initView(view: View) {
        // This adds the lazy controller as the page fragment; it must be added before the page is
        // used, since loadUrl and the title all go to it.
        supportFragmentManager.beginTransaction().add(R.id.fl_fragment_container, webVideoController()).commit()
        findViewById<View>(R.id.tv_web_close).setOnClickListener(ClickHandler(0, this))
        findViewById<View>(R.id.tv_web_back).setOnClickListener(ClickHandler(1, this))
        findViewById<View>(R.id.tv_web_forward).setOnClickListener(ClickHandler(2, this))
        findViewById<View>(R.id.tv_web_reload).setOnClickListener(ClickHandler(3, this))
        findViewById<View>(R.id.tv_web_home).setOnClickListener(ClickHandler(4, this))
        findViewById<View>(R.id.ly_web_title).setOnClickListener(ClickHandler(5, this))
        findViewById<View>(R.id.tv_web_videos).setOnClickListener(ClickHandler(6, this))
        findViewById<View>(R.id.fl_web_tv).setOnClickListener {
            val list = findViewById<View>(R.id.ly_web_videos)
            // GONE rather than INVISIBLE, so the hidden list takes no space under the TV button.
            list.visibility = if (list.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        videoAdapter.emptyViewId = R.id.tv_web_no_video
        findViewById<KTViewRecycler>(R.id.vr_web_videos).adapter = videoAdapter
        val input = findViewById<KTViewInput>(R.id.vi_web_input_url)
        input.onFocusChangeListener = SoftInputFocusListener
        // Any editor action loads the text, because all three listener arguments are ignored.
        // guessUrl turns bare host text into an http URL, and returning true consumes the action.
        input.setOnEditorActionListener { _, _, _ ->
            webVideoController().loadUrl(URLUtil.guessUrl(input.text.toString()))
            findViewById<View>(R.id.ly_web_input).visibility = View.GONE
            findViewById<View>(R.id.ly_web_title).visibility = View.VISIBLE
            true
        }
    }

    // 10002: the page changed; 10004: a video was found.
    override fun onEvent(info: KTEventInfo) {
        if (info.code == 10002) {
            val wc = webVideoController()
            // On the home page the title is the fixed address string; elsewhere it is the page's
            // title, or its URL when the title is null.
            findViewById<TextView>(R.id.tv_web_title).text = if (wc.isHomePage()) getString(R.string.str_web_address) else wc.currentTitle ?: wc.currentUrl
        }
        // The video list is refreshed for every event code, not only 10002 and 10004.
        videoAdapter.refresh(false)
    }

    override fun onBackPressed() {
        // When handleBackPressed returns true the page has gone back itself; false lets the
        // activity close as usual.
        if (!webVideoController().handleBackPressed()) {
            super.onBackPressed()
        }
    }
}
