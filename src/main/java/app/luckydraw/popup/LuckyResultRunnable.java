/*
 * Deferred task that finishes a spin by passing the start angle and the gift's lucky number to
 * LuckyDrawPopup.rotateWheel.
 */
package app.luckydraw.popup;

import com.quamevel.vpn.global.bean.KTGift;

public final class LuckyResultRunnable implements Runnable {
    public final KTGift gift;
    public final LuckyDrawPopup owner;
    public final float angle;

    public LuckyResultRunnable(LuckyDrawPopup owner, float angle, KTGift gift) {
        this.owner = owner;
        this.angle = angle;
        this.gift = gift;
    }

    @Override
    public final void run() {
        // The angle is where the wheel stood when the spin started.
        LuckyDrawPopup popup = owner;
        // A null gift is passed as lucky number -1.
        LuckyDrawPopup.rotateWheel(popup, angle, gift == null ? -1 : gift.getLucky_no());
    }
}
