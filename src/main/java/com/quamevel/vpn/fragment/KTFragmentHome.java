/*
 * Lists the free provider's servers in a DragGridView and keeps the list current through bus
 * events. initViews binds the adapter and hides the booster tips panel. onEvent refreshes the
 * adapter when the config is refreshed, the connection changes or a server is selected. Views are
 * looked up through an id cache that is cleared when the view is destroyed, so views from an old
 * layout are not reused.
 */
package com.quamevel.vpn.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Keep;

import com.quamevel.api.widget.eventbus.KTEventInfo;
import com.quamevel.vpn.R;

import app.ui.base.BaseFragment;
import app.list.animation.DragGridView;
import app.main.feature.adapter.ServerListAdapter;
import net.selrelix.ApiEndpoints.EventCodes;
import app.guard.ProfileManager;

import java.util.HashMap;

public final class KTFragmentHome extends BaseFragment {

    public HashMap _$_findViewCache;

    /**
     * Built once per fragment instance, so it outlives view recreation and is attached again to
     * each new list in initViews.
     */
    public final ServerListAdapter adapter = new ServerListAdapter(ProfileManager.freeProvider);

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initViews(View view) {
        DragGridView listView = (DragGridView) _$_findCachedViewById(R.id.vl_list);
        listView.setAdapter(adapter);
        LinearLayout lyBoosterTips = (LinearLayout) _$_findCachedViewById(R.id.ly_booster_tips);
        // The tips panel is always hidden here, unlike the UDP and VIP fragments, which show it
        // until it is dismissed.
        lyBoosterTips.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public String getPageName() {
        return "KTFragmentHome";
    }

    @Override
    public void onViewDestroyed() {
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Keep
    public void onEvent(KTEventInfo info) {
        int code = info.getCode();
        if (code == EventCodes.configRefreshed || code == EventCodes.connectionChanged || code == EventCodes.serverSelected) {
            // The adapter reports whether its server list changed, and that flag is passed back
            // into refresh.
            adapter.refresh(adapter.hasServerListChanged());
        }
    }

    // Finds a view under the fragment's root and caches it by id
    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap<>();
        }
        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            View root = getView();
            // Before the view exists or after it is destroyed, null is returned and nothing is
            // cached.
            if (root == null) {
                return null;
            }
            // A miss that findViewById cannot resolve stores null, so the next call for that id
            // searches again.
            view = root.findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }
}
