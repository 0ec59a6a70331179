/*
 * Robolectric tests of account login, Google binding and password change against a local
 * GameServer that is started before each test and stopped after it. Each test drives the SDK's
 * login or bind class with a callback that records its answer, and await polls that record until
 * the asynchronous work reports. setUp configures the shared IGGSDK singleton and clears the
 * static IGGAccountSession.currentSession, because both outlive a single test and would otherwise
 * carry one test's session into the next.
 */
package com.syvitia.sdk.account;

import static com.syvitia.sdk.service.ServiceTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.emailauthentication.IGGEmailPasswordDialogManager;
import com.syvitia.sdk.error.IGGException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IGGAccountTest {

    private GameServer server;

    /** Records what a login listener is told. */
    private static class Result implements IGGLoginListener {
        /**
         * The error and session from the last callback; onLocalSessionExpired leaves error null.
         */
        IGGException error;
        IGGAccountSession session;
        boolean expired;
        /**
         * Set by either callback, so awaiting it returns after whichever of the two fires first.
         */
        boolean done;

        @Override
        public void onLoginFinished(IGGException error, IGGAccountSession session) {
            this.error = error;
            this.session = session;
            done = true;
        }

        @Override
        public void onLocalSessionExpired(boolean expired, IGGAccountSession session) {
            this.expired = expired;
            // In the expired case the session is the expired one that was stored locally.
            this.session = session;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        IGGSDK sdk = IGGSDK.sharedInstance();
        sdk.setApplication(RuntimeEnvironment.getApplication());
        sdk.setGameId("1056019902");
        sdk.setDeviceRegisterId(new IGGSDK.IGGDeviceIdInfo());
        // Without this, login would reuse an in-memory session from an earlier test instead of
        // starting from stored state.
        IGGAccountSession.currentSession = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the default login with a null second argument and blocks until a callback sets done;
     * the returned Result holds whichever callback fired.
     */
    private static Result login() {
        final Result result = new Result();
        new IGGAccountLogin().login(result, null);
        await(() -> result.done);
        return result;
    }

    @Test
    public void guestLoginThenRestartRestoresTheSameSessionWithoutTheServer() {
        IGGAccountSession guest = login().session;
        assertEquals(IGGLoginType.GUEST, guest.getLoginType());
        assertTrue(guest.isValid());

        // Stopping the server and dropping the in-memory session forces the second login to
        // rebuild the session from what the first login saved. Matching IGG id and access key show
        // it came from local storage, since the server cannot answer.
        server.stop();
        IGGAccountSession.currentSession = null;
        Result restored = login();

        assertTrue(restored.error.isNone());
        assertEquals(guest.getIGGId(), restored.session.getIGGId());
        assertEquals(guest.getAccesskey(), restored.session.getAccesskey());
        assertEquals(IGGLoginType.GUEST, IGGAccountSession.currentSession.getLoginType());
    }

    @Test
    public void facebookLoginWithTheStandInTokenMakesAFacebookSession() {
        // The token is placed in the static current-token slot, then read back so its user id and
        // token string can be passed to the Facebook login.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1", "app", "fb-user-1", null, null));
        AccessToken token = AccessToken.getCurrentAccessToken();
        final Result result = new Result();

        new IGGAccountLogin().loginWithFacebook(token.getUserId(), token.getToken(), result);
        await(() -> result.done);

        assertTrue(result.error.isNone());
        assertEquals(IGGLoginType.FACEBOOK, result.session.getLoginType());
        assertEquals("fb-user-1", result.session.getThirdPlatformId());
        assertTrue(result.session.isValid());
    }

    @Test
    public void googleBindSetsTheBindFlagAndKeepsIt() {
        // Logs in first so a guest session exists to bind; its bind flag starts false.
        assertFalse(login().session.isHasBind());
        String email = "player@gmail.example";
        // Registers a Google-type account in the shadowed AccountManager so the bind can find this
        // email on the device.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
        // bound[0] receives isSuccess and bound[1] marks that the callback ran; an array lets the
        // lambda write them.
        final boolean[] bound = {false, false};

        new IGGAccountBind().bindToGooglePlay(email, Robolectric.buildActivity(Activity.class).get(),
                (error, isSuccess, needConfirm, reconnect) -> {
                    bound[0] = isSuccess;
                    bound[1] = true;
                });
        await(() -> bound[1]);

        assertTrue(bound[0]);
        assertTrue(IGGAccountSession.currentSession.isHasBind());
        // restoreAsCurrent reads the saved session, so this shows the flag was persisted and not
        // only set in memory.
        assertTrue(IGGAccountSession.restoreAsCurrent().isHasBind());
    }

    @Test
    public void passwordChangedOnTheModificationPageLogsInAndTheOldOneIsWrong() throws Exception {
        final String[] registered = {null};
        // The errCode is awaited; "0" is the success code this test expects before opening the
        // dialog.
        new IGGAccountLogin().registerIGGAccount("hero", "secret", "hero@mail.example", true,
                (error, iggId, errCode, errMsg) -> registered[0] = errCode);
        await(() -> registered[0] != null);
        assertEquals("0", registered[0]);
        IGGEmailPasswordDialogManager.sharedInstance().showPasswordModificationDialog(
                Robolectric.buildActivity(Activity.class).setup().get(), View.VISIBLE);
        // The test relies on the dialog layout: the content view's first child is a container
        // whose first child is the WebView.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        WebView page = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Robolectric's WebView loads nothing, so the test posts the page's form to the page's URL.
        HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        // Enabling output turns the request into a POST carrying the form body.
        form.setDoOutput(true);
        form.getOutputStream().write("password=secret&new_password=newer".getBytes(StandardCharsets.UTF_8));
        assertTrue(new String(form.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Password changed"));

        // The old password is now rejected with code 111004 and status B101, while the new one
        // logs in with no error.
        Object[] old = loginWithIGGAccount("hero", "secret");
        assertEquals("111004", ((IGGException) old[0]).getCode());
        assertEquals("B101", old[1]);
        assertTrue(((IGGException) loginWithIGGAccount("hero", "newer")[0]).isNone());
    }

    /** The error and the status the IGG account login reports. */
    private static Object[] loginWithIGGAccount(String name, String password) {
        // Index 0 holds the error and index 1 the status; the status is what gets awaited.
        final Object[] login = new Object[2];
        new IGGAccountLogin().loginWithIGGAccount(name, password, (error, session, status, errMsg) -> {
            login[0] = error;
            login[1] = status;
        });
        await(() -> login[1] != null);
        return login;
    }

    @Test
    public void emptyAuthCodeGivesItsCode() {
        Result empty = new Result();
        // No await is needed: an empty auth code is reported synchronously, before any request,
        // with code 110704.
        new IGGAccountLogin().loginWithTwitterAccount("", "twitter-user", "secret", empty);
        assertEquals("110704", empty.error.getCode());
    }

    @Test
    public void anExpiredSessionIsReportedAsExpired() {
        // Stores a guest session whose expiry lies in the past, so the following login reports it
        // through onLocalSessionExpired with expired true and the stored IGG id.
        IGGAccountSession.quickCreate(IGGLoginType.GUEST, "100000001", "key", false, "2000-01-01 00:00:00", "", "");

        Result result = login();

        assertTrue(result.expired);
        assertEquals("100000001", result.session.getIGGId());
    }
}
