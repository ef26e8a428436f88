/*
 * Keeps its own box at the ratio xWeight:yWeight. When the width is exact, the height is forced to
 * width times yWeight over xWeight. When only the height is exact, the width is derived the other
 * way. The weights come from attribute indexes 0 and 1 and default to 1.
 */
package com.quamevel.kutogroup.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.push.ResourceIds;

/**
 * @Description 比率容器
 */
public class KTViewRateLayout extends FrameLayout {

    public KTViewRateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KTViewRateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.KTViewRateLayout);

        // The field initializers have already run at this point, so the attribute values overwrite
        // the default of 1.
        xWeight =  typedArray.getInt(0, 1);

        yWeight =  typedArray.getInt(1, 1);

        typedArray.recycle();
    }

    public int xWeight = 1;

    public int yWeight = 1;

    public final int getXWeight() {
        return this.xWeight;
    }

    public final void setXWeight(int xWeight) {
        this.xWeight = xWeight;
    }

    public final int getYWeight() {
        return this.yWeight;
    }

    public final void setYWeight(int yWeight) {
        this.yWeight = yWeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            // Integer math, for example an exact width of 300 with weights 16:9 gives 300*9/16 =
            // 168. xWeight must not be zero.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize * this.yWeight / this.xWeight, MeasureSpec.EXACTLY);
        } else if (heightMode == MeasureSpec.EXACTLY) {
            // Used only when the width is not exact; yWeight must not be zero here.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize * this.xWeight / this.yWeight, MeasureSpec.EXACTLY);
        }

        // When neither dimension is exact, both specs pass through unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
