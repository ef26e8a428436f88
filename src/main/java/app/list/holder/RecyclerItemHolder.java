/*
 * A view holder that finds its owning KTViewRecycler and BaseRecyclerAdapter so it can return the
 * item it shows. The recycler is filled in by reflection on the first lookup and reused
 * afterwards. getItem reads the adapter's items list at the holder's adapter position.
 */
package app.list.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.list.adapter.BaseRecyclerAdapter;

import com.quamevel.kutogroup.view.list.KTViewRecycler;

import java.lang.reflect.Field;
import java.util.ArrayList;

import m.v.c.j_2;

public class RecyclerItemHolder extends RecyclerView.ViewHolder {
    /**
     * Stays null, so the reflective scan repeats, until a lookup finds a non-null RecyclerView.
     */
    public KTViewRecycler recycler;

    public BaseRecyclerAdapter<?, ?> getRecyclerAdapter() {
        try {
            RecyclerView.Adapter adapter;
            lookup: {
                KTViewRecycler recyclerView = this.recycler;
                if (recyclerView == null) {
                    // the owning RecyclerView is only reachable through the holder's private field
                    Field[] fields = RecyclerView.ViewHolder.class.getDeclaredFields();
                    int count = fields.length;

                    // Takes the first declared field whose type is exactly RecyclerView; a field
                    // typed as a subclass would not match.
                    for(int index = 0; index < count; ++index) {
                        Field field = fields[index];
                        j_2.b(field, "f");
                        if (j_2.a(field.getType(), androidx.recyclerview.widget.RecyclerView.class)) {
                            field.setAccessible(true);
                            Object value = field.get(this);
                            View view;
                            if (value != null) {
                                view = (View)value;
                            } else {
                                view = null;
                            }

                            // Throws ClassCastException if the owner is not a KTViewRecycler. Like
                            // reflection errors, it leaves through sneakyThrow.
                            this.recycler = (KTViewRecycler)view;
                            break;
                        }
                    }
                }

                recyclerView = this.recycler;
                if (recyclerView != null) {
                    adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        break lookup;
                    }
                }

                adapter = null;
            }

            if (adapter != null) {
                // Unchecked cast: an adapter of any other type throws ClassCastException here.
                return (BaseRecyclerAdapter)adapter;
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns null when there is no adapter or its items list is null. Call it only while the
     * holder is bound: an unbound holder has adapter position -1, and items.get then throws.
     */
    public Object getItem() {
        BaseRecyclerAdapter<?, ?> adapter = this.getRecyclerAdapter();
        if (adapter != null) {
            ArrayList<?> items = adapter.items;
            if (items != null) {
                this.getRecyclerAdapter();
                return items.get(this.getAdapterPosition());
            }
        }

        return null;
    }

    public RecyclerItemHolder(View view) {
        super(view);
        j_2.f(view, "view");
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
