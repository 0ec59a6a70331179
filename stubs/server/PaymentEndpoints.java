/*
 * Stand-in for the game's payment gateway (/paycenter/gateway): takes a store purchase that the
 * payment SDK submits, reads its purchase data and developer payload, records the order under its
 * purchase token and answers its delivery state: DELIVERED the first time, REQUEST_ACK when the
 * same purchase comes again. State lives in memory. Not the real server.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PaymentEndpoints {

    /** Answered when a required field is missing or the purchase data is not readable. */
    static final int BAD_PURCHASE = 400;

    /** One recorded order: the form fields it came with and its developer payload. */
    public static class Order {
        public final Map<String, String> fields;
        public final JsonObject payload;

        Order(Map<String, String> fields, JsonObject payload) {
            this.fields = fields;
            this.payload = payload;
        }
    }

    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();

    static void register(GameServer server) {
        ORDERS.clear();
        server.handle("/paycenter/gateway", exchange -> {
            Map<String, String> fields = GameServer.params(exchange);
            JsonObject reply = new JsonObject();
            JsonObject error = new JsonObject();
            reply.add("error", error);
            String token;
            JsonObject payload;
            try {
                JsonObject purchase = JsonParser.parseString(fields.get("purchase_data")).getAsJsonObject();
                token = purchase.get("purchaseToken").getAsString();
                payload = JsonParser.parseString(purchase.get("developerPayload").getAsString()).getAsJsonObject();
                if (fields.get("m_iggid") == null) {
                    throw new IllegalArgumentException("m_iggid is missing");
                }
            } catch (RuntimeException e) {
                error.addProperty("code", BAD_PURCHASE);
                error.addProperty("message", "unreadable purchase: " + e.getMessage());
                GameServer.reply(exchange, 200, reply.toString());
                return;
            }
            boolean known = ORDERS.putIfAbsent(token, new Order(fields, payload)) != null;
            error.addProperty("code", 0);
            JsonObject data = new JsonObject();
            data.addProperty("delivery_state", known ? "REQUEST_ACK" : "DELIVERED");
            reply.add("data", data);
            GameServer.reply(exchange, 200, reply.toString());
        });
    }

    /** The order recorded under the purchase token, or null. */
    public static Order received(String purchaseToken) {
        return ORDERS.get(purchaseToken);
    }
}
