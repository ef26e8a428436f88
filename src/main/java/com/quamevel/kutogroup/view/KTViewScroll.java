/*
 * A ScrollView that caps its height at maxHeight, taken from attribute index 0 in pixels. The
 * default of -1 disables the cap. The cap is applied only when the parent offers more than
 * maxHeight.
 */
package com.quamevel.kutogroup.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.push.ResourceIds;

/**
 * @Description 设置了 MaxHeight 的 Scroll 容器
 */

public final class KTViewScroll extends ScrollView {

    public final float getMaxHeight() {
        return this.maxHeight;
    }

    public final void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
    }

    public KTViewScroll(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.KTViewScroll);
        this.maxHeight = typedArray.getDimension(0, -1.0F);
        typedArray.recycle();
    }

    @Override
    public void onMeasure( int widthMeasureSpec, final int heightMeasureSpec) {
        int limitedHeightSpec = heightMeasureSpec;
        // A value of zero or less means no cap.
        if (this.maxHeight > (float) 0) {
            limitedHeightSpec = heightMeasureSpec;
            if ((float)MeasureSpec.getSize(heightMeasureSpec) > this.maxHeight) {
                // Integer.MIN_VALUE is the MeasureSpec AT_MOST mode. For example, with an offer of
                // 800 and maxHeight 500 the view may use at most 500, while an offer of 400 passes
                // through with its mode unchanged.
                limitedHeightSpec = MeasureSpec.makeMeasureSpec((int)this.maxHeight, Integer.MIN_VALUE);
            }
        }

        super.onMeasure(widthMeasureSpec, limitedHeightSpec);
    }

    public float maxHeight = -1.0F;
}
