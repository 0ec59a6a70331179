/*
 * Robolectric tests of the Google Play IGGPayment and its ItemsLoadingManager against the local
 * server. Every listener callback is recorded in answers as an array tagged with the callback's
 * name, and setUp removes the preparing entry after checking it holds the none exception. Tests
 * cover a paid purchase reaching the gateway, Google Play prices merged into loaded items, the
 * cached list while the server is down followed by a retried load once it returns, and cancelling
 * a load whose fetch fails.
 */
package com.syvitia.sdk.payment.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPaymentDeliveryState;
import com.syvitia.sdk.payment.PaymentTestSupport;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.google.composing.ItemsLoadingManager;
import com.syvitia.sdk.service.ServiceTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import server.GameServer;
import server.PaymentEndpoints;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IGGPaymentTest {

    private GameServer server;
    private Activity activity;
    private IGGPayment payment;
    /**
     * Each entry starts with a tag such as "finished", followed by the exception and the
     * callback's other arguments.
     */
    private final List<Object[]> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = ServiceTestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        payment = new IGGPayment(activity, "1056019902", "100000001");
        payment.initialize(new IGGPayment.IGGPurchaseListener() {
            public void onIGGPurchasePreparingFinished(IGGException e) {
                answers.add(new Object[]{"prepared", e});
            }

            public void onIGGPurchaseStartingFinished(IGGException e) {
                answers.add(new Object[]{"starting", e});
            }

            public void onIGGPurchaseFinished(IGGException e, Purchase purchase, IGGPaymentGatewayResult result) {
                answers.add(new Object[]{"finished", e, purchase, result});
            }

            public void onIGGPurchaseFailed(IGGException e, IGGPayment.IGGPurchaseFailureType type, Purchase purchase) {
                answers.add(new Object[]{"failed", e, type, purchase});
            }

            public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem item) {
            }
        });
        assertTrue(((IGGException) answers.remove(0)[1]).isNone());
    }

    @After
    public void tearDown() {
        // Written in full because this test also uses the other IabHelper class, from the
        // trivialdrives package, for SKU details.
        com.google.payment.IabHelper.setPaidForTests(false);
        server.stop();
    }

    @Test
    public void paidPurchaseReachesGatewayWithPayloadAndComesBackDelivered() {
        com.google.payment.IabHelper.setPaidForTests(true);
        payment.pay("10002");
        // Runs the store screen the pay call started and feeds its result to this payment's
        // billing helper.
        PaymentTestSupport.finishStorePurchase(activity, payment.getIABHelper());
        ServiceTestSupport.await(() -> !answers.isEmpty());

        Object[] finished = answers.get(0);
        assertEquals("finished", finished[0]);
        Purchase purchase = (Purchase) finished[2];
        assertEquals("10002", purchase.getSku());
        // Index 3 is the gateway result, which must report the item as delivered.
        assertEquals(IGGPaymentDeliveryState.DELIVERED, ((IGGPaymentGatewayResult) finished[3]).deliveryState());
        PaymentEndpoints.Order order = PaymentEndpoints.received(purchase.getToken());
        // u_id is the user id given to the constructor, and an ordinary Google Play purchase
        // carries pm_type 1.
        assertEquals("100000001", order.payload.get("u_id").getAsString());
        assertEquals("1", order.payload.get("pm_type").getAsString());
    }

    @Test
    public void googlePlayPricesAreAddedWhereTheStoreHasThem() {
        // Only 10001 gets a store price, so the loop below expects "NT$30.00" for 10001 and null
        // for every other item.
        com.android.trivialdrives.util.IabHelper.putSkuDetails("10001", "NT$30.00", "TWD");
        List<List<IGGGameItem>> loads = new ArrayList<>();
        payment.loadItems("android", new IGGPayment.IGGPaymentItemsListener() {
            public void onPaymentItemsLoadFinished(IGGException e, List<IGGGameItem> items) {
                loads.add(items);
            }

            public void onLoadCachePaymentItemsFinished(List<IGGGameItem> items) {
            }
        });
        ServiceTestSupport.await(() -> !loads.isEmpty());

        for (IGGGameItem item : loads.get(0)) {
            String price = item.getPurchase().getGooglePlayCurrencyPrice();
            assertEquals(item.getId().equals("10001") ? "NT$30.00" : null, price);
        }
    }

    @Test
    public void serverFailureGivesCachedItemsThenRetryLoadsThem() throws Exception {
        List<Object[]> loads = new ArrayList<>();
        IGGPayment.IGGPaymentItemsListener listener = new IGGPayment.IGGPaymentItemsListener() {
            public void onPaymentItemsLoadFinished(IGGException e, List<IGGGameItem> items) {
                loads.add(new Object[]{"loaded", e, items});
            }

            public void onLoadCachePaymentItemsFinished(List<IGGGameItem> items) {
                loads.add(new Object[]{"cached", null, items});
            }
        };
        // loadItems returns true when the load starts; the first load reaches the server and
        // yields four items.
        assertTrue(payment.loadItems("android", listener));
        ServiceTestSupport.await(() -> !loads.isEmpty());
        assertEquals(4, ((List<?>) loads.remove(0)[2]).size());

        // The address is kept so the property can point at it after the stop, making the next load
        // fail and fall back to the cache.
        String url = server.url();
        server.stop();
        System.setProperty(GameServer.SERVER_PROPERTY, url);
        assertTrue(payment.loadItems("android", listener));
        ServiceTestSupport.await(() -> !loads.isEmpty());
        // The cached answer carries the same four items the first load returned.
        assertEquals("cached", loads.get(0)[0]);
        assertEquals(4, ((List<?>) loads.get(0)[2]).size());

        // After the cached answer the load keeps trying; once a server runs again, a second,
        // loaded entry arrives with the none exception and four items.
        server = GameServer.start();
        ServiceTestSupport.await(() -> loads.size() == 2);
        assertTrue(((IGGException) loads.get(1)[1]).isNone());
        assertEquals(4, ((List<?>) loads.get(1)[2]).size());
    }

    @Test
    public void loadCancelledWhileItsCardFetchFailsEnds() {
        // The manager is built directly, with the Google Play type, the "android" argument and
        // false, so cancel can be called on it.
        ItemsLoadingManager manager = new ItemsLoadingManager(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY, "android", false);
        List<Boolean> cancels = new ArrayList<>();
        // Points the server at a local port where nothing listens, so the card fetch fails and the
        // cache callback runs.
        System.setProperty(GameServer.SERVER_PROPERTY, "http://127.0.0.1:1");
        assertTrue(manager.loadItems("100000001", new IGGPayment.IGGPaymentItemsListener() {
            public void onPaymentItemsLoadFinished(IGGException e, List<IGGGameItem> items) {
            }

            public void onLoadCachePaymentItemsFinished(List<IGGGameItem> items) {
                // cancel is called from inside the cache callback and its return value is
                // recorded.
                cancels.add(manager.cancel());
            }
        }));
        ServiceTestSupport.await(() -> !cancels.isEmpty());

        // Cancelling from within the callback returns false; the test then polls cancel until it
        // returns true.
        assertFalse(cancels.get(0));
        ServiceTestSupport.await(manager::cancel);
    }
}
