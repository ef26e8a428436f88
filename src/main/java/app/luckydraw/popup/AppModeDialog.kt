/*
 * Shows a full-window list of apps from PackageScanner.getInternetAppList() where the user can
 * turn a switch on or off for each app and then save the choice. The on/off state lives in
 * checkStates, keyed by index into apps. It is seeded from PackageScanner.isAllowed, written by
 * each switch's listener and read back whenever a row is bound. A search box filters rows by a
 * case-insensitive label match, and getView maps each visible position back to an apps index.
 * Saving joins the checked package names into Settings2 and activates the profile, while show and
 * dismiss slide the main layout in and out, guarded by the animating flag.
 */
package app.luckydraw.popup

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import app.guard.PackageScanner
import app.guard.ProfileManager
import app.info.AppInfo
import app.ui.anim.AnimationListenerAdapter
import com.quamevel.kutogroup.view.KTViewInput
import com.quamevel.kutogroup.view.KTViewNavigation
import com.quamevel.kutogroup.view.KTViewSwitch
import com.quamevel.vpn.KTActivityMain
import com.quamevel.vpn.R
import settings.Settings2

/**
 * The popup covers the whole window.
 */
class AppModeDialog(private val activity: Activity) : PopupWindow(View.inflate(activity, R.layout.dialog_app_mode, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {

    /**
     * True while a slide animation runs; show and dismiss return early while it is set, so
     * repeated taps cannot start overlapping animations.
     */
    private var animating: Boolean = false
    private val apps: List<AppInfo> = PackageScanner.getInternetAppList()
    /**
     * Keys are indices into apps, not visible list positions. A missing key counts as unchecked,
     * and a key may hold false after the user turns a switch off.
     */
    private val checkStates: MutableMap<Int, Boolean> = HashMap<Int, Boolean>()
    /**
     * The switch's tag holds its apps index, set in getView, so a recycled row still writes the
     * state of the app it currently shows.
     */
    private val checkStateListener: (KTViewSwitch, Boolean) -> Unit = { viewSwitch, isChecked ->
        checkStates[viewSwitch.tag as Int] = isChecked
    }
    // Tapping an app's name toggles the switch stored in the name view's tag
    private val listItemClick: View.OnClickListener = View.OnClickListener { 
        val viewSwitch = it.tag as KTViewSwitch
        viewSwitch.performClick()
    }
    private val mainLayout: LinearLayout = contentView.findViewById<LinearLayout>(R.id.ly_main)
    private val listView: ListView = contentView.findViewById<ListView>(R.id.lv_list)
    private val navigationBar: KTViewNavigation = contentView.findViewById<KTViewNavigation>(R.id.nb_navigation_bar)
    private val searchInput: KTViewInput = contentView.findViewById<KTViewInput>(R.id.vi_app_search)

    init {
        isFocusable = true
        setBackgroundDrawable(ColorDrawable())

        navigationBar.setLeftClickListener { dismiss() }
        navigationBar.setRightClickListener{
            // Keeps only entries that are true; for example, states {0:true, 2:false, 5:true} save
            // the packages of apps 0 and 5.
            val checkedApps: MutableMap<Int, Boolean> = LinkedHashMap()
            for (entry in checkStates.entries) {
                if (entry.value) checkedApps[entry.key] = entry.value
            }

            val packagePath = ArrayList<String>(checkedApps.size)
            for (entry in checkedApps.entries) {
                val appInfo = apps[entry.key]
                packagePath.add(appInfo.packageName)
            }

            // Saves an empty string when nothing is checked; otherwise the names are separated by
            // newlines, as in "a\nb".
            Settings2.INSTANCE.setProxyApps(if (packagePath.isNotEmpty()) packagePath.joinToString("\n") else "")
            ProfileManager.activateProfile(KTActivityMain.connectionState.canStop)
            dismiss()
        }

        // Apps that isAllowed accepts start switched on; every other app has no entry and shows as
        // off.
        apps.indices.forEach { index ->
            val appInfo = apps[index]
            if (PackageScanner.isAllowed(appInfo)) {
                checkStates[index] = true
            }
        }

        // A colorless drawable with zero height removes the visible divider between rows.
        listView.divider = ColorDrawable()
        listView.dividerHeight = 0
        listView.setSelector(android.R.color.transparent)
        listView.adapter = object : BaseAdapter() {

            // This count must agree with the position mapping in getView, because both apply the
            // same case-insensitive contains test to the current search text.
            override fun getCount(): Int =
                if (searchInput.text.toString().isEmpty()) apps.size else apps.count { it.appLabel.contains(searchInput.text.toString(), true) }

            override fun getItem(position: Int): Any = position

            override fun getItemId(position: Int): Long = position.toLong()

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val mode: AppModeHolder
                val itemView: View
                var target = position

                // While filtering, map the visible position to the index in the full app list
                if (searchInput.text.length > 0) {
                    // Counts matching apps until the count reaches position. With labels [Mail,
                    // Chat, Maps], search "ma" and position 1, the loop skips Chat and sets target
                    // to 2, which is Maps.
                    var index = 0
                    for (i in apps.indices) {
                        val appInfo = apps[i]
                        if (appInfo.appLabel.contains(searchInput.text.toString(), true)) {
                            if (index == position) {
                                target = i
                                break
                            }
                            index++
                        }
                    }
                }

                val appInfo = apps[target]
                // Rows are recycled, and the holder stored in the row's tag saves repeating
                // findViewById.
                if (convertView == null) {
                    itemView = View.inflate(parent!!.context, R.layout.list_item_app_mode, null)
                    mode = AppModeHolder(itemView)
                    itemView.tag = mode
                } else {
                    itemView = convertView
                    mode = convertView.tag as AppModeHolder
                }

                mode.iconView.setImageDrawable(appInfo.appInfo.loadIcon(appInfo.pm))
                mode.nameView.text = appInfo.appLabel
                // Stores the switch on the name view so that listItemClick can toggle it.
                mode.nameView.tag = mode.modeSwitch
                mode.nameView.setOnClickListener(listItemClick)

                // Detach the listener so restoring the state does not write back into checkStates
                mode.modeSwitch.checkStateListener = null
                val modeValue = checkStates[target] ?: false
                // Offset and checked both come from the stored value, so a recycled row does not
                // keep the switch position of the app it showed before.
                mode.modeSwitch.offset = mode.modeSwitch.offsetForState(modeValue)
                mode.modeSwitch.checked = modeValue
                // This must be the apps index, because checkStateListener reads the tag as the
                // key.
                mode.modeSwitch.tag = target
                mode.modeSwitch.checkStateListener = checkStateListener
                return itemView
            }
        }

        searchInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
            }

            // Any change to the text makes the list call getCount and getView again, which filters
            // it anew.
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
                (listView.adapter as BaseAdapter).notifyDataSetChanged()
            }
        })
    }

    public fun show() {
        if (animating) return
        // Returns without showing anything if the activity has no window.
        val decorView = (if (activity.getWindow() != null) activity.getWindow().decorView.rootView as ViewGroup else null) ?: return
        // Posting puts showAtLocation and the slide-in on the decor view's message queue instead
        // of running them at once.
        decorView.post {
            showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0)
            animating = true
            val animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right)
            animation.setAnimationListener(object : AnimationListenerAdapter() {

                override fun onAnimationEnd(animation: Animation?) {
                    animating = false
                }
            })
            mainLayout.startAnimation(animation)
        }
    }

    override public fun dismiss() {
        // Also ignores a dismiss that comes while the slide-in is still running.
        if (animating) return
        animating = true
        val animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right)
        animation.setAnimationListener(object : AnimationListenerAdapter() {

            override fun onAnimationEnd(animation: Animation?) {
                animating = false
                // The popup really closes only once the slide-out has finished; calling the
                // superclass directly avoids re-entering this override.
                super@AppModeDialog.dismiss()
            }
        })
        mainLayout.startAnimation(animation)
    }

    /**
     * Caches the three child views of one row.
     */
    class AppModeHolder(val rootView: View) {
        val iconView: ImageView = rootView.findViewById<ImageView>(R.id.iv_app_icon)
        val nameView: TextView = rootView.findViewById<TextView>(R.id.tv_app_name)
        val modeSwitch: KTViewSwitch = rootView.findViewById<KTViewSwitch>(R.id.vs_app_mode)
    }
}
