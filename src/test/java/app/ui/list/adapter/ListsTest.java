/*
 * Robolectric tests of the list adapters and views: a BaseDataAdapter behind a DragGridView, and a
 * BaseRecyclerAdapter and a SelectableRecyclerAdapter behind KTViewRecycler. They also cover
 * drags, both by touches on DragGridView and through SelectableDragCallback, and how
 * SelectableItemLayout sizes its container. Each list is placed under a LinearLayout with a shared
 * empty view, given its adapter, and then await idles the main looper until the loader's results
 * are bound. The Servers loader blocks on loadGate until a test counts it down and returns a copy
 * of next, so a test controls both when a load finishes and what it returns.
 */
package app.ui.list.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.list.animation.DragGridView;
import app.list.animation.RecyclerLazyInitializer;
import app.list.animation.SelectableDragCallback;
import app.list.holder.BaseViewHolder;
import app.list.holder.RecyclerItemHolder;
import app.list.holder.SelectableViewHolder;
import app.ui.dragpopup.SelectableItemLayout;

import com.quamevel.kutogroup.view.list.KTViewRecycler;
import com.quamevel.vpn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kotlin.jvm.functions.Function0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own activity, empty view
     * and gate.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final TextView emptyView = new TextView(activity);
    { emptyView.setId(View.generateViewId()); }
    /**
     * What the next load returns; a test replaces it before a refresh to change the result.
     */
    private List<String> next = List.of("auto", "tokyo", "paris");
    /**
     * Counts loader runs, so a test can check that a refresh loaded exactly once.
     */
    private int loads;
    /**
     * Starts closed, so a loader blocks until the test counts it down. After that it stays open
     * for every later load.
     */
    private final CountDownLatch loadGate = new CountDownLatch(1);

    /**
     * Grid adapter over String items whose loader is gated by loadGate; each cell is a plain
     * TextView showing its item.
     */
    private class Servers extends BaseDataAdapter<BaseViewHolder, String> {
        public BaseViewHolder createView(ViewGroup parent, int type) {
            return new BaseViewHolder(new TextView(parent.getContext()));
        }

        public Function0<ArrayList<String>> createLoader() {
            return () -> {
                loads++;
                // The test counts the gate down only after refresh returns, so this wait runs off
                // the main thread and keeps the adapter loading until then.
                try { loadGate.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
                // A fresh ArrayList each time gives the adapter a mutable copy, which the drag
                // test reorders.
                return new ArrayList<>(next);
            };
        }

        public void bindView(BaseViewHolder holder, int position) {
            ((TextView) holder.getItemView()).setText(getItem(position));
        }
    }

    /**
     * The empty view comes first, then the list at full width and 600 px high so its rows get laid
     * out.
     */
    private void show(View list) {
        LinearLayout root = new LinearLayout(activity);
        root.addView(emptyView);
        root.addView(list, new LinearLayout.LayoutParams(-1, 600));
        activity.setContentView(root);
    }

    /**
     * Polls up to 100 times, 20 ms apart (about 2 seconds), idling the main looper each time so
     * results posted from the loader are delivered. It does not fail on timeout and leaves that to
     * the assertions after it.
     */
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
        // Starts a load, which waits at loadGate until the next line opens it.
        adapter.refresh(true);
        loadGate.countDown();
        await(() -> adapter.getItems() != null && !adapter.isLoading());
        assertEquals(1, loads);
        assertEquals(3, grid.getChildCount());
        assertEquals("tokyo", ((TextView) grid.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, emptyView.getVisibility());

        // With selectedPosition 1, refresh(false) redraws the current items, and tokyo's slot is
        // drawn INVISIBLE as the dragged slot.
        adapter.selectedPosition = 1;
        adapter.refresh(false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, grid.getChildAt(1).getVisibility());

        // An empty result resets the selection to -1, leaves no items and shows the empty view.
        // The gate is already open, so this load does not wait.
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
        // No refresh is called: attaching the adapter starts the load, and this loader does not
        // block.
        list.setAdapter(adapter);
        await(() -> adapter.getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals(View.GONE, emptyView.getVisibility());
        RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(2));
        // The holder at row 2 finds its own item, paris.
        assertEquals("paris", ((RecyclerItemHolder) row).getItem());
    }

    /**
     * Places the event at the cell's centre in the coordinates of the grid's parent, adding the
     * grid's offset to the cell's, because the event is dispatched to that parent.
     */
    private static MotionEvent touch(int action, View cell) {
        View grid = (View) cell.getParent();
        return MotionEvent.obtain(0, 0, action, grid.getLeft() + cell.getLeft() + cell.getWidth() / 2f,
                grid.getTop() + cell.getTop() + cell.getHeight() / 2f, 0);
    }

    @Test
    public void aPlainCellOfADragGridIsDraggedOntoAnother() throws Exception {
        Servers adapter = new Servers();
        DragGridView grid = new DragGridView(activity, null);
        // Dragging must be turned on, and three columns put all three cells in one row.
        grid.setCanDrag(true);
        grid.setNumColumns(3);
        show(grid);
        grid.setAdapter(adapter);
        adapter.refresh(true);
        loadGate.countDown();
        await(() -> grid.getChildCount() == 3);
        View root = (View) grid.getParent();
        // A press on cell 0 followed by a move onto cell 2 enters DRAG and moves auto to the end,
        // so auto, tokyo, paris becomes tokyo, paris, auto.
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, grid.getChildAt(0)));
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, grid.getChildAt(2)));
        assertEquals(DragGridView.DragState.DRAG, grid.getDragState());
        assertEquals(List.of("tokyo", "paris", "auto"), adapter.getItems());
    }

    /**
     * Holder for SelectableItemLayout rows; it adds nothing to SelectableViewHolder.
     */
    private static class Row extends SelectableViewHolder {
        Row(View view) { super(view); }
    }

    @Test
    public void selectableRowsKeepTheirItemsAndChecksWhenDraggedAcrossAGridRow() throws Exception {
        next = List.of("a", "b", "c", "d", "e", "f");
        SelectableRecyclerAdapter<Row, String> adapter = new SelectableRecyclerAdapter<Row, String>() {
            public Row onCreateViewHolder(ViewGroup parent, int type) {
                return new Row(new SelectableItemLayout(parent.getContext()));
            }

            public void onBindViewHolder(Row holder, int position) {
            }

            public Function0<ArrayList<String>> createLoader() {
                return () -> new ArrayList<>(next);
            }
        };
        KTViewRecycler list = new KTViewRecycler(activity, null);
        // Three columns put a to c on the first row and d to f on the second, so positions 0 and 3
        // are one row apart.
        list.setLayoutManager(new GridLayoutManager(activity, 3));
        show(list);
        list.setAdapter(adapter);
        await(() -> list.getChildCount() == 6);
        // Checks position 1, which is b, before the move.
        adapter.getCheckedPositions().put(1, true);

        // "a" is dragged down a row onto "d": b, c and d move up one slot each, b with its check.
        new SelectableDragCallback(new RecyclerLazyInitializer(list))
                .onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(3));
        // Moving position 0 onto 3 puts a after d, and b, c and d each shift up one slot.
        assertEquals(List.of("b", "c", "d", "a", "e", "f"), adapter.items);
        // The check follows b from position 1 to 0, and position 1, now c, reads false rather than
        // null.
        assertEquals(true, adapter.getCheckedPositions().get(0));
        assertEquals(false, adapter.getCheckedPositions().get(1));
    }

    @Test
    public void aSelectableRowsContainerFollowsTheRowWidth() {
        SelectableItemLayout row = new SelectableItemLayout(activity);
        // Gives the row a layout that contains fl_selectable_container.
        row.setLayoutID(R.layout.list_item_dlna_device);
        FrameLayout root = new FrameLayout(activity);
        // The row starts 300 px wide; -2 is WRAP_CONTENT for its height.
        root.addView(row, new FrameLayout.LayoutParams(300, -2));
        activity.setContentView(root);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Calls animateSelectable with false, then lets 100 ms of main-looper time pass.
        row.animateSelectable(false);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Widens the row to 400 px; two idles give the layout and any update it posts time to run.
        // The container must then be 400 plus the check area, for example 460 if the check area
        // were 60 px.
        row.setLayoutParams(new FrameLayout.LayoutParams(400, -2));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(400 + row.getCheckAreaWidth(), row.findViewById(R.id.fl_selectable_container).getWidth());
    }
}
