/*
 * Adapter for the recent-sites list. RecentListLoader supplies the items, createView inflates
 * flow_item_recently into a RecentViewHolder, and bindView sets each row's text from the list at
 * its position. One shared showDelete flag sets the visibility of each row's delete view, and
 * setShowDelete calls refresh(false) after changing it.
 */
package app.web.home.recent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.list.adapter.BaseDataAdapter;
import app.list.holder.BaseViewHolder;

import com.quamevel.vpn.R;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import m.v.c.j_2;

public final class RecentWebAdapter extends BaseDataAdapter {

    /**
     * Read by bindView on every bind; its default of false keeps the delete views hidden.
     */
    private boolean showDelete;

    public RecentWebAdapter() {
        super();
    }

    @Override
    public void bindView(BaseViewHolder holder, int position) {
        RecentViewHolder viewHolder = (RecentViewHolder) holder;
        j_2.f(viewHolder, "holder");

        View item = viewHolder.getDeleteView();
        j_2.b(item, "holder.v_web_recent_delete");
        item.setVisibility(this.showDelete ? View.VISIBLE : View.GONE);
        TextView item2 = viewHolder.getTitleView();
        j_2.b(item2, "holder.tv_web_recent_item");
        ArrayList<String> items = getItems();
        // bindView requires the items to be loaded; a null list ends in a thrown exception.
        if (items == null) {
            j_2.k();
            throw null;
        }
        // The text comes from the adapter's list at this position, not from the holder's item.
        item2.setText(items.get(position));
    }

    @Override
    public BaseViewHolder createView(ViewGroup parent, int viewType) {
        View itemView;
        // A null parent ends in a thrown exception instead of an inflated view.
        if (parent == null) {
            j_2.k();
            throw null;
        }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layoutId = R.layout.flow_item_recently;
        itemView = inflater.inflate(layoutId, parent, false);
        j_2.b(itemView, "LayoutInflater.from(pare\u2026_recently, parent, false)");

        return new RecentViewHolder(itemView);
    }

    @Override
    public Function0<ArrayList<String>> createLoader() {
        return RecentListLoader.instance;
    }

    /**
     * refresh(false) is called even when the value does not change.
     */
    public final void setShowDelete(boolean show) {
        this.showDelete = show;
        refresh(false);
    }

    public final boolean getShowDelete() {
        return this.showDelete;
    }

}
