package app.web.home

import android.view.View
import app.lifecycle.AppContext
import app.ui.base.BaseFragment
import app.web.home.recent.RecentWebAdapter
import com.quamevel.vpn.R
import com.quamevel.vpn.web.KTActivityWebVideo
import kotlinx.android.synthetic.main.fragment_web_home.*

class WebHomeFragment: BaseFragment() {
    private val adapter by lazy { RecentWebAdapter() }
    // Resolved on first use, so the host activity must be a KTActivityWebVideo by then or the cast
    // throws.
    private val web by lazy { (activity as KTActivityWebVideo).getWebFragment() }
    override fun getLayoutId(): Int {
        return R.layout.fragment_web_home
    }

    override fun getPageName(): String {
        return "KTFragmentWebHome"
    }

    override fun initViews(view: View) {
        ly_web_youtube.setOnClickListener {
            web.loadUrl("https://m.youtube.com")
        }
        ly_web_vimeo.setOnClickListener {
            web.loadUrl("https://vimeo.com")
        }
        ly_web_dailymotion.setOnClickListener {
            web.loadUrl("https://dailymotion.com")
        }
        ly_web_recently.setOnClickListener {
            val deleteAllView = dav_delete_all
            // Tapping the recent header folds the bar and leaves delete mode, but only while the
            // bar is unfolded.
            if(deleteAllView.colorIndex > 0) {
                if(deleteAllView.width > deleteAllView.targetWidth) {
                    deleteAllView.animateWidth()
                    adapter.showDelete = false
                }
            }
        }
        // Once unfolded, taps on recent entries delete them instead of opening them.
        dav_delete_all.setOnUnFoldListener {
            adapter.showDelete = true
        }
        dav_delete_all.setOnDeleteListener {
            dav_delete_all.animateWidth()
            // An empty string reads back as no entries, because the reader only splits non-empty
            // values.
            AppContext.getPreferences().edit().putString("recently_list", "").apply()
            adapter.refresh(true)
        }
        fl_web_recent.setAdapter(adapter)
    }

    override fun handleBackPressed(): Boolean {
        val deleteAllView = dav_delete_all
        // An unfolded delete-all bar is folded back and delete mode is left
        if(deleteAllView.colorIndex > 0) {
            if(deleteAllView.width > deleteAllView.targetWidth) {
                deleteAllView.animateWidth()
                adapter.showDelete = false
                return true
            }
        }
        return super.handleBackPressed()
    }
    override fun onResume() {
        super.onResume()
        fl_web_recent.requestLayout()
    }
}
