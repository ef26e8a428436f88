/*
 * Exercises the in-app web video browser under Robolectric, against a local NanoHTTPD server that
 * serves two plain pages, a page with a video tag and the clip that tag points to. The shadowed
 * web view records loads but does not run them, so open replays what a real load would do: it adds
 * a history entry, calls the client's start and finish callbacks and, for http URLs, reports the
 * title read from the server. The tests check the address bar, back and forward, the recent-pages
 * list kept in preferences, the video list and its cast intent, and two standalone helpers: video
 * identity and download file naming. setUp starts the server before each test and tearDown stops
 * it, so base and the served pages are only valid in between.
 */
package app.web.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import app.lifecycle.AppContext;

import com.quamevel.kutogroup.view.KTViewDeleteAll;
import com.quamevel.kutogroup.view.KTViewFlowLayout;
import com.quamevel.kutogroup.view.KTViewInput;
import com.quamevel.kutogroup.view.list.KTViewRecycler;
import com.quamevel.upnp.KTActivityDLNA;
import com.quamevel.vpn.R;
import com.quamevel.vpn.global.bean.KTVideo;
import com.quamevel.vpn.web.KTActivityWebVideo;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebVideoBrowserTest {
    /** The local test pages, and a video that a page plays. */
    private final NanoHTTPD pages = new NanoHTTPD("127.0.0.1", 0) {
        @Override
        public Response serve(IHTTPSession session) {
            switch (session.getUri()) {
                case "/one.html":
                    return newFixedLengthResponse(Response.Status.OK, "text/html", "<html><head><title>Page one</title></head><body>1</body></html>");
                case "/two.html":
                    return newFixedLengthResponse(Response.Status.OK, "text/html", "<html><head><title>Page two</title></head><body>2</body></html>");
                case "/video.html":
                    return newFixedLengthResponse(Response.Status.OK, "text/html", "<html><head><title>A clip</title></head><body><video src=\"/media/clip.mp4\"></video></body></html>");
                case "/media/clip.mp4":
                    // The clip is 2048 zero bytes, with a fixed length so the declared size
                    // matches the stream.
                    return newFixedLengthResponse(Response.Status.OK, "video/mp4", new ByteArrayInputStream(new byte[2048]), 2048);
                default:
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
            }
        }
    };
    private String base;
    private KTActivityWebVideo activity;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        pages.start();
        base = "http://127.0.0.1:" + pages.getListeningPort();
    }

    @After
    public void tearDown() {
        pages.stop();
    }

    private void start() {
        // setup runs create, start and resume, so the views and the web view's clients exist
        // before any test touches them.
        activity = Robolectric.buildActivity(KTActivityWebVideo.class).setup().get();
        web = activity.findViewById(R.id.wv_web);
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole body over real HTTP from the local server, decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String find(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        // Fails the test at once when the pattern is absent, rather than letting group throw.
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    /** What the web view does for a page it opens: history, the client's callbacks and the page's title. */
    private void open(String url) throws Exception {
        ShadowWebView shadow = shadowOf(web);
        // Without this entry the shadow's history would have nothing for back and forward to move
        // through.
        shadow.pushEntryToHistory(url);
        shadow.getWebViewClient().onPageStarted(web, url, null);
        // Only http pages are fetched for a title; the home URL is replayed without one.
        if (url.startsWith("http")) {
            shadow.getWebChromeClient().onReceivedTitle(web, find("<title>(.*)</title>", fetch(url)));
        }
        shadow.getWebViewClient().onPageFinished(web, url);
        // Runs whatever the callbacks posted to the main thread, so views reflect the page before
        // the test asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper, its clock keeping up, until the condition holds (or 20 s pass). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the looper clock 10 ms and sleeps 10 ms of real time, so timed
        // animations and results posted from other threads both make progress. The loop gives up
        // after 20 s of wall time.
        for (long end = System.currentTimeMillis() + 20_000L; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String type(String address) throws Exception {
        // A tap on the title bar must reveal the input row; the assertion below checks that it
        // did.
        activity.findViewById(R.id.ly_web_title).performClick();
        KTViewInput input = activity.findViewById(R.id.vi_web_input_url);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_web_input).getVisibility());
        input.setText(address);
        // The GO action submits the address. The URL the activity actually loads is read back,
        // which may differ from what was typed, and is then replayed through open.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        String url = shadowOf(web).getLastLoadedUrl();
        open(url);
        return url;
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_web_title)).getText().toString();
    }

    @Test
    public void opensHomeLoadsTypedPagesGoesBackForwardReloadsAndListsThePagesAsRecent() throws Exception {
        start();
        // Starting the activity loads HOME before anything else.
        assertEquals(WebVideoController.HOME, shadowOf(web).getLastLoadedUrl());
        open(WebVideoController.HOME);
        assertNotNull(activity.findViewById(R.id.fl_web_recent));

        String one = type("127.0.0.1:" + pages.getListeningPort() + "/one.html");
        assertEquals(base + "/one.html", one);
        assertEquals("Page one", title());
        // Once a web page is showing, the recent list is no longer in the view tree.
        assertNull(activity.findViewById(R.id.fl_web_recent));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_web_title).getVisibility());
        String two = type(base + "/two.html");
        assertEquals("Page two", title());

        activity.findViewById(R.id.tv_web_back).performClick();
        // Lets the back navigation's posted updates run before the current URL is read.
        ShadowLooper.idleMainLooper();
        assertEquals(one, activity.webVideoController().getCurrentUrl());
        // No title callback is replayed after going back, so the title bar is expected to show the
        // page's URL.
        assertEquals(one, title());
        activity.findViewById(R.id.tv_web_forward).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(two, activity.webVideoController().getCurrentUrl());
        activity.findViewById(R.id.tv_web_reload).performClick();
        // Reload goes to the web view itself, which the shadow counts.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        activity.findViewById(R.id.tv_web_home).performClick();
        assertEquals(WebVideoController.HOME, shadowOf(web).getLastLoadedUrl());
        open(WebVideoController.HOME);
        KTViewFlowLayout recent = activity.findViewById(R.id.fl_web_recent);
        // The recent list fills asynchronously; the newest page comes first, so two.html is at
        // index 0 and one.html at index 1.
        until(() -> recent.getChildCount() == 2);
        assertEquals(two, ((TextView) recent.getChildAt(0).findViewById(R.id.tv_web_recent_item)).getText().toString());
        assertEquals(one, ((TextView) recent.getChildAt(1).findViewById(R.id.tv_web_recent_item)).getText().toString());
    }

    @Test
    public void aRecentPageReopensAndDeleteModeRemovesOneThenAll() throws Exception {
        // Seeds the preference with newline-separated URLs before start, so the home page reads
        // three entries.
        AppContext.getPreferences().edit().putString("recently_list", base + "/one.html\n" + base + "/two.html\n" + base + "/video.html").apply();
        start();
        open(WebVideoController.HOME);
        KTViewFlowLayout recent = activity.findViewById(R.id.fl_web_recent);
        until(() -> recent.getChildCount() == 3);
        // The middle child is the second stored URL, and tapping it loads that URL in the web
        // view.
        recent.getChildAt(1).performClick();
        assertEquals(base + "/two.html", shadowOf(web).getLastLoadedUrl());

        KTViewDeleteAll deleteAll = activity.findViewById(R.id.dav_delete_all);
        deleteAll.performClick();
        // Delete mode is ready once each item shows its delete marker and the delete-all view has
        // grown to its target width plus its label width, that is, once its animation has ended.
        until(() -> recent.getChildAt(0).findViewById(R.id.v_web_recent_delete).getVisibility() == View.VISIBLE
                && deleteAll.getWidth() == deleteAll.getTargetWidth() + deleteAll.getLabelWidth());
        // In delete mode a tap removes the item instead of opening it; the preference then keeps
        // the remaining two URLs, still joined by newlines.
        recent.getChildAt(0).performClick();
        until(() -> recent.getChildCount() == 2);
        assertEquals(base + "/two.html\n" + base + "/video.html", AppContext.getPreferences().getString("recently_list", null));

        // A second tap on delete-all clears every entry, and the stored value becomes an empty
        // string rather than being removed.
        deleteAll.performClick();
        until(() -> recent.getChildCount() == 0);
        assertEquals("", AppContext.getPreferences().getString("recently_list", null));
    }

    @Test
    public void aVideoThePagePlaysIsListedAndATapCastsIt() throws Exception {
        start();
        String page = base + "/video.html";
        // Loading through the controller, followed by the replay, matches what a real page load
        // would trigger.
        activity.webVideoController().loadUrl(page);
        open(page);
        // When the page finishes, the controller evaluates the raw-video reader script.
        assertEquals(RawVideoReader.INSTANCE.invoke(), shadowOf(web).getLastEvaluatedJavascript());
        // The script hands the web view's interface the source of the page's video.
        String video = new URL(new URL(page), find("<video src=\"([^\"]*)\"", fetch(page))).toString();
        ((WebVideoController) shadowOf(web).getJavascriptInterface("videoCollector")).addVideo(video);

        // The interface call may reach the controller off the main thread, so the test waits for
        // the video to appear in its list.
        until(() -> activity.webVideoController().videos.size() == 1);
        // The TV button opens the list of found videos, each titled by the last path segment of
        // its URL.
        activity.findViewById(R.id.fl_web_tv).performClick();
        KTViewRecycler list = activity.findViewById(R.id.vr_web_videos);
        until(() -> list.getChildCount() == 1);
        assertEquals("clip.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.tv_web_item_title)).getText().toString());
        list.getChildAt(0).performClick();
        // Tapping a video starts the DLNA activity with the video URL as its data.
        Intent cast = shadowOf(activity).getNextStartedActivity();
        assertEquals(KTActivityDLNA.class.getName(), cast.getComponent().getClassName());
        assertEquals(video, cast.getDataString());
    }

    @Test
    public void twoStreamsOfOneItagAreOneVideo() {
        String stream = "https://r1---sn-test.googlevideo.com/videoplayback?itag=137&range=";
        // The two URLs differ only in their range, so KTVideo's equality treats them as one and
        // the set keeps a single element.
        Set<KTVideo> videos = new HashSet<>(Arrays.asList(new KTVideo(stream + "0-999", "", 0L, null), new KTVideo(stream + "1000-1999", "", 0L, null)));
        assertEquals(1, videos.size());
    }

    @Test
    public void aDownloadIsNamedFromItsUrlContentDispositionAndType() {
        UrlFileNamer namer = UrlFileNamer.instance;
        // Only letters, digits and dots stay; a name left with none before its dot is a "file".
        assertEquals("Myclip1.mp4", namer.resolveFileName("http://videos.test/My%20clip%20(1).mp4", null, "video/mp4"));
        // The percent-encoded name decodes to non-ASCII characters, which are stripped, so nothing
        // remains before the dot.
        assertEquals("file.mp4", namer.resolveFileName("http://videos.test/%E8%A7%86%E9%A2%91.mp4", null, "video/mp4"));
        // A filename in the Content-Disposition header takes precedence over the URL's last
        // segment.
        assertEquals("trailer.webm", namer.resolveFileName("http://videos.test/get?id=7", "attachment; filename=\"trailer.webm\"", "video/webm"));
        // An HLS playlist without a name of its own.
        assertEquals("index.m3u8", namer.resolveFileName("http://videos.test/live/index", null, "application/vnd.apple.mpegurl"));
        // A name sent as UTF-8 in Base64.
        String encoded = Base64.encodeToString("影片.mp4".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // The header holds a MIME encoded word, =?UTF-8?B?...?=, whose Base64 part decodes to the
        // name, which is kept whole. No content type is given in this case.
        assertEquals("影片.mp4", namer.resolveFileName("http://videos.test/get?id=8", "attachment; filename=\"=?UTF-8?B?" + encoded + "?=\"", null));
    }
}
