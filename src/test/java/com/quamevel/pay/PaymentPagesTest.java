/*
 * Robolectric tests that run each payment screen against an order for a newly registered account.
 * setUp starts ServerStandIn, registers a unique address and keeps the returned id in uid, which
 * order() puts into every launch intent. The card test fixes one field per pay click and reads the
 * error on the next field. It then idles until the Stripe page is started for result and feeds it
 * a cancel. The three web-payment tests share three helpers: openOrderPage checks what the
 * PostingWebView shadow posted and loaded, returnsOrderOnResultPage drives the WebViewClient to a
 * payresult URL and reads the result intent, and closesAfterTimeout idles a fresh screen through
 * its 30 s timeout.
 */
package com.quamevel.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.quamevel.vpn.R;
import com.stripe.android.PaymentDeclineActivity;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import app.guard.UserAccountManager;
import app.lifecycle.AppContext;
import kotlin.Unit;
import testsupport.PostingWebView;
import testsupport.ServerStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class PaymentPagesTest {
    Application app;
    /**
     * Account id from setUp, kept as a string because order() sends it as a string extra.
     */
    String uid;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server has to be running before postRequest, whose callback only fires once the
        // register call is answered.
        ServerStandIn.start();
        AtomicReference<String> user = new AtomicReference<>();
        // nanoTime in the address gives every setUp a new account, so repeated registrations
        // against the same server never reuse an address. The callback stores the response body as
        // text.
        UserAccountManager.INSTANCE.postRequest(false, "register", new JSONObject().put("email", "pay" + System.nanoTime() + "@mail.test")
                .put("password", "secret1"), (code, data) -> { user.set(String.valueOf(data)); return Unit.INSTANCE; });
        // The body returned by ServerStandIn.await is parsed as JSON, and its integer "id" becomes
        // uid, for example 17 becomes "17".
        uid = String.valueOf(new JSONObject(ServerStandIn.await(user)).getInt("id"));
    }

    @Test
    public void badCardFieldsAreRefusedThenAGoodCardGetsItsTokenAndIsDeclined() throws Exception {
        KTCreditCardActivity activity = Robolectric.buildActivity(KTCreditCardActivity.class, order(KTCreditCardActivity.class)).setup().get();
        // The order's amount of 499 is shown in the title as "$4.99".
        assertEquals("$4.99", ((TextView) activity.findViewById(R.id.tv_card_title)).getText().toString());
        EditText number = activity.findViewById(R.id.et_new_card_number);
        EditText date = activity.findViewById(R.id.et_new_card_date);
        EditText postal = activity.findViewById(R.id.et_new_card_postal_code);
        View pay = activity.findViewById(R.id.tv_pay_pay);

        // This number is refused before anything is sent. Each later click fixes the field that
        // was just flagged and expects an error on the next one: number, then date, then postal
        // code.
        number.setText("4242424242424241");
        pay.performClick();
        assertEquals(app.getString(R.string.str_stripe_not_valid_number), String.valueOf(number.getError()));
        number.setText("4242424242424242");
        date.setText("01/20");
        pay.performClick();
        assertEquals(app.getString(R.string.str_stripe_not_valid_date), String.valueOf(date.getError()));
        // December of next year in two digits. In 2025, for example, 2025 % 100 + 1 = 26 gives
        // "12/26", so the date is always in the future, while "01/20" is in the past.
        date.setText("12/" + (Calendar.getInstance().get(Calendar.YEAR) % 100 + 1));
        pay.performClick();
        assertEquals(app.getString(R.string.str_stripe_not_valid_postal_code), String.valueOf(postal.getError()));
        postal.setText("10001");
        ((EditText) activity.findViewById(R.id.et_new_card_cvc)).setText("123");
        pay.performClick();

        // With the server's token the card goes to Stripe's payment page, which declines it.
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult stripePage = null;
        // The token comes back asynchronously, so the loop idles the main looper every 10 ms of
        // real time until an activity started for result shows up or 20 s pass.
        for (long end = System.currentTimeMillis() + 20_000L; stripePage == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            stripePage = shadow.getNextStartedActivityForResult();
        }
        assertEquals(PaymentDeclineActivity.class.getName(), stripePage.intent.getComponent().getClassName());
        // A RESULT_CANCELED with no data from the Stripe page shows the decline toast and leaves
        // the card screen open for another try.
        shadow.receiveResult(stripePage.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Your card was declined.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The valid card is offered the next time, its number masked.
        KTCreditCardActivity next = Robolectric.buildActivity(KTCreditCardActivity.class, order(KTCreditCardActivity.class)).setup().get();
        assertEquals(View.VISIBLE, next.findViewById(R.id.ly_last_used).getVisibility());
        assertEquals("4242 **** **** 4242", ((TextView) next.findViewById(R.id.tv_last_card_number)).getText().toString());
    }

    @Test
    public void unionPayOrderPageLoadsItsResultPageReturnsTheOrderAndTheTimeoutCloses() throws Exception {
        // Unlike Alipay, UnionPay and PayPal need no onPageCommitVisible call before the result
        // page is handled.
        returnsOrderOnResultPage(openOrderPage(KTUnionPayActivity.class, "unionpay"), "unionpay");
        closesAfterTimeout(KTUnionPayActivity.class);
    }

    @Test
    public void alipayOrderPageShowsItsResultPageReturnsTheOrderAndTheTimeoutCloses() throws Exception {
        KTAlipayActivity activity = openOrderPage(KTAlipayActivity.class, "alipay");
        WebView webView = webView(activity);
        // The Alipay WebView becomes visible only once the client is told that the posted URL
        // committed. The test calls the client directly with the URL the shadow recorded.
        webViewClient(webView).onPageCommitVisible(webView, ((PostingWebView) Shadow.extract(webView)).postedUrl);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The page showed, so the timeout no longer runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(activity.isFinishing());
        returnsOrderOnResultPage(activity, "alipay");
        closesAfterTimeout(KTAlipayActivity.class);
    }

    @Test
    public void paypalOrderPageLoadsItsResultPageReturnsTheOrderAndTheTimeoutCloses() throws Exception {
        returnsOrderOnResultPage(openOrderPage(KTPaypalActivity.class, "paypal"), "paypal");
        closesAfterTimeout(KTPaypalActivity.class);
    }

    /** The order as the user center's ActionClickListener sends it. */
    Intent order(Class<? extends Activity> page) {
        // The amount is in cents (499 shows as $4.99), and promo_id 0 sends the order without a
        // promotion id.
        return new Intent(app, page).putExtra("uid", uid).putExtra("sku", "vpn_monthly").putExtra("amount", 499).putExtra("promo_id", 0);
    }

    <T extends Activity> T openOrderPage(Class<T> page, String route) {
        T activity = Robolectric.buildActivity(page, order(page)).setup().get();
        PostingWebView shadow = Shadow.extract(webView(activity));
        assertEquals("http://api." + AppContext.domain + "/" + route, shadow.postedUrl);
        // The loaded page text doubles as the failure message, so a wrong page is shown in the
        // test report.
        assertTrue(shadow.page, shadow.page.contains("service can't be reached from here: no payment was made"));
        return activity;
    }

    void returnsOrderOnResultPage(Activity activity, String type) {
        WebView webView = webView(activity);
        // WebResourceRequest is an interface, so a dynamic proxy stands in for it. Every method
        // call on the proxy returns the same payresult Uri, which is the value getUrl needs.
        WebResourceRequest resultPage = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("https://pay.test/payresult?order=1"));
        // The client has to consume the navigation (return true) for the order to be returned.
        assertTrue(webViewClient(webView).shouldOverrideUrlLoading(webView, resultPage));
        // Finishing can come after a delay, so one second of looper time runs before the result is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("vpn_monthly", result.getStringExtra("sku"));
        assertEquals(499, result.getIntExtra("amount", 0));
        assertEquals(type, result.getStringExtra("type"));
        // The user center grants only an order number that decodes to this prefix.
        String sec = new String(AppContext.getCodec().decode(result.getStringExtra("sec")), StandardCharsets.UTF_8);
        assertTrue(sec, sec.startsWith("KUTO_test-device"));
    }

    void closesAfterTimeout(Class<? extends Activity> page) {
        // A new screen is built so that the earlier instance, already finished, does not affect
        // the timing. No close after 29 s but a close after 30 s pins the timeout between them.
        Activity activity = Robolectric.buildActivity(page, order(page)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(app.getString(R.string.str_stripe_network_error), ShadowToast.getTextOfLatestToast());
    }

    static WebView webView(Activity activity) {
        // The screen's WebView is the first child of the content root.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static WebViewClient webViewClient(WebView webView) {
        // The client is read back from the PostingWebView shadow that captured it when the screen
        // set it.
        return ((PostingWebView) Shadow.extract(webView)).getWebViewClient();
    }
}
