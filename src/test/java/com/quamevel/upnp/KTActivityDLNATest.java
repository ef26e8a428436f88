/*
 * Robolectric tests of the casting screen against a MediaRenderer advertised as "Living Room TV"
 * with 120 s of media, and a NanoHTTPD origin that serves the video. Wi-Fi is reported as
 * connected at the loopback address. open() launches KTActivityDLNA with a video URI and then runs
 * the DLNAService that the screen asked to start. castTo() picks the single listed renderer and
 * waits until playback shows. The separate MultiPointController `remote` queries the renderer
 * directly, so assertions do not depend on what the screen reports. tearDown relies on every test
 * having called open(), which sets screen and service.
 */
package com.quamevel.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.dlna.control.DlnaControlFragment;

import com.quamevel.kutogroup.view.list.KTViewRecycler;
import com.quamevel.upnp.engine.DLNAContainer;
import com.quamevel.upnp.engine.MultiPointController;
import com.quamevel.vpn.R;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.MediaRenderer;

@RunWith(RobolectricTestRunner.class)
public class KTActivityDLNATest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * 120 is the media length in seconds, which the screen shows as "02:00" and uses as the seek
     * bar maximum.
     */
    private final MediaRenderer renderer = new MediaRenderer("Living Room TV", 120);
    private final MultiPointController remote = new MultiPointController();
    /** The video's own host: answers with the path and query it was asked for (/missing: 404). */
    private final NanoHTTPD origin = new NanoHTTPD("127.0.0.1", 0) {
        @Override
        public Response serve(IHTTPSession session) {
            if (session.getUri().equals("/missing")) return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
            return newFixedLengthResponse(session.getUri() + "?" + session.getQueryParameterString());
        }
    };
    private ActivityController<KTActivityDLNA> screen;
    private ServiceController<DLNAService> service;

    @Before
    public void setUp() throws Exception {
        // The relay's requests carry the device's id (HttpClient).
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        renderer.start();
        origin.start();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The connection info reports loopback as the Wi-Fi address, the same host the origin
        // listens on.
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        // The leaving test destroys the screen itself, so it is destroyed here only if it is still
        // alive.
        if (!screen.get().isDestroyed()) screen.destroy();
        service.destroy();
        renderer.close();
        origin.stop();
    }

    /** Opens the screen with a video as the web video list does, and runs the service it starts. */
    private KTActivityDLNA open() {
        // The encoded space and the query let the relay test check that both reach the origin
        // unchanged.
        Uri video = Uri.parse("http://localhost:" + origin.getListeningPort() + "/v/Harbour%20Trailer.mp4?itag=22");
        screen = Robolectric.buildActivity(KTActivityDLNA.class, new Intent(app, KTActivityDLNA.class).setData(video)).setup();
        // Robolectric only records started services, so the intent the screen started is taken
        // from the shadow application and the service's create and startCommand are run by hand.
        service = Robolectric.buildService(DLNAService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return screen.get();
    }

    /** Chooses the renderer and waits until the screen shows it playing. */
    private Device castTo(KTActivityDLNA activity) throws InterruptedException {
        KTViewRecycler list = activity.findViewById(R.id.vr_list);
        // Discovery finishes asynchronously, so the test waits for exactly one row before clicking
        // it.
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Device tv = DLNAContainer.getInstance().getSelectedDevice();
        await(() -> "PLAYING".equals(remote.getTransportState(tv)));
        SeekBar progress = activity.findViewById(R.id.sb_dlna_progress);
        // Progress of at least 1 means the screen has read a playback position at least once.
        await(() -> progress.getProgress() >= 1);
        return tv;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 300 rounds, each with 50 ms of looper time and 10 ms of real
        // sleep, which is about 15 s of looper clock. The final assert fails if the condition
        // still does not hold.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int seconds(Device tv) {
        String[] time = remote.getPositionInfo(tv).split(":");
        // The renderer reports its position as "HH:MM:SS". For example "00:01:05" becomes 0*3600 +
        // 1*60 + 5 = 65 seconds.
        return Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60 + Integer.parseInt(time[2]);
    }

    @Test
    public void searchListsTheRendererFoundAndTheWifiState() throws Exception {
        View root = open().findViewById(R.id.fl_fragment_container);
        KTViewRecycler list = root.findViewById(R.id.vr_list);
        await(() -> list.getChildCount() == 1);
        // The row shows the renderer's advertised name, and the label counts the devices found.
        assertEquals("Living Room TV", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("1 device(s) found", text(root, R.id.tv_dlna_label));
        assertEquals("Connected to Wi-Fi", text(root, R.id.tv_dlna_wifi_status));
        assertEquals(View.GONE, root.findViewById(R.id.btn_dlna_wifi_settings).getVisibility());

        wifi.setWifiEnabled(false);
        // Turning Wi-Fi off in the shadow sends no broadcast, so the state-change intent is sent
        // by hand and the looper is idled to deliver it.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.str_dlna_wifi_not_connect), text(root, R.id.tv_dlna_wifi_status));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_dlna_wifi_settings).getVisibility());
    }

    @Test
    public void choosingTheRendererCastsTheVideoAndStopsOnLeaving() throws Exception {
        KTActivityDLNA activity = open();
        Device tv = castTo(activity);
        View root = activity.findViewById(R.id.fl_fragment_container);
        DlnaControlFragment control = (DlnaControlFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
        assertEquals("Living Room TV", text(activity.getWindow().getDecorView(), R.id.tv_navigation_title));
        // The renderer is given the local stream, which relays the video from its host, its path
        // as the app asked for it (the host decodes it once).
        assertEquals("http://127.0.0.1:61234/v/Harbour%20Trailer.mp4?itag=22", String.valueOf(control.videoUri));
        try (InputStream in = new URL(String.valueOf(control.videoUri)).openStream()) {
            assertEquals("/v/Harbour Trailer.mp4?itag=22", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // An error from the host is relayed as 403.
        assertEquals(403, ((HttpURLConnection) new URL("http://127.0.0.1:61234/missing").openConnection()).getResponseCode());
        SeekBar progress = root.findViewById(R.id.sb_dlna_progress);
        // 120 s appears as "02:00" and as a seek bar maximum of 120.
        await(() -> "02:00".equals(text(root, R.id.tv_dlna_duration)) && progress.getMax() == 120);

        // The centre control toggles pause. The control's position info is filled while the
        // renderer is paused and empty again once it plays.
        root.findViewById(R.id.fl_center_item).performClick();
        await(() -> "PAUSED_PLAYBACK".equals(remote.getTransportState(tv)) && !control.getPositionInfo().isEmpty());
        root.findViewById(R.id.fl_center_item).performClick();
        await(() -> "PLAYING".equals(remote.getTransportState(tv)) && control.getPositionInfo().isEmpty());

        // Right seeks forward to at least 5 s, which the progress label shows as 00:05 to 00:09.
        // Left then seeks back below 5 s.
        root.findViewById(R.id.fl_right_item).performClick();
        await(() -> seconds(tv) >= 5 && progress.getProgress() >= 5);
        await(() -> text(root, R.id.tv_dlna_progress).matches("00:0[5-9]"));
        root.findViewById(R.id.fl_left_item).performClick();
        await(() -> seconds(tv) < 5);

        // One press of top raises the volume from 50 to 55, and one press of bottom brings it back
        // to 50.
        root.findViewById(R.id.fl_top_item).performClick();
        await(() -> remote.getVoice(tv) == 55);
        root.findViewById(R.id.fl_bottom_item).performClick();
        await(() -> remote.getVoice(tv) == 50);

        // Taking the screen through pause, stop and destroy is what sends STOPPED to the renderer.
        screen.pause().stop().destroy();
        await(() -> "STOPPED".equals(remote.getTransportState(tv)));
    }

    @Test
    public void aRendererThatStopsAnsweringShowsTheStoppedMessageAndGoesBack() throws Exception {
        KTActivityDLNA activity = open();
        castTo(activity);
        // When the renderer stops answering, the screen shows the stopped toast and finishes.
        renderer.close();
        await(activity::isFinishing);
        assertEquals(app.getString(R.string.str_dlna_stopped), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopPressedOnTheRendererGoesBackWithoutWarning() throws Exception {
        KTActivityDLNA activity = open();
        castTo(activity);
        // A stop made on the renderer side ends the screen with no toast.
        renderer.stop();
        await(activity::isFinishing);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
