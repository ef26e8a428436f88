package app.list.animation;

import com.quamevel.kutogroup.view.list.KTViewRecycler;

import androidx.recyclerview.widget.ItemTouchHelper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RecyclerLazyInitializer extends Lambda implements Function0 {
    public final KTViewRecycler recycler;

    /**
     * Each call builds a new ItemTouchHelper around a fresh SelectableDragCallback; nothing is
     * cached here.
     */
    @Override
    public Object invoke() {
        return new ItemTouchHelper(new SelectableDragCallback(this));
    }

    public RecyclerLazyInitializer(KTViewRecycler recyclerView) {
        super(0);
        this.recycler = recyclerView;
    }
}
