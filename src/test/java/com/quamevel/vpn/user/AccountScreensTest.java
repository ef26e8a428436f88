package com.quamevel.vpn.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.quamevel.pay.KTCreditCardActivity;
import com.quamevel.vpn.R;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.guard.InviteCallback;
import app.guard.ProfileManager;
import app.guard.SimpleCallback;
import app.guard.TokenGenerator;
import app.guard.UserAccountManager;
import app.lifecycle.AppContext;
import app.list.animation.DragGridView;
import appserver.AppServer;
import kotlin.Unit;
import model.UserInfo;
import settings.Settings2;
import testsupport.ServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Robolectric's application, used to resolve string resources and to get the clipboard.
     */
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp; tests read the codes it mailed from it.
     */
    AppServer server;

    /** A log-in refreshes the server lists; that ends within the test, not in the next one. */
    @After
    public void settle() throws Exception {
        until(() -> !ProfileManager.INSTANCE.hasPendingRequests());
    }

    @Before
    public void setUp() throws Exception {
        server = ServerStandIn.start();
        // Drops any user a previous test left in the static cache.
        UserAccountManager.cachedUserInfo = null;
    }

    @Test
    public void registerWithMailedCodeAndInviteThenLogIn() throws Exception {
        // The inviter's id is what the invite code below encodes.
        int inviter = post("register", account("inviter")).getInt("id");
        // The inviter leaves this device, so its invite may be used here.
        post("logout", new JSONObject().put("id", inviter));
        // nanoTime gives a new address on each call, so registering does not collide with an
        // account made earlier on the same server.
        String email = "new" + System.nanoTime() + "@mail.test";

        KTActivityLogin login = Robolectric.buildActivity(KTActivityLogin.class,
                new Intent(app, KTActivityLogin.class).putExtra("register", true)).setup().get();
        // The order of the checks matters. The bad email is refused first. Then the five-character
        // password "12345" is refused while "secret1" is accepted.
        type(login, R.id.vi_user_center_email, "not-an-email");
        refused(login, R.string.str_user_center_invalid_email);
        type(login, R.id.vi_user_center_email, email);
        type(login, R.id.vi_user_center_password, "12345");
        refused(login, R.string.str_user_center_invalid_password);
        type(login, R.id.vi_user_center_password, "secret1");
        // Same TokenGenerator arguments the user center uses to display an invite code, so this is
        // the code a real inviter would share.
        type(login, R.id.vi_user_center_invite, new TokenGenerator(999, 0, 2).encode(inviter));
        assertEquals(View.VISIBLE, login.findViewById(R.id.ly_user_center_vcode).getVisibility());
        login.findViewById(R.id.tv_user_center_send).performClick();
        // Polls the server until it has recorded a code mailed to this address, so the code exists
        // before it is typed.
        until(() -> server.mailedCode(email) != null);
        String code = server.mailedCode(email);
        // Picks a code certain to differ from the mailed one: "1111" if the mailed code is "0000",
        // otherwise "0000".
        type(login, R.id.vi_user_center_vcode, code.equals("0000") ? "1111" : "0000");
        refused(login, R.string.str_user_center_wrong_code);

        type(login, R.id.vi_user_center_vcode, code);
        login.findViewById(R.id.tv_login_login).performClick();
        // The login screen finishes only after the server accepts the registration.
        until(login::isFinishing);
        assertEquals(View.VISIBLE, login.findViewById(R.id.fl_register_gift).getVisibility());
        UserInfo user = UserAccountManager.INSTANCE.getUserInfo();
        assertEquals(email, user.email);
        // An invited sign-up starts with 10 points; the points test sees the same count.
        assertEquals(10, user.point);

        // Clears both the stored user and the cache, so logIn has to go through the server, and a
        // matching id proves the password was saved.
        Settings2.INSTANCE.setUserInfo("");
        UserAccountManager.cachedUserInfo = null;
        assertEquals(user.id, logIn(email, "secret1").id);
    }

    @Test
    public void forgottenPasswordIsResetWithMailedCode() throws Exception {
        JSONObject account = account("forget");
        post("register", account);
        String email = account.getString("email");

        // Built without the register extra, so it opens in sign-in mode.
        KTActivityLogin login = Robolectric.buildActivity(KTActivityLogin.class).setup().get();
        // Google sign-in is Play services' own screen (no sign-in service answers here).
        login.findViewById(R.id.ly_sign_in_google).performClick();
        ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(60875, google.requestCode);
        assertEquals(SignInHubActivity.class.getName(), google.intent.getComponent().getClassName());
        // Switches the form to password reset, where the send button and code field are used.
        login.findViewById(R.id.tv_user_center_forget).performClick();
        type(login, R.id.vi_user_center_email, email);
        type(login, R.id.vi_user_center_password, "secret2");
        // No code yet: nothing was mailed, so an empty one is wrong.
        refused(login, R.string.str_user_center_wrong_code);
        login.findViewById(R.id.tv_user_center_send).performClick();
        until(() -> server.mailedCode(email) != null);
        // The server resets a password only with the code it mailed.
        AtomicReference<Boolean> reset = new AtomicReference<>();
        // A direct forget request with no code must come back false, which shows the mailed code
        // is required.
        UserAccountManager.INSTANCE.postRequest(false, "forget", new JSONObject().put("email", email).put("password", "other1"),
                new SimpleCallback(ok -> { reset.set((Boolean) ok); return Unit.INSTANCE; }));
        assertFalse(ServerStandIn.await(reset));
        // Now the mailed code is typed into the screen, which resets the password to "secret2".
        type(login, R.id.vi_user_center_vcode, server.mailedCode(email));
        login.findViewById(R.id.tv_login_login).performClick();
        // Done brings back the sign-in form.
        until(() -> login.findViewById(R.id.ly_sign_in_google) != null);
        assertEquals(app.getString(R.string.str_global_done), ShadowToast.getTextOfLatestToast());
        // Logging in with "secret2" proves the reset took effect and the refused "other1" did not.
        assertEquals(email, logIn(email, "secret2").email);
    }

    @Test
    public void userCenterShowsTheAccountCopiesTheInviteCodeAndLogsOut() throws Exception {
        // Signing up with inviter 0 gives no points, so "0" is expected below.
        UserInfo user = signUp(0);
        KTActivityUserCenter center = Robolectric.buildActivity(KTActivityUserCenter.class).setup().get();
        String invite = new TokenGenerator(999, 0, 2).encode(user.id);
        assertEquals(user.email, text(center, R.id.tv_user_center_email));
        assertEquals(invite, text(center, R.id.tv_user_center_invite));
        assertEquals("0", text(center, R.id.tv_user_center_point));
        // A fresh account shows one VIP day, formatted through the same string resource.
        assertEquals(app.getString(R.string.str_slide_vip_days, 1), text(center, R.id.tv_user_center_days));

        center.findViewById(R.id.ly_user_center_invite).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(invite, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // This control logs out through a confirm dialog, and the dialog's OK button confirms it.
        center.findViewById(R.id.fl_right_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        // The log-in row reappearing marks the end of logout; after it there is no stored user and
        // the invite shows "-".
        until(() -> center.findViewById(R.id.fl_user_center_login).getVisibility() == View.VISIBLE);
        assertNull(UserAccountManager.INSTANCE.getUserInfo());
        assertEquals("-", text(center, R.id.tv_user_center_invite));
        // With no user stored, the promo list stays empty.
        KTActivityPromo promos = Robolectric.buildActivity(KTActivityPromo.class).setup().get();
        assertEquals(0, ((DragGridView) promos.findViewById(R.id.vl_promo_list)).getAdapter().getCount());
    }

    @Test
    public void promoPickedFromTheListSetsThePriceOfItsPlan() throws Exception {
        UserInfo user = signUp(0);
        // A lucky draw's prizes include a promo.
        for (int i = 0; i < 200 && post("lucky", new JSONObject().put("id", user.id)).getJSONObject("user").getInt("promo_count") == 0; i++) {
        }
        KTActivityUserCenter center = Robolectric.buildActivity(KTActivityUserCenter.class).setup().get();
        center.findViewById(R.id.ly_user_center_promo).performClick();
        // The user center opens the promo list for a result; that same intent is used to build the
        // list and to return the result.
        ShadowActivity.IntentForResult opened = shadowOf(center).getNextStartedActivityForResult();
        // The list starts empty (its adapter's own first load) and the server's answer fills it, as
        // from a distant server; an answer on loopback could come before that first load.
        AppServer.answerDelay = 500;
        KTActivityPromo promos;
        try {
            // Building the list is inside the try, so the delay is reset even if setup or the wait
            // fails.
            promos = Robolectric.buildActivity(KTActivityPromo.class, opened.intent).setup().get();
            DragGridView list = promos.findViewById(R.id.vl_promo_list);
            until(() -> list.getAdapter().getCount() > 0);
        } finally {
            AppServer.answerDelay = 0;
        }
        DragGridView list = promos.findViewById(R.id.vl_promo_list);
        // getView(0, null, list) makes a new row view whose click sets the activity result, so the
        // grid does not need to be laid out.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(promos).getResultCode());
        Intent picked = shadowOf(promos).getResultIntent();
        // Hands the picked promo back to the user center as if the promo screen had returned.
        shadowOf(center).receiveResult(opened.intent, Activity.RESULT_OK, picked);

        JSONObject promo = new JSONObject(picked.getStringExtra("promo"));
        // The plan index comes from the sku prefix: "vpn_weekly" gives 0, "vpn_monthly" gives 1,
        // and anything else gives 2, the yearly plan. For a monthly sku, only the monthly row
        // stays enabled and shows the price.
        int plan = promo.getString("sku").startsWith("vpn_weekly") ? 0 : promo.getString("sku").startsWith("vpn_monthly") ? 1 : 2;
        int[] prices = {R.id.tv_vip_weekly, R.id.tv_vip_monthly, R.id.tv_vip_yearly};
        int[] rows = {R.id.ly_vip_weekly, R.id.ly_vip_monthly, R.id.ly_vip_yearly};
        // The amount is in hundredths, so 199 displays as "$1.99".
        assertEquals(String.format("$%.2f", promo.getInt("amount") / 100f), text(center, prices[plan]));
        assertEquals(promo.getInt("amount"), center.getAmount());
        // A discount of 20 is shown as "-20%".
        assertEquals("-" + promo.getInt("discount") + "%", text(center, R.id.tv_user_center_promo_count));
        for (int i = 0; i < 3; i++) {
            assertEquals(i == plan, center.findViewById(rows[i]).isEnabled());
        }
    }

    @Test
    public void pointsAreExchangedUntilTheServerRefuses() throws Exception {
        // The inviter logs out so its invite may be used on this device, and signUp(inviter) then
        // starts the new user with 10 points.
        int inviter = post("register", account("inviter")).getInt("id");
        post("logout", new JSONObject().put("id", inviter));
        signUp(inviter);
        KTActivityPoint points = Robolectric.buildActivity(KTActivityPoint.class).setup().get();
        assertEquals("10", text(points, R.id.tv_point_count));
        // The first child of the exchange row is the option clicked both times below.
        View oneDay = ((android.view.ViewGroup) points.findViewById(R.id.ly_point_exchange)).getChildAt(0);

        oneDay.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        // The first exchange uses all 10 points; the wait ends when the count reads "0".
        until(() -> "0".equals(text(points, R.id.tv_point_count)));
        assertEquals(app.getString(R.string.str_global_done), ShadowToast.getTextOfLatestToast());

        oneDay.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        // With 0 points left the server refuses, a failure toast appears, and the count stays "0".
        until(() -> app.getString(R.string.str_point_exchange_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(points, R.id.tv_point_count));
    }

    @Test
    public void paymentResultGrantsOnlyWithAnOrderNumberThatPassesTheCheck() throws Exception {
        UserInfo user = signUp(0);
        KTActivityUserCenter center = Robolectric.buildActivity(KTActivityUserCenter.class).setup().get();
        // No store answers here.
        center.findViewById(R.id.ly_pay_google).performClick();
        // No billing service answers under Robolectric, so tapping the store button only shows the
        // warning.
        assertEquals(app.getString(R.string.str_billing_warning), ShadowToast.getTextOfLatestToast());

        center.findViewById(R.id.ly_pay_credit).performClick();
        ShadowActivity.IntentForResult order = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(KTCreditCardActivity.class.getName(), order.intent.getComponent().getClassName());
        assertEquals(String.valueOf(user.id), order.intent.getStringExtra("uid"));
        // The card screen receives the user id as a string and the amount as 199.
        assertEquals(199, order.intent.getIntExtra("amount", 0));

        // Cleared so the null check below sees only toasts raised by this result.
        ShadowToast.reset();
        // A result whose value starts with "PAID_" grants nothing and shows no toast.
        shadowOf(center).receiveResult(order.intent, Activity.RESULT_OK, paid("PAID_test-device"));
        assertFalse(Settings2.INSTANCE.getSubscribed());
        assertNull(ShadowToast.getTextOfLatestToast());

        // A result whose value starts with "KUTO_" subscribes the user, sets the refresh tip and
        // shows the done toast.
        shadowOf(center).receiveResult(order.intent, Activity.RESULT_OK, paid("KUTO_test-device"));
        assertTrue(Settings2.INSTANCE.getSubscribed());
        assertTrue(Settings2.INSTANCE.isShowRefreshTip());
        assertEquals(app.getString(R.string.str_global_done), ShadowToast.getTextOfLatestToast());
    }

    static Intent paid(String prefix) {
        // The current time is appended so each encoded value differs, and the app's own codec
        // encodes it so the screen can decode it.
        return new Intent().putExtra("sec", AppContext.getCodec().encode(prefix + System.currentTimeMillis()));
    }

    /**
     * Logs in through a new login screen and returns the user stored once that screen finishes.
     */
    UserInfo logIn(String email, String password) throws InterruptedException {
        KTActivityLogin login = Robolectric.buildActivity(KTActivityLogin.class).setup().get();
        type(login, R.id.vi_user_center_email, email);
        type(login, R.id.vi_user_center_password, password);
        login.findViewById(R.id.tv_login_login).performClick();
        until(login::isFinishing);
        return UserAccountManager.INSTANCE.getUserInfo();
    }

    /** An account registered and stored on this device, as the app's register answer saves it. */
    public static UserInfo signUp(int inviter) throws Exception {
        AtomicReference<Object> user = new AtomicReference<>();
        // The callback receives the saved user, and await blocks until it arrives.
        UserAccountManager.INSTANCE.postRequest(false, "register", account("user").put("invite_user_id", inviter),
                new InviteCallback(u -> { user.set(u); return Unit.INSTANCE; }));
        return (UserInfo) ServerStandIn.await(user);
    }

    static JSONObject account(String name) throws Exception {
        // Each call makes a new address; "secret1" passes the app's password check, as the
        // register test shows.
        return new JSONObject().put("email", name + System.nanoTime() + "@mail.test").put("password", "secret1");
    }

    /** Posts straight to the server; the answer's data, nothing stored. */
    static JSONObject post(String route, JSONObject body) throws Exception {
        AtomicReference<String> data = new AtomicReference<>();
        // The reply is stored as code + "|" + data so the test can wait on a single value.
        UserAccountManager.INSTANCE.postRequest(false, route, body, (code, d) -> { data.set(code + "|" + d); return Unit.INSTANCE; });
        String answer = ServerStandIn.await(data);
        // The split is at the first '|', so "code|{...}" yields the whole JSON even if the data
        // itself contains '|'. A reply that is not an object becomes an empty JSONObject, and then
        // any getInt on it throws.
        String json = answer.substring(answer.indexOf('|') + 1);
        return json.startsWith("{") ? new JSONObject(json) : new JSONObject();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void refused(Activity login, int message) {
        // Clicks submit and expects the newest toast to be the given message.
        login.findViewById(R.id.tv_login_login).performClick();
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Runs the main looper, its clock kept up with real time, until the condition holds (or 20 s pass). */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before any idling. Each pass moves the looper 10 ms and sleeps
        // 10 ms of real time, so the looper clock keeps pace with server answers coming from other
        // threads.
        for (long end = System.currentTimeMillis() + 20_000L; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        // Checks the condition once more, so a timeout fails here rather than passing silently.
        assertTrue(done.getAsBoolean());
    }
}
