package app.luckydraw.popup;

import com.quamevel.vpn.global.bean.KTGift;

public final class LuckyResultRunnable implements Runnable {
    public final KTGift gift;
    public final LuckyDrawPopup.OwnerHolder owner;

    public LuckyResultRunnable(LuckyDrawPopup.OwnerHolder owner, KTGift gift) {
        this.owner = owner;
        this.gift = gift;
    }

    @Override
    public final void run() {
        // The angle is read from the holder when this runs, not when it was posted.
        LuckyDrawPopup popup = owner.inner.outer;
        float angle = owner.angle;
        // A null gift is passed to rotateWheel as lucky number -1.
        LuckyDrawPopup.rotateWheel(popup, angle, gift == null ? -1 : gift.getLucky_no());
    }
}
