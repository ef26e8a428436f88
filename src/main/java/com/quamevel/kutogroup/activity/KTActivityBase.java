package com.quamevel.kutogroup.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.quamevel.api.widget.eventbus.KTEventInfo;

import app.event.bus.AddSubscriberTask;
import app.event.bus.RemoveSubscriberTask;
import app.json.FileLogger;
import app.lifecycle.AppContext;

/**
 * Base of the app's screens: sets the layout, hands its root to initView, and receives the event
 * bus's events in onEvent while the screen exists, as BaseFragment does.
 */
public abstract class KTActivityBase extends FragmentActivity {

    public abstract int getLayoutId();

    public abstract String getLogTag();

    public abstract void initView(View view);

    public void onEvent(KTEventInfo info) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLogger.INSTANCE.logInfoWithTag(getLogTag(), "create");
        setContentView(getLayoutId());
        AppContext.getHandler().post(new AddSubscriberTask(this));
        initView(getWindow().getDecorView().findViewById(android.R.id.content));
    }

    @Override
    protected void onDestroy() {
        AppContext.getHandler().post(new RemoveSubscriberTask(this));
        super.onDestroy();
    }
}
