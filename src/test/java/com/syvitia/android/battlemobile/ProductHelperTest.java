/*
 * Drives AppActivity's payment calls the way Lua makes them and reads the answers
 * Cocos2dxLuaJavaBridge records for each callback id. setUp starts a GameServer, grants
 * permissions, builds the activity and sets a guest session. It then clears recorded answers and
 * resets ProductHelper.s_Instance before AppActivity.initProductHelper, so each test's helper is
 * bound to that test's activity. tearDown turns the paid switch off, drops the helper and stops
 * the server. answer waits until a callback id has an answer, and lastAnswer returns the latest
 * one recorded for that id.
 */
package com.syvitia.android.battlemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.google.payment.IabHelper;
import com.google.payment.StorePurchaseActivity;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.service.ServiceTestSupport;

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

import server.GameServer;

/**
 * The game's payment calls as Lua makes them: set-up after login, prices, and buying an item.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductHelperTest {

    private GameServer server;
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        // Granted before the activity is built, so they are already held when its lifecycle runs
        // in setup().
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        IGGAccountSession.currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST,
                "100000001", "key-1", false, "", "", "");
        Cocos2dxLuaJavaBridge.clearAnswers();
        // Each test has its own activity; the helper is made once per process otherwise.
        ProductHelper.s_Instance = null;
        AppActivity.initProductHelper();
    }

    @After
    public void tearDown() {
        IabHelper.setPaidForTests(false);
        ProductHelper.s_Instance = null;
        server.stop();
    }

    private String answer(int callbackId) {
        ServiceTestSupport.await(() -> lastAnswer(callbackId) != null);
        return lastAnswer(callbackId);
    }

    /**
     * Keeps scanning after a match, so if id 4 was answered twice the second value is returned;
     * null means that id was never answered.
     */
    private static String lastAnswer(int callbackId) {
        String value = null;
        for (Cocos2dxLuaJavaBridge.Answer answer : Cocos2dxLuaJavaBridge.getAnswers()) {
            if (answer.luaFunctionId == callbackId) {
                value = answer.value;
            }
        }
        return value;
    }

    @Test
    public void loadedItemsGivePrices() throws Exception {
        // Each round asks for prices again and drains the main looper. An answer of {} is taken as
        // items not loaded yet, so the loop only stops once a filled map arrives.
        ServiceTestSupport.await(() -> {
            AppActivity.getIggPrice(1);
            shadowOf(Looper.getMainLooper()).idle();
            return !"{}".equals(lastAnswer(1));
        });

        JSONObject prices = new JSONObject(lastAnswer(1));
        assertEquals(4, prices.length());
        assertEquals("US$0.99", prices.getString("10001"));
        assertEquals("US$4.99", prices.getString("20001"));
    }

    @Test
    public void unpaidPurchaseAnswersPurchaseFailed() {
        // The paid switch is off here because tearDown resets it, so the purchase is expected to
        // fail with error 5 on callback 2.
        AppActivity.iggPay("7", "10001", 2);

        assertEquals("{\"error\":5}", answer(2));
    }

    @Test
    public void paidPurchaseAnswersSkuAndPayWhileOneRunsIsDropped() {
        // Both orders are placed before the store screen runs. The asserts then expect a single
        // started store activity, its sku answered on callback 5 and nothing on callback 4.
        IabHelper.setPaidForTests(true);
        AppActivity.iggPay("7", "10002", 4);
        AppActivity.iggPay("7", "10003", 5);
        finishStorePurchase();

        // The first order's answer goes to the latest callback; the second order never starts.
        assertEquals("{\"sku\":\"10002\"}", answer(5));
        assertNull(lastAnswer(4));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** Runs the store screen the purchase opened and hands its result back to the activity. */
    private void finishStorePurchase() {
        // Idling lets the purchase post its startActivityForResult. The store activity is built
        // from that intent, and its result code and data are fed back through receiveResult.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        StorePurchaseActivity store = Robolectric.buildActivity(StorePurchaseActivity.class, started.intent).create().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
    }
}
