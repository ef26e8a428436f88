/*
 * Wraps a KTViewCountdown so that its startCountdown call can be passed around as a Runnable and
 * run later.
 */
package app.indicator;

import com.quamevel.vpn.global.view.KTViewCountdown;

public final class CountdownRunnable implements Runnable {
    public final KTViewCountdown countdown;

    public CountdownRunnable(KTViewCountdown countdown) {
        this.countdown = countdown;
    }

    @Override
    public final void run() {
        this.countdown.startCountdown();
    }
}
