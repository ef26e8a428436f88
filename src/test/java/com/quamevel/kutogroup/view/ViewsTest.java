/*
 * Checks the custom views under Robolectric, inside a resumed bare activity: the switch's
 * animation and reporting, a settings row with a toggle, the navigation bar's cancel, the flow
 * layout's row measuring and line limit, the indicator following a sibling ViewPager, and the
 * input's clear button. Timed behaviour is driven by advancing the main looper clock.
 */
package com.quamevel.kutogroup.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quamevel.vpn.R;
import com.quamevel.vpn.global.view.KTViewIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.list.holder.BaseViewHolder;
import app.ui.list.adapter.BaseDataAdapter;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void switchTogglesOnClickAndReportsAfterItsAnimation() {
        KTViewSwitch view = new KTViewSwitch(activity);
        List<Boolean> reported = new ArrayList<>();
        // The listener is a Kotlin function, so it returns Unit.INSTANCE.
        view.setCheckStateListener((v, checked) -> { reported.add(checked); return Unit.INSTANCE; });

        // The click changes the state at once but holds the report until the thumb animation ends.
        view.performClick();
        assertTrue(view.getChecked());
        assertTrue(reported.isEmpty());
        // 400 ms on the looper clock lets the animation run to its end, with the offset at 1.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(1f, view.getOffset(), 0f);
        assertEquals(List.of(true), reported);

        // A jump to the state moves the thumb at once and reports nothing.
        view.applyChecked(false, true);
        // Even after the animation time has passed, the jump has left nothing new in the list.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertFalse(view.getChecked());
        assertEquals(0f, view.getOffset(), 0f);
        assertEquals(List.of(true), reported);
    }

    @Test
    public void settingsRowWithSwitchTogglesItAndNavigationCancelRunsTheRightAction() {
        KTViewSettings row = new KTViewSettings(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.accessory, "toggle").build());
        row.performClick();
        assertTrue(((KTViewSwitch) row.findCachedView(R.id.sw_settings_switch)).getChecked());

        KTViewNavigation bar = new KTViewNavigation(activity, null);
        int[] taps = {0};
        bar.setRightClickListener(v -> { taps[0]++; return Unit.INSTANCE; });
        // cancel is expected to run the right-hand click action once.
        bar.cancel();
        assertEquals(1, taps[0]);
    }

    @Test
    public void flowLayoutRowsAreAsTallAsTheirOwnChildren() {
        // Each array is a child's width and height. In a 100-wide layout, 60 plus 60 does not fit,
        // so the second child moves to a new row.
        ArrayList<int[]> sizes = new ArrayList<>(List.of(new int[] {60, 10}, new int[] {60, 40}));
        BaseDataAdapter<BaseViewHolder, int[]> adapter = new BaseDataAdapter<BaseViewHolder, int[]>() {
            public BaseViewHolder createView(ViewGroup parent, int type) { return new BaseViewHolder(new View(activity)); }
            public Function0<ArrayList<int[]>> createLoader() { return () -> sizes; }
            public void bindView(BaseViewHolder holder, int position) {
                holder.getItemView().setMinimumWidth(getItem(position)[0]);
                holder.getItemView().setMinimumHeight(getItem(position)[1]);
            }
        };
        KTViewFlowLayout flow = new KTViewFlowLayout(activity);
        flow.setAdapter(adapter);
        adapter.setItems(sizes);
        // An exact width fixes the wrap point; the unspecified height lets the layout report its
        // full height.
        int width = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // The taller second child wraps: the first row stays 10 high.
        flow.measure(width, height);
        // The second row starts below the first row's height of 10, giving 10 plus 40, or 50, in
        // all.
        assertEquals(10, flow.getMaps().get(flow.getChildAt(1)).top);
        assertEquals(50, flow.getMeasuredHeight());
        // Kept to one row, the child left out adds no height.
        flow.setMaxLines(1);
        // With one line allowed, the second child is not kept at all, leaving one child and a
        // height of 10.
        flow.measure(width, height);
        assertEquals(1, flow.getChildCount());
        assertEquals(10, flow.getMeasuredHeight());
    }

    @Test
    public void indicatorFindsItsPagerAndMarksTheSelectedTab() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        KTViewIndicator indicator = new KTViewIndicator(activity, null);
        for (int i = 0; i < 3; i++) indicator.addView(new TextView(activity));
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }
            public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        });
        // The indicator is 300 wide with three tabs, so each tab is 100 wide.
        root.addView(indicator, new LinearLayout.LayoutParams(300, 40));
        root.addView(pager, new LinearLayout.LayoutParams(300, 300));
        activity.setContentView(root);
        // Lets the layout run so the indicator can find the pager next to it.
        ShadowLooper.idleMainLooper();

        // Switching pages without a scroll animation marks the third tab at once and unmarks the
        // first.
        pager.setCurrentItem(2, false);
        assertTrue(indicator.getChildAt(2).isActivated());
        assertFalse(indicator.getChildAt(0).isActivated());
        assertEquals(100, indicator.getItemWidth());
    }

    @Test
    public void inputShowsItsCloseButtonWithTextAndATapOnItClears() {
        KTViewInput input = new KTViewInput(activity, null);
        activity.setContentView(input);
        input.setText("example.org");
        // Once there is text, the end drawable, the close button, is shown.
        assertNotNull(input.getCompoundDrawablesRelative()[2]);
        ShadowLooper.idleMainLooper();

        long now = SystemClock.uptimeMillis();
        // A point one pixel inside the end padding falls on the close button.
        float x = input.getWidth() - input.getPaddingEnd() - 1;
        // A bare ACTION_UP at that point counts as a tap: it clears the text, which also removes
        // the button.
        input.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, input.getHeight() / 2f, 0));
        assertEquals("", input.getText().toString());
        assertNull(input.getCompoundDrawablesRelative()[2]);
    }
}
