/*
 * Lists the KCP provider's servers using the same fragment_home layout and the same view cache as
 * the home fragment. Unlike home, the booster tips panel stays visible until its button is
 * pressed. The dismissal is kept in Settings2, so the panel stays hidden on later views. onEvent
 * refreshes the adapter on config refresh, connection change or server selection.
 */
package com.quamevel.vpn.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Keep;

import com.quamevel.api.widget.eventbus.KTEventInfo;
import com.quamevel.vpn.R;

import app.ui.base.BaseFragment;
import app.list.animation.DragGridView;
import app.main.feature.adapter.ServerListAdapter;
import net.selrelix.ApiEndpoints.EventCodes;
import app.guard.ProfileManager;
import settings.Settings2;

import java.util.HashMap;

public final class KTFragmentUdp extends BaseFragment {

    public HashMap _$_findViewCache;

    /**
     * Bound to ProfileManager.kcpProvider; KTFragmentHome and KTFragmentVip use the free and VIP
     * providers.
     */
    public final ServerListAdapter adapter = new ServerListAdapter(ProfileManager.kcpProvider);

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initViews(View view) {
        DragGridView listView = (DragGridView) _$_findCachedViewById(R.id.vl_list);
        listView.setAdapter(adapter);
        Settings2 settings = Settings2.INSTANCE;
        // A true isBoosterShowTips means the tips were already dismissed, so the panel is hidden
        // and no click handler is set.
        if (settings.isBoosterShowTips()) {
            LinearLayout lyBoosterTips = (LinearLayout) _$_findCachedViewById(R.id.ly_booster_tips);
            lyBoosterTips.setVisibility(View.GONE);
        } else {
            FrameLayout flBoosterTipsBtn = (FrameLayout) _$_findCachedViewById(R.id.fl_booster_tips_btn);
            flBoosterTipsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the cache because the click may come long after initViews; if
                    // the view has been destroyed, the lookup returns null.
                    LinearLayout lyBoosterTips = (LinearLayout) _$_findCachedViewById(R.id.ly_booster_tips);
                    lyBoosterTips.setVisibility(View.GONE);
                    Settings2 settings = Settings2.INSTANCE;
                    // Setting the flag to true makes later initViews calls take the hidden branch
                    // above.
                    settings.setBoosterShowTips(true);
                }
            });
        }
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
    public void onViewDestroyed() {
        // Clears the same cache as onDestroyView, so either callback drops views from the old
        // layout.
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public String getPageName() {
        return "KTFragmentUdp";
    }


    @Keep
    public void onEvent(KTEventInfo info) {
        int code = info.getCode();
        if (code == EventCodes.configRefreshed || code == EventCodes.connectionChanged || code == EventCodes.serverSelected) {
            // Same three event codes as the other server fragments; any other code leaves the list
            // untouched.
            adapter.refresh(adapter.hasServerListChanged());
        }
    }

    // Finds a view under the fragment's root and caches it by id
    public View _$_findCachedViewById(int id) {
        // Example: a lookup of fl_booster_tips_btn misses at first, is found under the root and
        // stored; a later call for that id returns the stored view.
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap<>();
        }
        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }
}
