package app.list.holder;

import android.view.View;

public class SelectableViewHolder extends RecyclerItemHolder {
    /**
     * Passes the item view on and adds nothing beyond RecyclerItemHolder.
     */
    protected SelectableViewHolder(View view) {
        super(view);
    }
}
