/*
 * Runs AppActivity under Robolectric against a local GameServer, plus an HttpServer for downloads,
 * and checks what the game hands back to Lua, the tracking events it fires, the files it writes
 * and the crash report it sends. Answers to Lua are collected by Cocos2dxLuaJavaBridge and polled
 * with answer, which drives the main looper. Static state shared across tests (bridge answers,
 * Facebook token, current session, network flag, default exception handler) is reset in setUp or
 * restored by the test that changes it.
 */
package com.syvitia.android.battlemobile;

import static com.syvitia.sdk.service.ServiceTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.lorbevio.sdk.PopApi;
import com.sun.net.httpserver.HttpServer;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.push.IGGGCMPushTest;
import com.syvitia.sdk.push.IGGPushNotificationProfile;
import com.syvitia.util.LocalStorage;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import server.CrashEndpoints;
import server.GameServer;
import server.UmsEndpoints;

/** The game started as Android starts it, with the Lua side's calls made as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Twenty ASCII bytes, so a finished download reports downsize and totalsize of 20.
     */
    private static final byte[] FILE = "0123456789abcdefghij".getBytes(StandardCharsets.US_ASCII);

    private GameServer server;
    /**
     * Only set by serveFile, so it stays null in tests that serve no file; a second serveFile call
     * replaces it.
     */
    private HttpServer files;

    @Before
    public void setUp() throws IOException {
        server = GameServer.start();
        // The bridge answers, Facebook token and current session are static, so each test starts
        // from none.
        Cocos2dxLuaJavaBridge.clearAnswers();
        AccessToken.setCurrentAccessToken(null);
        IGGAccountSession.currentSession = null;
    }

    @After
    public void tearDown() {
        server.stop();
        if (files != null) {
            files.stop(0);
        }
    }

    /**
     * Granting the four permissions before building means the activity is not held back waiting on
     * a permission request.
     */
    private static AppActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Runs the main looper until Lua has an answer for the callback that contains the text. */
    private static String answer(int callbackId, String part) {
        // Answers may come from background work, so the loop polls for up to 10 s, idling the main
        // looper each round so tasks posted to it run, then sleeping 5 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Cocos2dxLuaJavaBridge.Answer answer : Cocos2dxLuaJavaBridge.getAnswers()) {
                // Matching on text as well as id skips other answers the same callback got first.
                if (answer.luaFunctionId == callbackId && answer.value.contains(part)) {
                    return answer.value;
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no answer to " + callbackId + " with " + part + " in 10 s: " + Cocos2dxLuaJavaBridge.getAnswers());
        return null;
    }

    @Test
    public void initProcessRunsOnlyOnceEveryPermissionIsGranted() {
        // Built without granting anything, so the activity asks for its permissions.
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        // Only the first is denied; the rest are 0, which is PERMISSION_GRANTED, so one denial is
        // enough to hold back init.
        results[0] = PackageManager.PERMISSION_DENIED;

        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        assertNotSame(game, PopApi.getGameActivity());

        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // The same request answered again with every permission granted lets init run and register
        // the activity with PopApi.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        assertSame(game, PopApi.getGameActivity());
    }

    @Test
    public void loginAnswersWithTheIggIdTheServerMade() throws Exception {
        start();

        AppActivity.login(1);

        JSONObject login = new JSONObject(answer(1, "iggid"));
        // A fresh server stand-in numbers its accounts from 100000001.
        assertEquals("100000001", login.getString("iggid"));
        // The key is made by the server, so it is checked by form rather than by value.
        assertTrue(UmsEndpoints.isAccessKey(login.getString("iggkey")));
        // The login also registers push; let that finish before the server stops.
        await(() -> !new IGGPushNotificationProfile(RuntimeEnvironment.getApplication()).currentRegId().isEmpty());
        IGGGCMPushTest.forgetGcmProvider();
    }

    @Test
    public void signUpAndRegistrationEventsFireOnceAndRetentionOnALaterDay() {
        start();
        // A session is set directly, with no login request; its IGG id should appear as userid in
        // each event.
        IGGAccountSession.currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST,
                "100000009", "key-9", false, "", "", "");
        // The fakes' event lists are shared, so only events after these counts are checked.
        int tracked = AppsFlyerLib.getInstance().getTrackedEvents().size();
        int logged = AppEventsLogger.getLoggedEvents().size();

        // Each call is made twice; the second sign-up and the second registration event must not
        // be sent.
        AppActivity.appsflyerSendSignUp();
        AppActivity.appsflyerSendSignUp();
        AppActivity.fbCompletedRegistrationEvent();
        AppActivity.fbCompletedRegistrationEvent();
        // lastTime is in seconds; setting it 86400 s back makes the next sign-up call see a later
        // day and send DAY2_RETENTION.
        new LocalStorage(RuntimeEnvironment.getApplication(), "appsflyer_event_file")
                .writeString("lastTime", String.valueOf(System.currentTimeMillis() / 1000 - 24 * 60 * 60));
        AppActivity.appsflyerSendSignUp();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> names = new ArrayList<>();
        for (AppsFlyerLib.Event event : AppsFlyerLib.getInstance().getTrackedEvents().subList(tracked,
                AppsFlyerLib.getInstance().getTrackedEvents().size())) {
            names.add(event.name + " " + event.values.get("userid"));
        }
        assertEquals(Arrays.asList("SIGN_UP 100000009", "DAY2_RETENTION 100000009"), names);
        int registrations = 0;
        for (AppEventsLogger.Event event : AppEventsLogger.getLoggedEvents().subList(logged,
                AppEventsLogger.getLoggedEvents().size())) {
            registrations += AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION.equals(event.name) ? 1 : 0;
        }
        assertEquals(1, registrations);
    }

    /**
     * Serves FILE at /file, chunked (no length) or not; with ranges it answers "Range: bytes=N-" with
     * the rest, or with 416 when nothing is left.
     */
    private String serveFile(final boolean ranges, final boolean chunked) throws IOException {
        // Port 0 lets the system pick a free port; the URL returned below uses the one actually
        // bound.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/file", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // With ranges, "bytes=8-" loses its non-digits and gives 8; without them any Range
            // header is ignored and the whole file is sent.
            int from = ranges && range != null ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            if (from >= FILE.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + FILE.length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            if (from > 0) {
                // e.g. from 8: "bytes 8-19/20" and a 206 carrying the last 12 bytes.
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (FILE.length - 1) + "/" + FILE.length);
            }
            // A length of 0 makes HttpServer send the body chunked, with no length header.
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, chunked ? 0 : FILE.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(FILE, from, FILE.length - from);
            }
        });
        files.start();
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/file";
    }

    @Test
    public void downloadWritesTheServedBytes() throws Exception {
        AppActivity game = start();

        AppActivity.downloadFile(serveFile(false, false), "patch.bin", 3);

        assertEquals("{\"downsize\":20,\"totalsize\":20,\"state\":3}", answer(3, "\"state\":3"));
        assertArrayEquals(FILE, Files.readAllBytes(new File(game.getFilesDir(), "patch.bin").toPath()));
    }

    @Test
    public void aFileOfUnknownLengthAndOneAlreadyAllHereFinish() throws Exception {
        AppActivity game = start();

        // Even with no length given, the final answer must report 20 of 20.
        AppActivity.downloadFile(serveFile(false, true), "chunked.bin", 8);
        assertEquals("{\"downsize\":20,\"totalsize\":20,\"state\":3}", answer(8, "\"state\":3"));
        // The first server is stopped here because serveFile replaces the field and tearDown stops
        // only the last one.
        files.stop(0);
        AppActivity.downloadFile(serveFile(true, false), "chunked.bin", 9);
        // The file is already whole, so any request for more gets 416; matching any state and then
        // comparing makes a failed download fail the assertion instead of timing out.
        assertEquals("{\"downsize\":20,\"totalsize\":20,\"state\":3}", answer(9, "\"state\""));
        assertArrayEquals(FILE, Files.readAllBytes(new File(game.getFilesDir(), "chunked.bin").toPath()));
    }

    @Test
    public void aPartialFileIsResumedOrStartedAgainWhenTheServerSendsItAll() throws Exception {
        AppActivity game = start();
        File resumed = new File(game.getFilesDir(), "resumed.bin");
        // Eight bytes already here: with ranges the server sends from offset 8, so "89abcdefghij"
        // is appended, as the assertion below expects.
        Files.write(resumed.toPath(), "ABCDEFGH".getBytes(StandardCharsets.US_ASCII));
        File restarted = new File(game.getFilesDir(), "restarted.bin");
        // Four stale bytes: this server ignores Range and answers 200 with the whole file, so the
        // download must start over rather than append.
        Files.write(restarted.toPath(), "old!".getBytes(StandardCharsets.US_ASCII));

        AppActivity.downloadFile(serveFile(true, false), "resumed.bin", 4);
        answer(4, "\"state\":3");
        files.stop(0);
        AppActivity.downloadFile(serveFile(false, false), "restarted.bin", 5);
        answer(5, "\"state\":3");

        assertEquals("ABCDEFGH89abcdefghij", new String(Files.readAllBytes(resumed.toPath()), StandardCharsets.US_ASCII));
        assertArrayEquals(FILE, Files.readAllBytes(restarted.toPath()));
    }

    @Test
    public void facebookShareAnswersOneForASignedInUserAndZeroWithoutOne() {
        start();

        // No Facebook access token is set here, since setUp cleared it, so sharing answers 0.
        AppActivity.facebookShare("Victory", "Castle level 10", "https://img.example/c.png", "https://game.example", 6);
        assertEquals("{\"result\":\"0\"}", answer(6, "result"));

        // With a token set, the same share answers 1.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "fb-user", null, null));
        AppActivity.facebookShare("Victory", "Castle level 10", "https://img.example/c.png", "https://game.example", 7);
        assertEquals("{\"result\":\"1\"}", answer(7, "result"));
    }

    @Test
    public void facebookLoginAndShareAnswerLuaWhenTheNetworkIsDown() {
        start();
        // Logs in while the network is still up; the network goes down before that answer is
        // checked.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "fb-user", null, null));
        AppActivity.fbLogin(8);
        GraphRequest.setNetworkDown(true);
        try {
            // Sharing first asks for publish permission; that login looks up the user again.
            AppActivity.facebookShare("Victory", "Castle level 10", "https://img.example/c.png", "https://game.example", 9);

            // Both callbacks must still get an answer with the network down: the share reports 0
            // and the login an empty object.
            assertEquals("{\"result\":\"0\"}", answer(9, "result"));
            assertEquals("{}", answer(8, "{}"));
        } finally {
            // The network flag is static, so it is put back even when an assertion fails.
            GraphRequest.setNetworkDown(false);
        }
    }

    @Test
    public void anUncaughtExceptionSendsItsLogToTheCrashServer() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Clearing the handler first means the one found after start is the app's; the old one is
        // put back in finally.
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            start();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

            // The handler is called directly rather than through a real throw, so the test thread
            // keeps running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("castle on fire"));

            // Read with no wait, so the report must have reached the server by the time the
            // handler returns.
            Map<String, String> report = CrashEndpoints.received().get(0);
            assertEquals("java", report.get("memo"));
            // The data field is Base64 text of a gzip stream holding the log; both layers are
            // undone to search for the message.
            byte[] log = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(report.get("data"), Base64.DEFAULT)))
                    .readAllBytes();
            assertTrue(new String(log, StandardCharsets.UTF_8).contains("castle on fire"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
