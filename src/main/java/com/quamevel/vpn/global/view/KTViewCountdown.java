/*
 * Runs a 30 second countdown on a text view: a worker thread counts down the label, then restores
 * the text and the enabled state at the end. The start time is static, so all instances share one
 * countdown, and a view built while it is still set picks the countdown up again.
 */
package com.quamevel.vpn.global.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.indicator.CountdownRunnable;
import app.lifecycle.AppContext;

public final class KTViewCountdown extends TextView{

    public String originalText = "";
    /**
     * Zero means no countdown is running; it stays set if the loop ends because the view was
     * detached.
     */
    public static long startTime;
    public static final int zeroValue = 0;

    public KTViewCountdown(Context context, AttributeSet attributeSet){
        super(context, attributeSet, 0);
        // a countdown started earlier is still running, so resume it
        if(startTime > 0){ post(new CountdownRunnable(this)); }
    }

    public final void startCountdown(){
        // A second call keeps the earlier start time instead of restarting the count.
        if(startTime == 0){ startTime = System.currentTimeMillis(); }
        originalText = getText().toString();
        setEnabled(false);
        AppContext.getExecutor().execute(() -> {
            // shows the seconds left of a 30 second countdown while the view is attached
            while (isAttachedToWindow()){
                int elapsed = (int)((System.currentTimeMillis() - startTime) / 1000);
                // Elapsed is in whole seconds, so at 30.9 s the text reads 0, and the reset
                // happens from 31 s.
                if(elapsed > 30){
                    startTime = 0;
                    post(() -> {
                        setText(originalText);
                        setEnabled(true);
                    });
                    break;
                }
                post(() -> setText(String.valueOf(30 - elapsed)));
                try { Thread.sleep(200); } catch (InterruptedException e){ throw rethrow(e); }
            }
        });
    }

    // rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
