/*
 * Loads payment items and asks for order serial numbers through IGGPaymentService against the test
 * game server. loadItems hands back the reply as a JSON string whose data.card_data is itself a
 * JSON array encoded as a string, so it is parsed twice. getOrdersSerialNumber gives a serial for
 * an item for sale, and an occurred error with a null serial otherwise. Both listeners write the
 * error and then the value into the shared answer list.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.error.IGGException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IGGPaymentServiceTest {

    private GameServer server;
    /**
     * Holds the listener's error at index 0 and its value at index 1; orderSerial clears it so
     * each call's pair is read fresh.
     */
    private final List<Object> answer = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = ServiceTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsItemsAsTheCardListsInStrings() throws Exception {
        new IGGPaymentService().loadItems("100000001", "android", new IGGPaymentService.PaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(IGGException error, String paymentItems) {
                answer.add(error);
                answer.add(paymentItems);
            }
        });
        ServiceTestSupport.await(() -> !answer.isEmpty());

        assertTrue(((IGGException) answer.get(0)).isNone());
        JSONObject items = new JSONObject((String) answer.get(1));
        assertEquals(0, items.getJSONObject("error").getInt("code"));
        // card_data is a string holding a JSON array, hence getString and then a second parse; the
        // first card has id 10001.
        JSONArray cards = new JSONArray(items.getJSONObject("data").getString("card_data"));
        assertEquals(10001, cards.getJSONObject(0).getInt("id"));
    }

    private void orderSerial(int itemId) {
        answer.clear();
        new IGGPaymentService().getOrdersSerialNumber("100000001", itemId, 60, "cha-1", "7",
                new IGGPaymentService.PaymentItemsOrdersSerialListener() {
                    @Override
                    public void onPaymentItemsOrdersSerialFinished(IGGError error, String ordersSerial) {
                        answer.add(error);
                        answer.add(ordersSerial);
                    }
                });
        ServiceTestSupport.await(() -> !answer.isEmpty());
    }

    @Test
    public void givesSerialForItemForSaleOnly() {
        // Item 10001 is the card the items reply lists, so a serial comes back; 99999 is not
        // listed, so the error is set and the serial is null.
        orderSerial(10001);
        assertFalse(((IGGError) answer.get(0)).isOccurred());
        assertFalse(((String) answer.get(1)).isEmpty());

        orderSerial(99999);
        assertTrue(((IGGError) answer.get(0)).isOccurred());
        assertNull(answer.get(1));
    }
}
