/*
 * Builds a navigation bar from an inflated layout with three clickable slots (left, center,
 * right), a title text, icons and an optional switch on the right. The constructor reads styled
 * attributes and routes them through the same public setters callers use, so attribute values and
 * later calls behave alike. Click setters wrap a Kotlin function in a CallbackClickListener on the
 * slot's FrameLayout, and view setters replace that FrameLayout's children. Every child lookup
 * goes through findCachedView, which memoizes findViewById per id. onDraw paints a one-pixel
 * bottom line while hasDivider is true.
 */
package com.quamevel.kutogroup.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quamevel.vpn.R;

import app.device.ResourceUtils;
import app.push.ResourceIds;
import app.ui.dragpopup.BackPressClickListener;
import app.ui.dragpopup.CallbackClickListener;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// Navigation bar with left, center and right slots and an optional bottom divider.
public final class KTViewNavigation extends ConstraintLayout {

    public String centerText;
    public Drawable leftDrawable;
    public Drawable rightDrawable;

    /**
     * When true, icons declared in attributes are tinted with the navigation text color, and
     * BitmapDrawables passed to setLeftDrawable or setRightDrawable also get a SRC_ATOP color
     * filter.
     */
    public boolean drawableColorFilter;
    public boolean hasDivider;

    /**
     * Its color is set once in the constructor from color_divider_color, and onDraw uses it for
     * the bottom line.
     */
    public final Paint dividerPaint;

    /**
     * Kept so the getters can return them; null means the slot has no click handler.
     */
    public Function1<? super View, Unit> leftClickListener;
    public Function1<? super View, Unit> centerClickListener;
    public Function1<? super View, Unit> rightClickListener;
    /**
     * Custom slot contents set through setLeftView and the like; while null, the getters return
     * the slot's FrameLayout instead.
     */
    public View leftView;
    public View rightView;
    public View centerView;

    /**
     * Unchecked cast from the wildcard type stored in the field; returns null when no listener was
     * set.
     */
    public final Function1<View, Unit> getLeftClickListener() {
        return (Function1<View, Unit>) this.leftClickListener;
    }

    public final Function1<View, Unit> getCenterClickListener() {
        return (Function1<View, Unit>) this.centerClickListener;
    }

    public final Function1<View, Unit> getRightClickListener() {
        return (Function1<View, Unit>) this.rightClickListener;
    }

    public final String getCenterText() {
        return this.centerText;
    }

    public final Drawable getLeftDrawable() {
        return this.leftDrawable;
    }

    public final Drawable getRightDrawable() {
        return this.rightDrawable;
    }

    public final boolean getDrawableColorFilter() {
        return this.drawableColorFilter;
    }

    public final boolean getHasDivider() {
        return this.hasDivider;
    }

    public final Paint getDividerPaint() {
        return this.dividerPaint;
    }

    /**
     * Gives the custom view if one was set, otherwise the fl_left_view container, so callers
     * always get a view for the slot.
     */
    public final View getLeftView() {
        return this.leftView != null ? this.leftView : (FrameLayout) this.findCachedView(R.id.fl_left_view);
    }

    public final View getRightView() {
        return this.rightView != null ? this.rightView : (FrameLayout) this.findCachedView(R.id.fl_right_view);
    }

    public final View getCenterView() {
        return this.centerView != null ? this.centerView : (FrameLayout) this.findCachedView(R.id.fl_center_view);
    }

    /**
     * Reads the KTViewSwitch in the layout; visibility is not checked, so this works whether or
     * not the switch is shown.
     */
    public final boolean isRightSwitchChecked() {
        return ((KTViewSwitch) this.findCachedView(R.id.vs_right_switch)).getChecked();
    }

    public KTViewNavigation(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.dividerPaint = new Paint();
        this.dividerPaint.setColor(ResourceUtils.INSTANCE.getColor(R.color.color_divider_color));
        this.hasDivider = true;
        this.drawableColorFilter = true;
        // Inflation must come before any findCachedView call, because findViewById returns null
        // until the layout's views are children of this bar.
        LayoutInflater.from(context).inflate(R.layout.view_navigation_bar, this, true);
        ((TextView) this.findCachedView(R.id.tv_center_text)).setTextColor(ResourceUtils.INSTANCE.getColor(R.color.color_navigation_text_color));
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.KTViewNavigation);
        // Icon resource ids are only collected in the loop and applied after it, so the tint
        // choice uses the final drawableColorFilter whatever order the attributes come in.
        int leftId = 0;
        int rightId = 0;
        // getIndexCount counts only attributes actually given, so unset ones keep the constructor
        // defaults of divider on and tint on.
        int n = typedArray.getIndexCount();

        // Attribute indexes follow the KTViewNavigation styleable order.
        for(int i = 0; i < n; ++i) {
            int attr = typedArray.getIndex(i);
            int titleTextId;
            if (attr == 3) {
                leftId = typedArray.getResourceId(attr, 0);
            } else if (attr == 5) {
                rightId = typedArray.getResourceId(attr, 0);
            } else if (attr == 7) {
                titleTextId = typedArray.getResourceId(attr, 0);
                // A resource id of 0 means none, so only a positive id is turned into a title
                // string.
                if (titleTextId > 0) {
                    this.setCenterText(ResourceUtils.INSTANCE.getString(titleTextId));
                }
            } else if (attr == 1) {
                // Goes through setHasDivider so that a change also schedules a redraw.
                this.setHasDivider(typedArray.getBoolean(attr, false));

            } else if (attr == 0) {
                // Written directly rather than through the setter; it only affects the icons
                // applied after the loop.
                this.drawableColorFilter = typedArray.getBoolean(attr, false);

            } else if (attr == 2) {
                // Index 2 swaps the right icon for the switch: the switch becomes visible and the
                // icon is removed from layout.
                KTViewSwitch vsRightSwitch = (KTViewSwitch) this.findCachedView(R.id.vs_right_switch);
                vsRightSwitch.setVisibility(View.VISIBLE);
                ImageView rightIcon = (ImageView) this.findCachedView(R.id.iv_right_icon);
                if (rightIcon != null) {
                    rightIcon.setVisibility(View.GONE);
                }
            }
        }

        // Every value is read before this point; the TypedArray must not be used after recycling.
        typedArray.recycle();
        if (leftId > 0) {
            // With tint on, the icon is tinted with the navigation text color; otherwise
            // getTintedDrawable is given -1 in place of a color resource.
            this.setLeftDrawable(this.drawableColorFilter ? ResourceUtils.INSTANCE.getTintedDrawable(leftId, R.color.color_navigation_text_color) : ResourceUtils.INSTANCE.getTintedDrawable(leftId, -1));
            // A declared left icon also gets BackPressClickListener as its default click handler,
            // which a later setLeftClickListener call replaces.
            this.setLeftClickListener(BackPressClickListener.INSTANCE);
        }

        if (rightId > 0) {
            this.setRightDrawable(this.drawableColorFilter ? ResourceUtils.INSTANCE.getTintedDrawable(rightId, R.color.color_navigation_text_color) : ResourceUtils.INSTANCE.getTintedDrawable(rightId, -1));
        }

        // ViewGroups skip onDraw by default; clearing this flag is what lets the divider be
        // painted.
        this.setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.hasDivider && canvas != null) {
            // Covers y from height-1 to height, so a bar 56 pixels high gets a line filling row 55
            // only.
            canvas.drawRect(0.0F, (float)(this.getHeight() - 1), (float)this.getWidth(), (float)this.getHeight(), this.dividerPaint);
        }

    }

    /**
     * Null clears the handler on the slot; otherwise the function is wrapped in a
     * CallbackClickListener. The handler is attached to the container, so it still works after
     * setLeftView replaces the container's children.
     */
    public final void setLeftClickListener(Function1<? super View, Unit> value) {
        this.leftClickListener = value;
        ((FrameLayout) this.findCachedView(R.id.fl_left_view)).setOnClickListener(this.leftClickListener != null ? new CallbackClickListener(this.leftClickListener) : null);
    }

    /**
     * Same as the left slot, on fl_right_view; cancel() fires this handler.
     */
    public final void setRightClickListener(Function1<? super View, Unit> value) {
        this.rightClickListener = value;
        ((FrameLayout) this.findCachedView(R.id.fl_right_view)).setOnClickListener(this.rightClickListener != null ? new CallbackClickListener(this.rightClickListener) : null);
    }

    /**
     * Same as the left slot, on fl_center_view.
     */
    public final void setCenterClickListener(Function1<? super View, Unit> value) {
        this.centerClickListener = value;
        ((FrameLayout) this.findCachedView(R.id.fl_center_view)).setOnClickListener(this.centerClickListener != null ? new CallbackClickListener(this.centerClickListener) : null);
    }

    /**
     * Stores the text and pushes it to the title view; the lookup result is null-checked before
     * use.
     */
    public final void setCenterText(String value) {
        this.centerText = value;
        TextView centerTextView = (TextView) this.findCachedView(R.id.tv_center_text);
        if (centerTextView != null) {
            centerTextView.setText(this.centerText);
        }

    }

    /**
     * The filter is added only when drawableColorFilter is true at call time and the passed value
     * is a BitmapDrawable; it is set on the passed object itself. Null clears the icon.
     */
    public final void setLeftDrawable(Drawable value) {
        this.leftDrawable = value;
        ImageView leftIcon = (ImageView) this.findCachedView(R.id.iv_left_icon);
        if (leftIcon != null) {
            Drawable drawable = this.leftDrawable;
            Drawable shownDrawable;
            if (drawable != null) {
                if (this.drawableColorFilter && value instanceof BitmapDrawable) {
                    drawable.setColorFilter(ResourceUtils.INSTANCE.getColor(R.color.color_navigation_text_color), PorterDuff.Mode.SRC_ATOP);
                }

                shownDrawable = drawable;
            } else {
                shownDrawable = null;
            }

            leftIcon.setImageDrawable(shownDrawable);
        }

    }

    /**
     * Mirrors setLeftDrawable for the right icon, including the BitmapDrawable-only filter.
     */
    public final void setRightDrawable(Drawable value) {
        this.rightDrawable = value;
        ImageView rightIcon = (ImageView) this.findCachedView(R.id.iv_right_icon);
        if (rightIcon != null) {
            Drawable drawable = this.rightDrawable;
            Drawable shownDrawable;
            if (drawable != null) {
                if (this.drawableColorFilter && value instanceof BitmapDrawable) {
                    drawable.setColorFilter(ResourceUtils.INSTANCE.getColor(R.color.color_navigation_text_color), PorterDuff.Mode.SRC_ATOP);
                }

                shownDrawable = drawable;
            } else {
                shownDrawable = null;
            }

            rightIcon.setImageDrawable(shownDrawable);
        }

    }

    /**
     * Only later setLeftDrawable and setRightDrawable calls use the new value; icons already shown
     * keep their current filter.
     */
    public final void setDrawableColorFilter(boolean value) {
        this.drawableColorFilter = value;
    }

    public final void setHasDivider(boolean value) {
        // Redraws only on an actual change; postInvalidate can be called from threads other than
        // the UI thread.
        if (this.hasDivider != value) {
            this.hasDivider = value;
            this.postInvalidate();
        }

    }

    /**
     * Null only clears the field and leaves the container's children in place; a non-null view
     * replaces all of them, wrapped to its content size.
     */
    public final void setLeftView(View value) {
        this.leftView = value;
        if (value != null) {
            ((FrameLayout) this.findCachedView(R.id.fl_left_view)).removeAllViews();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
            layoutParams.gravity = 8388627;
            ((FrameLayout) this.findCachedView(R.id.fl_left_view)).addView(this.leftView, layoutParams);
        }

    }

    /**
     * Mirrors setLeftView for the right container.
     */
    public final void setRightView(View value) {
        this.rightView = value;
        if (value != null) {
            ((FrameLayout) this.findCachedView(R.id.fl_right_view)).removeAllViews();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
            layoutParams.gravity = 8388629;
            ((FrameLayout) this.findCachedView(R.id.fl_right_view)).addView(this.rightView, layoutParams);
        }

    }

    // Leaves a selection mode the same way as a tap on the right slot does.
    public final void cancel() {
        // Does nothing if the right slot has no click handler.
        this.findCachedView(R.id.fl_right_view).performClick();
    }

    /**
     * The listener goes to the right-side switch, which is only shown when attribute index 2 was
     * given.
     */
    public final void setCheckListener(Function2<? super KTViewSwitch, ? super Boolean, Unit> listener) {
        KTViewSwitch rightSwitch = (KTViewSwitch) this.findCachedView(R.id.vs_right_switch);
        rightSwitch.setCheckStateListener(listener);
    }

    /**
     * Mirrors setLeftView for the center container.
     */
    public final void setCenterView(View value) {
        this.centerView = value;
        if (value != null) {
            ((FrameLayout) this.findCachedView(R.id.fl_center_view)).removeAllViews();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
            layoutParams.gravity = 17;
            ((FrameLayout) this.findCachedView(R.id.fl_center_view)).addView(this.centerView, layoutParams);
        }

    }

    /**
     * Maps an Integer id to its View and is created on first lookup.
     */
    public HashMap viewCache;

    // Caches findViewById results by id.
    public View findCachedView(int v) {
        if (viewCache == null){
            viewCache = new HashMap();
        }
        View view =(View)viewCache.get(Integer.valueOf(v));
        // A miss stores null, which reads back as a miss, so ids that are not found are looked up
        // again each time. Views that are found stay cached even if they are later removed from
        // the hierarchy.
        if (view == null){
            view = this.findViewById(v);
            viewCache.put(Integer.valueOf(v),view);
        }
        return view;
    }
}
