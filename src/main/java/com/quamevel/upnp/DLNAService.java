package com.quamevel.upnp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.quamevel.upnp.engine.DLNAContainer;
import com.quamevel.vpn.R;

import org.cybergarage.upnp.ControlPoint;

import java.io.IOException;

import app.dlna.control.DlnaUtilsKt;
import app.json.FileLogger;
import app.lifecycle.AppContext;
import app.net.http.HttpProxyFetcher;

/**
 * Runs in the foreground while KTActivityDLNA is open: searches the network for renderers, which
 * it hands to DLNAContainer, and serves the screen's video on port 61234, where
 * DlnaUtilsKt.buildStreamUrl points the renderer, relaying it from the video's own host.
 */
public final class DLNAService extends Service {
    private static final String CHANNEL_ID = "dlna_channel";
    private final ControlPoint controlPoint = new ControlPoint();
    private HttpProxyFetcher streamServer;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(0x1235, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_service_active)
                .setContentText(getString(R.string.str_dlna_casting))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build());
        // Devices are found on the search's own thread; the container is used on the main thread.
        controlPoint.addDeviceChangeListener(device -> {
            if (DlnaUtilsKt.isMediaRendererDevice(device)) {
                AppContext.getHandler().post(() -> DLNAContainer.getInstance().addDevice(device));
            }
        });
        controlPoint.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Uri video = intent != null ? intent.getData() : null;
        if (video != null && streamServer == null) {
            streamServer = new HttpProxyFetcher(video.getScheme() + "://" + video.getEncodedAuthority());
            try {
                streamServer.start();
            } catch (IOException e) {
                FileLogger.INSTANCE.logException(e);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        controlPoint.stop();
        if (streamServer != null) streamServer.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
