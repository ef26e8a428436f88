package app.list.animation;

import com.quamevel.kutogroup.view.list.KTViewRecycler;

import i.t.b.f;

import m.v.c.k_2;

public final class RecyclerLazyInitializer extends k_2 implements m.v.b.a {
    public final KTViewRecycler recycler;

    /**
     * Each call builds a new f around a fresh SelectableDragCallback; nothing is cached here.
     */
    @Override
    public Object invoke() {
        return new f(new SelectableDragCallback(this));
    }

    public RecyclerLazyInitializer(KTViewRecycler recyclerView) {
        super(0);
        this.recycler = recyclerView;
    }
}
