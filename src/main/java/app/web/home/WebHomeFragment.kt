/*
 * Builds the web home screen. Three shortcuts load fixed sites into the hosting activity's web
 * video controller, and a flow layout lists recent entries through a RecentWebAdapter. The
 * KTViewDeleteAll bar sets the adapter's showDelete flag: unfolding the bar turns delete mode on.
 * Folding it back, by tapping the recent header or pressing back, turns delete mode off. Deleting
 * all clears the stored recently_list preference and refreshes the adapter.
 */
package app.web.home

import android.view.View
import app.lifecycle.AppContext
import com.quamevel.kutogroup.view.KTViewDeleteAll
import com.quamevel.kutogroup.view.KTViewFlowLayout
import app.ui.base.BaseFragment
import app.web.home.recent.RecentWebAdapter
import com.quamevel.vpn.R
import com.quamevel.vpn.web.KTActivityWebVideo

class WebHomeFragment: BaseFragment() {
    private val adapter by lazy { RecentWebAdapter() }
    /**
     * This is lazy, so the cast runs on the first shortcut tap. The host activity must be a
     * KTActivityWebVideo, or the cast throws.
     */
    private val web by lazy { (activity as KTActivityWebVideo).webVideoController() }
    /**
     * Each getter looks the view up again on every access through requireView. So these getters
     * work only while the fragment has a view.
     */
    private val ly_web_youtube get() = requireView().findViewById<View>(R.id.ly_web_youtube)
    private val ly_web_vimeo get() = requireView().findViewById<View>(R.id.ly_web_vimeo)
    private val ly_web_dailymotion get() = requireView().findViewById<View>(R.id.ly_web_dailymotion)
    private val ly_web_recently get() = requireView().findViewById<View>(R.id.ly_web_recently)
    private val dav_delete_all get() = requireView().findViewById<KTViewDeleteAll>(R.id.dav_delete_all)
    private val fl_web_recent get() = requireView().findViewById<KTViewFlowLayout>(R.id.fl_web_recent)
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
            // The bar folds only when its label has a width above zero and the bar is wider than
            // targetWidth. Otherwise the tap changes nothing.
            if(deleteAllView.labelWidth > 0) {
                if(deleteAllView.width > deleteAllView.targetWidth) {
                    deleteAllView.animateWidth()
                    adapter.showDelete = false
                }
            }
        }
        dav_delete_all.onUnFoldListener = {
            adapter.showDelete = true
        }
        // An empty string is stored instead of removing the key, and RecentViewHolder reads an
        // empty value as no entries.
        dav_delete_all.onDeleteListener = {
            dav_delete_all.animateWidth()
            AppContext.getPreferences().edit().putString("recently_list", "").apply()
            adapter.refresh(true)
        }
        fl_web_recent.adapter = adapter
    }

    override fun handleBackPressed(): Boolean {
        val deleteAllView = dav_delete_all
        // An unfolded delete-all bar is folded back and delete mode is left
        if(deleteAllView.labelWidth > 0) {
            if(deleteAllView.width > deleteAllView.targetWidth) {
                deleteAllView.animateWidth()
                adapter.showDelete = false
                // Returning true consumes the back press, so the screen stays open. When the bar
                // is not unfolded, the base class decides.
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
