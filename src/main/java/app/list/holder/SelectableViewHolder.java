package app.list.holder;

public class SelectableViewHolder extends RecyclerItemHolder {
    /**
     * Passes no item view and adds nothing beyond RecyclerItemHolder.
     */
    protected SelectableViewHolder() {
        super(null);
    }
}
