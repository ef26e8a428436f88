/*
 * Runs the DLNA screen. initView logs a start event, tints the status bar, starts DLNAService with
 * the launching intent's data Uri, wires the close button and adds a DlnaSearchFragment to the
 * container. The service lives only as long as the activity, because onDestroy stops it and clears
 * the shared DLNAContainer. Views looked up by id are memoised in a lazily created map.
 */
package com.quamevel.upnp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.quamevel.kutogroup.activity.KTActivityBase;
import com.quamevel.upnp.engine.DLNAContainer;
import com.quamevel.vpn.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import app.device.ResourceUtils;
import app.dlna.control.DlnaSearchFragment;
import app.config.AnalyticsLogger;

public final class KTActivityDLNA extends KTActivityBase {

    @Override
    public void initView(View v) {
        AnalyticsLogger as = AnalyticsLogger.instance;
        AnalyticsLogger.logEvent(as, "dlna_start", false, 2);
        int color = ResourceUtils.INSTANCE.getColor(R.color.color_dlna_bg);
        int sdkInt = Build.VERSION.SDK_INT;
        // Tint the status bar and pick status bar icons that contrast with the tint.
        try {
            // Drawing a custom status bar color needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. Any
            // exception from these window calls is printed, and the rest of initView still runs.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            Window window = getWindow();
            window.setStatusBarColor(color);
            // The light-status-bar flag exists only from API 23 (M), so older releases get the
            // color alone.
            if (sdkInt >= Build.VERSION_CODES.M) {
                View decorView = getWindow().getDecorView();
                if (!ResourceUtils.INSTANCE.isLightColor(color)) {
                    decorView.setSystemUiVisibility(
                            decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else if ((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) > 0) {
                    decorView.setSystemUiVisibility(
                            decorView.getSystemUiVisibility() ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // From API 26 (O) a service started from here must go through startForegroundService.
            // Both branches pass the same data Uri, so the service sees identical input either
            // way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(this, DLNAService.class);
                Intent currentIntent = getIntent();
                Intrinsics.checkNotNullExpressionValue(currentIntent, "this@KTActivityDLNA.intent");
                intent.setData(currentIntent.getData());
                startForegroundService(intent);
            } else {
                Intent intent = new Intent(this, DLNAService.class);
                Intent currentIntent = getIntent();
                Intrinsics.checkNotNullExpressionValue(currentIntent, "this@KTActivityDLNA.intent");
                intent.setData(currentIntent.getData());
                startService(intent);
            }
        } catch (Exception e) {
            // a failed service start is ignored
        }

        ((ImageView) findCachedView(R.id.iv_dlna_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The fragment is added into fl_fragment_container rather than replacing anything there.
        // commit schedules the transaction, so the fragment is attached after initView returns.
        ft.add(R.id.fl_fragment_container, new DlnaSearchFragment());
        ft.commit();
        DlnaUrlDescriber dlnaUrlDescriber = new DlnaUrlDescriber(0, this);
        Intrinsics.checkNotNullParameter(dlnaUrlDescriber, "m");
        dlnaUrlDescriber = new DlnaUrlDescriber(1, this);
        Intrinsics.checkNotNullParameter(dlnaUrlDescriber, "m");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dlna;
    }

    @Override
    public String getLogTag() {
        return "KTActivityDLNA";
    }

    /**
     * Looks up a view once and memoises it by id. A null result is stored too, but because get
     * then returns null again, the lookup is simply repeated on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<Integer, View>();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public HashMap viewCache;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the service started in initView and empties the DLNAContainer instance returned by
        // getInstance, so no device state outlasts this screen.
        stopService(new Intent(this, DLNAService.class));
        DLNAContainer.getInstance().clear();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
    }
}
