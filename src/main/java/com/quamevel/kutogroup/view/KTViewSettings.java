/*
 * Builds one settings row: horizontal orientation and side padding, an inflated item layout, and
 * title and description colors. Styled attributes choose the trailing widget (arrow icon or
 * switch), the title and the description. If the switch ends up visible, a tap anywhere on the row
 * is handled by SettingsSwitchToggleListener. Setters update the same child views through
 * findCachedView, a per-id memo of findViewById. onDraw always paints a bottom divider.
 */
package com.quamevel.kutogroup.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevel.vpn.R;

import app.device.ResourceUtils;
import app.push.ResourceIds;
import app.ui.dragpopup.SettingsSwitchToggleListener;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Settings row with a title, an optional description, an arrow icon or a switch, and a bottom divider.
public final class KTViewSettings extends LinearLayout {

    public final Paint dividerPaint;

    public final Paint getDividerPaint() {
        return this.dividerPaint;
    }

    public final void setTitle(String title) {
        TextView tvSettingsTitle = (TextView) this.findCachedView(R.id.tv_settings_title);
        tvSettingsTitle.setText(title);
    }

    /**
     * Setting a description also makes its view visible; nothing in this class hides it again.
     */
    public final void setDesc(String desc) {
        TextView tvSettingsDesc = (TextView) this.findCachedView(R.id.tv_settings_desc);
        tvSettingsDesc.setVisibility(View.VISIBLE);
        tvSettingsDesc = (TextView) this.findCachedView(R.id.tv_settings_desc);
        tvSettingsDesc.setText(desc);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden point takes no space.
     */
    public final void setRedPoint(boolean hasPoint) {
        View vRedPoint = this.findCachedView(R.id.v_red_point);
        vRedPoint.setVisibility(hasPoint ? View.VISIBLE : View.GONE);
    }

    /**
     * The null check covers a layout without the switch id.
     */
    public final void setCheckStateListener(Function2<? super KTViewSwitch, ? super Boolean, Unit> listener) {
        KTViewSwitch settingsSwitch = (KTViewSwitch) this.findCachedView(R.id.sw_settings_switch);
        if (settingsSwitch != null) {
            settingsSwitch.setCheckStateListener(listener);
        }

    }

    // Bit 2 of the mask means updateOffset was omitted and defaults to true.
    public static void setSwitchChecked$default(KTViewSettings settings, boolean checked, boolean updateOffset, final int mask){
        if ((mask & 2) != 0) {
            updateOffset = true;
        }
        final KTViewSwitch ktvs = (KTViewSwitch) settings.findCachedView(R.id.sw_settings_switch);
        // When updateOffset is false, only setChecked runs and setOffset is skipped.
        if (updateOffset) {
            ktvs.setOffset(ktvs.offsetForState(checked));
        }
        ktvs.setChecked(checked);
    }

    public KTViewSettings(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);

        this.dividerPaint = new Paint();
        this.dividerPaint.setColor(ResourceUtils.INSTANCE.getColor(R.color.color_divider_color));
        this.setOrientation(LinearLayout.HORIZONTAL);
        // Start and end padding come from global_padding; top and bottom are zero.
        this.setPaddingRelative((int)ResourceUtils.INSTANCE.getDimension(R.dimen.global_padding), 0, (int)ResourceUtils.INSTANCE.getDimension(R.dimen.global_padding), 0);
        // Inflation must come before the findCachedView calls that follow.
        LayoutInflater.from(context).inflate(R.layout.view_settings_item, this, true);
        ((TextView) this.findCachedView(R.id.tv_settings_title)).setTextColor(ResourceUtils.INSTANCE.getColor(R.color.color_text_default));
        ((TextView) this.findCachedView(R.id.tv_settings_desc)).setTextColor(ResourceUtils.INSTANCE.getColor(R.color.color_text_sub));
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.KTViewSettings);
        final int n = typedArray.getIndexCount();

        for(int i = 0; i < n; ++i) {
            int attr = typedArray.getIndex(i);
            if (attr == 0) {
                // 1: right arrow icon, 2: switch
                switch(typedArray.getInt(attr, 0)) {
                    // Any value other than 1 or 2 changes nothing.
                    case 1:
                        ((ImageView) this.findCachedView(R.id.iv_settings_icon)).setImageDrawable(ResourceUtils.INSTANCE.getTintedDrawable(R.drawable.ic_settings_right_arrow, R.color.color_text_default));
                        break;
                    case 2:
                        final KTViewSwitch ktvsSettingsSwitch = (KTViewSwitch) this.findCachedView(R.id.sw_settings_switch);
                        ktvsSettingsSwitch.setVisibility(View.VISIBLE);
                }
            } else {
                TextView textView;
                // Index 2 sets the title from a string resource.
                if (attr == 2) {
                    textView = (TextView) this.findCachedView(R.id.tv_settings_title);
                    textView.setText(ResourceUtils.INSTANCE.getString(typedArray.getResourceId(attr, 0)));
                } else if (attr == 1) {
                    // Index 1 shows the description and fills it, as setDesc does.
                    textView = (TextView) this.findCachedView(R.id.tv_settings_desc);
                    textView.setVisibility(View.VISIBLE);
                    textView = (TextView) this.findCachedView(R.id.tv_settings_desc);
                    textView.setText(ResourceUtils.INSTANCE.getString(typedArray.getResourceId(attr, 0)));
                }
            }
        }

        typedArray.recycle();
        // LinearLayout skips onDraw by default; this lets the divider be painted.
        this.setWillNotDraw(false);
        final KTViewSwitch ktvsSettingsSwitch = (KTViewSwitch) this.findCachedView(R.id.sw_settings_switch);
        // Checked after the loop, so the whole row toggles the switch only when the switch is
        // visible at this point, for instance after value 2 for index 0.
        if (ktvsSettingsSwitch.getVisibility() == View.VISIBLE) {
            this.setOnClickListener(new SettingsSwitchToggleListener(this));
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            // Unlike the navigation bar, there is no flag here: the last pixel row is always
            // painted.
            canvas.drawRect(0.0F, (float)(this.getHeight() - 1), (float)this.getWidth(), (float)this.getHeight(), this.dividerPaint);
        }

    }

    /**
     * Maps an Integer id to its View and is created on first lookup.
     */
    public HashMap viewCache;

    // Caches findViewById results by id.
    public View findCachedView(int  id) {
        if (viewCache == null){
            viewCache = new HashMap();
        }
        View view = (View)viewCache.get(Integer.valueOf(id));
        // A stored null reads back as a miss, so ids that are not found are looked up again on
        // every call.
        if (view ==null) {
            view = this.findViewById(id);
            viewCache.put(Integer.valueOf(id),view);
        }
        return view;
    }
}
