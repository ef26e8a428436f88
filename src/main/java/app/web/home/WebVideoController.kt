package app.web.home

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import app.event.bus.EventBus
import app.lifecycle.AppContext
import app.ui.base.BaseFragment
import app.web.home.recent.RecentListLoader
import com.quamevel.api.widget.eventbus.KTEventInfo
import com.quamevel.vpn.R
import com.quamevel.vpn.global.bean.KTVideo
import com.quamevel.vpn.web.HomeFragmentFactory

/**
 * The web video browser's page: a web view that finds the videos a page plays (the raw video
 * script reports them, VideoCollector names them), covered by WebHomeFragment on the home page.
 * Each page it opens joins the recent list; 10002 is posted whenever the current page changes.
 */
class WebVideoController : BaseFragment() {
    // YouTube plays its audio apart from the video: the audio stream goes with each video to the TV.
    @JvmField var youtubeTag: String? = null
    @JvmField val videos = ArrayList<KTVideo>()
    var currentUrl = HOME
    var currentTitle: String? = null
    // Only a page that has finished loading is reloaded in place.
    var isReloadable = false
    private val viewCache = HashMap<Int, View>()
    private var customView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_web_video
    }

    override fun getPageName(): String {
        return "KTFragmentWebVideo"
    }

    override fun initViews(view: View) {
        val web = view.findViewById<WebView>(R.id.wv_web)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.addJavascriptInterface(this, "videoCollector")
        web.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                currentUrl = url
                currentTitle = null
                isReloadable = false
                videos.clear()
                youtubeTag = null
                EventBus.INSTANCE.postEvent(10002)
            }

            override fun onPageFinished(view: WebView, url: String) {
                isReloadable = true
                view.evaluateJavascript(RawVideoReader.invoke(), null)
                if (!isHomePage()) {
                    @Suppress("UNCHECKED_CAST")
                    val list = RecentListLoader.instance.invoke() as ArrayList<String>
                    list.remove(url)
                    list.add(0, url)
                    AppContext.getPreferences().edit().putString("recently_list", list.joinToString("\n")).apply()
                }
            }

            override fun onLoadResource(view: WebView, url: String) {
                if (KTVideo(url).isYouTubeVideo) {
                    if (url.contains("mime=audio")) youtubeTag = url else addVideo(url)
                }
            }
        }
        web.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                currentTitle = title
                EventBus.INSTANCE.postEvent(10002)
            }

            // A video played full screen covers the window, the system bars hidden until it ends.
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                val window = requireActivity().window
                customView = view
                (window.decorView as ViewGroup).addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or 4098
                window.decorView.setOnSystemUiVisibilityChangeListener(ImmersiveModeListener(window, 4098))
            }

            override fun onHideCustomView() {
                val window = requireActivity().window
                window.decorView.setOnSystemUiVisibilityChangeListener(null)
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and 4098.inv()
                (window.decorView as ViewGroup).removeView(customView)
                customView = null
            }
        }
        web.loadUrl(currentUrl)
    }

    /** Called by the page's script (on the web view's own thread) with a video's source. */
    @JavascriptInterface
    fun addVideo(url: String) {
        AppContext.getExecutor().execute(VideoCollector(url, this))
    }

    fun onEvent(info: KTEventInfo) {
        if (info.code == 10002) {
            val home = childFragmentManager.findFragmentById(R.id.fl_web_home)
            findCachedView(R.id.wv_web).visibility = if (isHomePage()) View.INVISIBLE else View.VISIBLE
            if (isHomePage() && home == null) {
                childFragmentManager.beginTransaction().add(R.id.fl_web_home, HomeFragmentFactory() as Fragment).commitNowAllowingStateLoss()
            } else if (!isHomePage() && home != null) {
                childFragmentManager.beginTransaction().remove(home).commitNowAllowingStateLoss()
            }
        }
    }

    fun findCachedView(id: Int): View {
        return viewCache.getOrPut(id) { requireView().findViewById(id) }
    }

    override fun onViewDestroyed() {
        viewCache.clear()
    }

    fun loadUrl(url: String) {
        (findCachedView(R.id.wv_web) as WebView).loadUrl(url)
    }

    fun isHomePage(): Boolean {
        return currentUrl == HOME
    }

    /** The home page's delete-all bar folds first; then the page before this one opens. */
    override fun handleBackPressed(): Boolean {
        if (super.handleBackPressed()) {
            return true
        }
        val web = findCachedView(R.id.wv_web) as WebView
        if (!web.canGoBack()) {
            return false
        }
        web.goBack()
        web.copyBackForwardList().currentItem?.let {
            currentUrl = it.url
            currentTitle = it.title
        }
        EventBus.INSTANCE.postEvent(10002)
        return true
    }

    companion object {
        const val HOME = "file:///android_asset/home.html"
    }
}
