/*
 * Stand-in for the SDK's service servers: app configuration, payment items and order serial
 * numbers, push device registration and message marking; it also registers the UMS endpoints
 * (UmsEndpoints). State lives in memory; the items for sale come from payment_items.json and the
 * app configurations from app_configs.json (each name's content, as JSON) beside this file (or on
 * the class path under server/). Not the real servers.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SdkEndpoints {

    /** Answered when a required parameter is missing. */
    static final int MISSING = 400;
    /** Answered when a parameter names nothing known (an item, a device). */
    static final int UNKNOWN = 404;

    private static SdkEndpoints current;

    private final JsonObject items = CrmEndpoints.load("payment_items.json");
    private final Map<String, JsonObject> configs = new HashMap<>();
    private final Map<String, Map<String, String>> devices = new HashMap<>();
    private final Map<String, String> messageStates = new HashMap<>();
    private int nextConfigId = 1;
    private int nextOrder = 1;

    static void register(GameServer server) {
        SdkEndpoints sdk = new SdkEndpoints();
        current = sdk;
        for (Map.Entry<String, JsonElement> config : CrmEndpoints.load("app_configs.json").entrySet()) {
            putAppConfig(config.getKey(), config.getValue().toString());
        }
        UmsEndpoints.register(server);
        server.handle("/appconf/get", exchange -> sdk.answer(exchange, sdk::appConfig));
        server.handle("/paycenter/items", exchange -> sdk.answer(exchange, sdk::paymentItems));
        server.handle("/paycenter/order", exchange -> sdk.answer(exchange, sdk::order));
        server.handle("/push/device/register", exchange -> sdk.answer(exchange, sdk::registerDevice));
        server.handle("/push/device/unregister", exchange -> sdk.answer(exchange, sdk::unregisterDevice));
        server.handle("/push/message/mark", exchange -> sdk.answer(exchange, sdk::markMessage));
    }

    /** Keeps the content as the app configuration under the name, replacing what was there. */
    public static synchronized void putAppConfig(String name, String content) {
        JsonObject config = new JsonObject();
        config.addProperty("id", current.nextConfigId++);
        config.addProperty("name", name);
        config.addProperty("content", content);
        current.configs.put(name, config);
    }

    private interface Endpoint {
        JsonObject answer(Map<String, String> params);
    }

    private void answer(HttpExchange exchange, Endpoint endpoint) throws IOException {
        Map<String, String> params = GameServer.params(exchange);
        JsonObject answer;
        synchronized (SdkEndpoints.class) {
            answer = endpoint.answer(params);
        }
        GameServer.reply(exchange, 200, answer.toString());
    }

    /** {"errCode":0,"result":{"id","name","content"}}, without "result" when nothing is kept. */
    private JsonObject appConfig(Map<String, String> p) {
        if (p.get("name") == null) {
            return coded(MISSING);
        }
        JsonObject answer = coded(0);
        if (configs.containsKey(p.get("name"))) {
            answer.add("result", configs.get(p.get("name")));
        }
        return answer;
    }

    /**
     * {"error":{"code"},"data":{"user_limit","device_limit","card_data","sub_card"}} with the
     * card lists written as strings.
     */
    private JsonObject paymentItems(Map<String, String> p) {
        if (p.get("m_iggid") == null || p.get("channel") == null) {
            return paymentAnswer(MISSING, null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("user_limit", false);
        data.addProperty("device_limit", false);
        data.addProperty("card_data", items.get("card_data").toString());
        data.addProperty("sub_card", items.get("sub_card").toString());
        return paymentAnswer(0, data);
    }

    /** Opens an order for an item for sale: {"error":{"code"},"data":{"serial"}}. */
    private JsonObject order(Map<String, String> p) {
        if (p.get("m_iggid") == null || p.get("item_id") == null) {
            return paymentAnswer(MISSING, null);
        }
        boolean known = false;
        for (String list : new String[]{"card_data", "sub_card"}) {
            for (JsonElement item : items.getAsJsonArray(list)) {
                known |= item.getAsJsonObject().get("id").getAsString().equals(p.get("item_id"));
            }
        }
        if (!known) {
            return paymentAnswer(UNKNOWN, null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("serial", p.get("m_game_id") + "-" + p.get("m_iggid") + "-" + nextOrder++);
        return paymentAnswer(0, data);
    }

    /** Keeps the device under its token, replacing the token it had before. */
    private JsonObject registerDevice(Map<String, String> p) {
        if (p.get("reg_id") == null || p.get("reg_id").isEmpty() || p.get("type") == null) {
            return coded(MISSING);
        }
        if (p.get("old_reg_id") != null) {
            devices.remove(p.get("old_reg_id"));
        }
        devices.put(p.get("reg_id"), p);
        return coded(0);
    }

    private JsonObject unregisterDevice(Map<String, String> p) {
        return coded(devices.remove(p.get("reg_id")) != null ? 0 : UNKNOWN);
    }

    private JsonObject markMessage(Map<String, String> p) {
        if (p.get("m_qid") == null || p.get("m_qid").isEmpty() || p.get("state") == null) {
            return coded(MISSING);
        }
        messageStates.put(p.get("m_qid"), p.get("state"));
        return coded(0);
    }

    private static JsonObject coded(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errCode", code);
        return answer;
    }

    private static JsonObject paymentAnswer(int code, JsonObject data) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }
}
