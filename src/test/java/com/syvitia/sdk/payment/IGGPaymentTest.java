/*
 * Robolectric tests of the older IGGPayment API against the local server. setUp initializes the
 * payment with a listener that appends each callback's values to answers, then removes the
 * preparing flag so every test starts with an empty list. Purchases switch on IabHelper's
 * paid-for-tests flag and use PaymentTestSupport to run the store screen and pass its result back,
 * after which the gateway's record of the order is looked up by purchase token.
 */
package com.syvitia.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;

import com.google.payment.IabHelper;
import com.google.payment.Purchase;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.payment.bean.IGGGameItem;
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

/**
 * The older payment API, as the support centre's repayment dialog uses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IGGPaymentTest {

    private GameServer server;
    private Activity activity;
    private IGGPayment payment;
    /**
     * Callback values in arrival order; onIGGPurchaseFinished adds two entries, the purchase and
     * then its accepted flag.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = ServiceTestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        payment = new IGGPayment(activity, "1056019902", "100000001");
        payment.initialize(new IGGPayment.IGGPurchaseListener() {
            public void onIGGPurchasePreparingFinished(boolean success, String errorMessage) {
                answers.add(success);
            }

            public void onIGGPurchaseStartingFinished(boolean result) {
                answers.add("starting");
            }

            public void onIGGPurchaseFinished(Purchase result, Boolean accepted) {
                answers.add(result);
                answers.add(accepted);
            }

            public void onIGGPurchaseFailed(IGGPayment.IGGPurchaseFailureType failureType, Purchase result) {
                answers.add(failureType);
            }
        });
        // Preparation must have reported success; removing that entry makes index 0 the test's
        // first answer.
        assertEquals(true, answers.remove(0));
    }

    @After
    public void tearDown() {
        // The paid flag is static, so it is reset to keep later tests on the default.
        IabHelper.setPaidForTests(false);
        server.stop();
    }

    @Test
    public void fraudRepaySendsRepayOrderToGateway() {
        IabHelper.setPaidForTests(true);
        // Item 10001 is repaid with 42 as the repay id, which the gateway order must carry as
        // rmid.
        payment.fraudPay("10001", "42");
        PaymentTestSupport.finishStorePurchase(activity, payment.getIABHelper());
        ServiceTestSupport.await(() -> !answers.isEmpty());

        // Index 1 is the accepted flag that follows the purchase at index 0.
        assertEquals(true, answers.get(1));
        PaymentEndpoints.Order order = PaymentEndpoints.received(((Purchase) answers.get(0)).getToken());
        // The repay order reaches the gateway with pm_type 5 and the rmid passed to fraudPay.
        assertEquals("5", order.payload.get("pm_type").getAsString());
        assertEquals("42", order.payload.get("rmid").getAsString());
    }

    @Test
    public void purchaseUpdateDuringSubmissionDoesNotSubmitItAgain() {
        IabHelper.setPaidForTests(true);
        payment.pay("10001");
        PaymentTestSupport.finishStorePurchase(activity, payment.getIABHelper());
        // The broadcast arrives while the purchase is being submitted; exactly two answers, one
        // purchase and its flag, show it was submitted once.
        payment.receivedBroadcast();
        ServiceTestSupport.await(() -> answers.size() >= 2);

        assertEquals(2, answers.size());
        assertEquals("10001", ((Purchase) answers.get(0)).getSku());
    }

    @Test
    public void loadsItemsWithoutGooglePlayPrices() {
        payment.loadItems(new IGGPayment.PaymentItemsListener() {
            public void onPaymentItemsLoadFinished(IGGError result, List<IGGGameItem> items) {
                answers.add(result);
                answers.add(items);
            }
        });
        ServiceTestSupport.await(() -> !answers.isEmpty());

        assertFalse(((IGGError) answers.get(0)).isOccurred());
        assertEquals("10001", ((List<IGGGameItem>) answers.get(1)).get(0).getId());
    }
}
