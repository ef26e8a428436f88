/*
 * Stateless click listener, shared through INSTANCE, that writes an info message through
 * FileLogger on each click.
 */
package com.quamevel.vpn;

import android.view.View;

import app.json.FileLogger;

public final class TestClickListener implements View.OnClickListener {
    public static final TestClickListener INSTANCE = new TestClickListener();

    public TestClickListener() {
    }

    @Override
    public final void onClick(View view) {
        FileLogger.INSTANCE.logInfoMessage("");
    }
}
