/*
 * Handles any broadcast by submitting a ReloadTask, built from the receiving context, to the
 * shared application executor.
 */
package com.quamevel.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.lifecycle.AppContext;
import common.support.tasks.ReloadTask;

public final class KTReloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read, so every broadcast triggers the same reload.
        AppContext.getExecutor().execute(new ReloadTask(context));
    }
}
