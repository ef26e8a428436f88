package com.quamevel.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import testsupport.ServerStandIn;
import testsupport.SplashStart;
import testsupport.VpnServiceDriver;

/**
 * The start command (README: mvn -B -q test -Dtest=StartRunTest): starts the server stand-in and
 * the launcher activity as Android does, follows it through to the main screen, prints each screen
 * (and each window shown over it) with its visible texts, and writes a PNG of the last one to
 * target/start-run.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartRunTest {
    @Test
    public void theLauncherActivityRunsThroughToTheMainScreen() throws Exception {
        ServerStandIn.start();
        // A null prepare result makes VpnService.prepare report the VPN as already allowed, so no
        // consent screen is opened on the way to the main screen.
        ShadowVpnService.setPrepareResult(null);
        VpnServiceDriver driver = new VpnServiceDriver();
        SplashStart start = new SplashStart(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Printed before start.run(), so this shows the splash as first created, before its start
        // tasks change it.
        print("KTActivitySplash (launcher)", start.splash.getWindow().getDecorView());
        // Read here, right after the splash is created, and asserted only at the end so the run
        // can still be printed.
        boolean killed = ShadowProcess.wasKilled(Process.myPid());
        System.out.println(killed
                ? "ProcessGuard fired: this build has none of the core's 11 native libraries, so the process kill is"
                + " recorded (Robolectric does not end the JVM) and the splash's finish waits on its window.\n"
                + "The run goes on behind the guard with the splash's own start tasks."
                : "ProcessGuard passed.");
        // After run() returns, start.handoff and start.main are set; both are read below.
        start.run();
        System.out.println("Start path: " + start.handoff.getClass().getName() + " opened "
                + start.main.getComponent().getClassName() + " (action " + start.main.getAction() + ")");

        // The main activity gets exactly the intent the splash built, and setup() takes it through
        // create, start and resume so its views exist.
        KTActivityMain main = Robolectric.buildActivity(KTActivityMain.class, start.main).setup().get();
        driver.run();
        // Takes the pager's first child as the page that holds the server list, which needs the
        // pager to have laid out at least one page during setup.
        AbsListView servers = (AbsListView) ((ViewGroup) main.findViewById(R.id.vp_pager)).getChildAt(0).findViewById(R.id.vl_list);
        long end = System.currentTimeMillis() + 20_000L;
        // Each pass moves the looper 50 ms and sleeps 10 ms of real time so background answers can
        // arrive. The wait ends at two list rows or after 20 s; on timeout it does not fail and
        // the screen is printed as it stands.
        while (System.currentTimeMillis() < end && servers.getChildCount() < 2) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // Runs tasks posted for up to one more second, so work started by the last answer is
        // finished before anything is printed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View screen = main.getWindow().getDecorView();
        // WindowManagerGlobal's mViews list holds the root view of every window that has been
        // added; it is read by reflection because it is not public.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // Walks a copy so the loop does not iterate the window manager's own live list.
        for (View window : new ArrayList<>(windows)) {
            if (window.isShown()) {
                print(window == screen ? "KTActivityMain" : "window over KTActivityMain", window);
            }
        }
        File png = new File("target/start-run.png");
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Under NATIVE graphics mode the draw really renders pixels, so the PNG shows the screen.
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");

        assertTrue(killed);
        assertEquals(KTActivityMain.class.getName(), start.main.getComponent().getClassName());
        assertFalse(main.isFinishing());
        assertTrue(png.length() > 0);
    }

    private static void print(String title, View root) {
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        System.out.println("== " + title + " ==");
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    /** The texts of the views that are visible, and on the screen once the window is shown. */
    private static void texts(View view, List<String> texts) {
        // && binds tighter than ||. A view that is not VISIBLE is skipped along with its whole
        // subtree. An attached view is also skipped when no part of it is on screen. A detached
        // view, such as the splash before its window is shown, is judged by visibility alone.
        if (view.getVisibility() != View.VISIBLE || view.isAttachedToWindow() && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are left out so the printout lists only text that is actually shown.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are visited depth first in child order, so texts come out in the order they are
        // drawn.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
