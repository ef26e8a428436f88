package com.quamevel.kutogroup.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.quamevel.vpn.R;

import app.device.ResourceUtils;
import app.ui.dragpopup.ClearButtonTextWatcher;

/**
 * Text field whose end side shows a close drawable while it holds text (ClearButtonTextWatcher); a
 * tap on that drawable clears the text.
 */
public final class KTViewInput extends EditText {

    public final Drawable closeDrawable;

    public KTViewInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        closeDrawable = ResourceUtils.INSTANCE.getTintedDrawable(R.drawable.ic_close, R.color.color_text_sub);
        closeDrawable.setBounds(0, 0, closeDrawable.getIntrinsicWidth(), closeDrawable.getIntrinsicHeight());
        addTextChangedListener(new ClearButtonTextWatcher(this));
    }

    public final Drawable getCloseDrawable() {
        return closeDrawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null) {
            // Distance from the end edge, which is the left edge in right-to-left layouts.
            float fromEnd = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? event.getX() : getWidth() - event.getX();
            if (fromEnd <= getPaddingEnd() + closeDrawable.getBounds().width()) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
