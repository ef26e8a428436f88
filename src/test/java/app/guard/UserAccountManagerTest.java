/*
 * Robolectric tests of UserAccountManager's account flow against the server that ServerStandIn
 * starts. They cover mailing a verification code, registering with and without an inviter, logging
 * in and out, refreshing the user info, and the toast shown when a login, a registration or an
 * invite code is refused. Every request goes through post, which calls postRequest with the
 * callback class the app uses for that route and waits for its value; register builds the
 * registration body on top of post. User info lives in two places, Settings2's stored JSON and
 * UserAccountManager.cachedUserInfo, and the tests clear the cache to force a reread from storage.
 */
package app.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quamevel.vpn.R;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import appserver.AppServer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import model.UserInfo;
import settings.Settings2;
import testsupport.ServerStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserAccountManagerTest {
    /**
     * The object returned by ServerStandIn.start, kept so a test can read back the code it mailed.
     */
    AppServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerStandIn.start();
        // Clears the in-memory user info before each test, so getUserInfo cannot return a user
        // left over from an earlier test.
        UserAccountManager.cachedUserInfo = null;
    }

    @Test
    public void codeIsSentThenAnInvitedAccountRegistersAndLogsIn() throws Exception {
        // System.nanoTime makes each address new, so the server never sees an earlier run's
        // account.
        UserInfo inviter = register("inviter" + System.nanoTime() + "@mail.test", 0);
        // The inviter leaves this device, so its invite may be used here.
        assertTrue(post("logout", new JSONObject().put("id", inviter.id), LogoutCallback::new));

        String email = "new" + System.nanoTime() + "@mail.test";
        AtomicReference<Boolean> sent = new AtomicReference<>();
        // verifyEmailCode is given the code itself, and mailedCode reads back the same code from
        // what the server mailed.
        UserAccountManager.INSTANCE.verifyEmailCode("4321", email, ok -> { sent.set(ok); return Unit.INSTANCE; });
        assertTrue(ServerStandIn.await(sent));
        assertEquals("4321", server.mailedCode(email));

        // Registering with the inviter's id gives the new account more than zero points.
        UserInfo user = register(email, inviter.id);
        assertNotNull(user);
        assertTrue(user.point > 0);
        // Emptying both the stored JSON and the cache means the next getUserInfo can only return
        // what the login saves.
        Settings2.INSTANCE.setUserInfo("");
        UserAccountManager.cachedUserInfo = null;
        // Logs in with the same password register uses and google_flag false; both the returned
        // user and the saved one must carry the registered id.
        UserInfo loggedIn = post("login", new JSONObject().put("email", email).put("password", "secret1")
                .put("google_flag", false), UserAuthCallback::new);
        assertEquals(user.id, loggedIn.id);
        assertEquals(user.id, UserAccountManager.INSTANCE.getUserInfo().id);
    }

    @Test
    public void userInfoIsFetchedAndSavedThenLogoutClearsIt() throws Exception {
        UserInfo user = register("info" + System.nanoTime() + "@mail.test", 0);
        // Writes point 99 into storage and drops the cache, so getUserInfo has to rebuild from the
        // stored JSON.
        Settings2.INSTANCE.setUserInfo(new JSONObject(Settings2.INSTANCE.getUserInfo()).put("point", 99).toString());
        UserAccountManager.cachedUserInfo = null;
        assertEquals(99, UserAccountManager.INSTANCE.getUserInfo().point);

        AtomicReference<Boolean> synced = new AtomicReference<>();
        // The refresh replaces both the cache and the stored JSON with the server's copy, whose
        // point is 0.
        UserAccountManager.INSTANCE.refreshUserInfo(true, ok -> { synced.set(ok); return Unit.INSTANCE; });
        assertTrue(ServerStandIn.await(synced));
        assertEquals(0, UserAccountManager.INSTANCE.getUserInfo().point);
        assertEquals(0, new JSONObject(Settings2.INSTANCE.getUserInfo()).getInt("point"));

        // A sign-in day of 3 is set so the logout can be seen resetting it to -1.
        Settings2.INSTANCE.setSigninDay(3);
        assertTrue(post("logout", new JSONObject().put("id", user.id), LogoutCallback::new));
        assertEquals("", Settings2.INSTANCE.getUserInfo());
        assertNull(UserAccountManager.INSTANCE.getUserInfo());
        assertEquals(-1, Settings2.INSTANCE.getSigninDay());
    }

    @Test
    public void wrongPasswordRepeatedEmailAndWrongInviteCodeAreRefused() throws Exception {
        String email = "taken" + System.nanoTime() + "@mail.test";
        // Registers the address once, so the second register below meets an existing account.
        register(email, 0);

        // A refused login hands the callback null, which post returns as null; the toast then
        // names the reason.
        assertNull(post("login", new JSONObject().put("email", email).put("password", "wrong1")
                .put("google_flag", false), UserAuthCallback::new));
        assertToast(R.string.str_user_center_user_pwd_auth_failed);

        assertNull(register(email, 0));
        assertToast(R.string.str_user_center_user_exists);

        // 999999 is an inviter id the server is expected not to know, so the registration is
        // refused.
        assertNull(register("other" + System.nanoTime() + "@mail.test", 999999));
        assertToast(R.string.str_user_center_invite_invalid);
    }

    /**
     * Uses a fixed password and device name, with 0 passed for no inviter. Returns the new user,
     * or null when the server refuses.
     */
    UserInfo register(String email, int inviterId) throws Exception {
        return post("register", new JSONObject().put("email", email).put("password", "secret1")
                .put("invite_user_id", inviterId).put("register_device", "robolectric"), InviteCallback::new);
    }

    /** Posts a route through UserAccountManager with the callback the app uses for it; null results count as "none". */
    @SuppressWarnings("unchecked")
    static <T> T post(String route, JSONObject body, Function<Function1, Function2> callback) throws Exception {
        // A null value is stored as NONE, so the reference is non-null once the callback has run;
        // post turns NONE back into null.
        AtomicReference<Object> result = new AtomicReference<>();
        // callback.apply wraps the recording function in the app's own callback class for the
        // route, such as InviteCallback for register.
        UserAccountManager.INSTANCE.postRequest(true, route, body,
                callback.apply(value -> { result.set(value == null ? NONE : value); return Unit.INSTANCE; }));
        Object value = ServerStandIn.await(result);
        return value == NONE ? null : (T) value;
    }

    /**
     * Marker meaning the callback answered null; it is compared by identity.
     */
    static final Object NONE = new Object();

    static void assertToast(int text) {
        // Only the latest toast is compared, so each check must follow the request whose toast it
        // expects.
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
    }
}
