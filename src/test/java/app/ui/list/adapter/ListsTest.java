package app.ui.list.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.list.animation.DragGridView;
import app.list.holder.BaseViewHolder;
import app.list.holder.RecyclerItemHolder;

import com.quamevel.kutogroup.view.list.KTViewRecycler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import kotlin.jvm.functions.Function0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final TextView emptyView = new TextView(activity);
    { emptyView.setId(View.generateViewId()); }
    private List<String> next = List.of("auto", "tokyo", "paris");
    private int loads;
    private final CountDownLatch loadGate = new CountDownLatch(1);

    private class Servers extends BaseDataAdapter<BaseViewHolder, String> {
        public BaseViewHolder createView(ViewGroup parent, int type) {
            return new BaseViewHolder(new TextView(parent.getContext()));
        }

        public Function0<ArrayList<String>> createLoader() {
            return () -> {
                loads++;
                try { loadGate.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
                return new ArrayList<>(next);
            };
        }

        public void bindView(BaseViewHolder holder, int position) {
            ((TextView) holder.getItemView()).setText(getItem(position));
        }
    }

    private void show(View list) {
        LinearLayout root = new LinearLayout(activity);
        root.addView(emptyView);
        root.addView(list, new LinearLayout.LayoutParams(-1, 600));
        activity.setContentView(root);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void serverGridLoadsOnceHidesTheDraggedSlotAndReloads() throws Exception {
        Servers adapter = new Servers();
        DragGridView grid = new DragGridView(activity, null);
        grid.setEmptyViewID(emptyView.getId());
        show(grid);
        grid.setAdapter(adapter);
        ShadowLooper.idleMainLooper();
        adapter.refresh(true);
        loadGate.countDown();
        await(() -> adapter.getItems() != null && !adapter.isLoading());
        assertEquals(1, loads);
        assertEquals(3, grid.getChildCount());
        assertEquals("tokyo", ((TextView) grid.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, emptyView.getVisibility());

        adapter.selectedPosition = 1;
        adapter.refresh(false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, grid.getChildAt(1).getVisibility());

        next = List.of();
        adapter.refresh(true);
        await(() -> !adapter.isLoading());
        assertEquals(-1, adapter.selectedPosition);
        assertEquals(0, adapter.getCount());
        assertEquals(View.VISIBLE, emptyView.getVisibility());
    }

    @Test
    public void recyclerListLoadsOnAttachAndItsRowsFindTheirItems() throws Exception {
        BaseRecyclerAdapter<RecyclerItemHolder, String> adapter = new BaseRecyclerAdapter<RecyclerItemHolder, String>() {
            public RecyclerItemHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerItemHolder(new TextView(parent.getContext()));
            }

            public void onBindViewHolder(RecyclerItemHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }

            public Function0<ArrayList<String>> createLoader() {
                return () -> new ArrayList<>(next);
            }
        };
        adapter.setEmptyViewId(emptyView.getId());
        KTViewRecycler list = new KTViewRecycler(activity, null);
        show(list);
        list.setAdapter(adapter);
        await(() -> adapter.getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals(View.GONE, emptyView.getVisibility());
        RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(2));
        assertEquals("paris", ((RecyclerItemHolder) row).getItem());
    }
}
