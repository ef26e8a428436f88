/*
 * Starts the privacy page the way the side menu does, then builds the activity from the intent
 * that Robolectric recorded. The test checks that the web view loads the bundled asset and that
 * the asset holds the policy heading.
 */
package com.quamevel.kutogroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KTActivityPrivacyPolicyTest {
    @Test
    public void theMenuOpensThePrivacyPage() throws Exception {
        // As the side menu's entry starts it: from the application, in a new task, no extras.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent();
        intent.setClass(app, KTActivityPrivacyPolicy.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
        // Robolectric records the start instead of launching the activity, so the recorded intent
        // is read back and used to build it.
        Intent started = shadowOf(app).getNextStartedActivity();

        KTActivityPrivacyPolicy page = Robolectric.buildActivity(KTActivityPrivacyPolicy.class, started).setup().get();
        WebView web = (WebView) shadowOf(page).getContentView();
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy.html", url);
        // Removing the asset URL prefix leaves the path inside the assets folder, here
        // privacy.html.
        try (InputStream in = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Privacy policy</h1>"));
        }
    }
}
