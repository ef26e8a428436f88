package com.quamevel.vpn;

import app.device.FeedbackMailer;
import app.feedback.dialog.BaseDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Ok handler of the subscription warning: sends the feedback mail; returning Unit closes the
 * dialog.
 */
public final class FeedbackMailSender implements Function1<BaseDialog, Unit> {
    public static final FeedbackMailSender INSTANCE = new FeedbackMailSender();

    @Override
    public Unit invoke(BaseDialog dialog) {
        FeedbackMailer.INSTANCE.sendFeedbackEmail();
        return Unit.INSTANCE;
    }
}
