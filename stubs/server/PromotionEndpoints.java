/*
 * Stand-in for the promotion server (a showcase of another app to install, with a reward for it):
 * answers /app-install/client-api.php from the showcase a run or a test gave it for a game.
 * "close" closes the showcase this time only, so it stays on offer; "ignore" takes it off the
 * player's offer for good. State lives in memory. Not the real server.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PromotionEndpoints {

    /** Answered when a required parameter is missing or the action is unknown. */
    static final int MISSING = 400;
    /** Answered when the id names no showcase on offer. */
    static final int UNKNOWN = 404;
    /** Answered when nothing is on offer for the player. */
    public static final int NO_SHOWCASE = 30001;

    private static PromotionEndpoints current;

    private final Map<String, JsonObject> showcases = new HashMap<>();
    private final Set<String> ignored = new HashSet<>();
    private Map<String, String> lastRequest;

    static void register(GameServer server) {
        PromotionEndpoints promotion = new PromotionEndpoints();
        current = promotion;
        server.handle("/app-install/client-api.php", promotion::answer);
    }

    /**
     * Offers the showcase to the game's players, replacing the one before. It is the JSON object
     * sent as the answer's "result": id, title, content, img, points, point_name,
     * target_app_sign, click_url.
     */
    public static synchronized void putShowcase(String gameId, String showcase) {
        current.showcases.put(gameId, JsonParser.parseString(showcase).getAsJsonObject());
    }

    /** The parameters of the last request (gid, uid, adid, action, pcfm, pcfi, apc, ...). */
    public static synchronized Map<String, String> lastRequest() {
        return current.lastRequest;
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = GameServer.params(exchange);
        JsonObject answer;
        synchronized (PromotionEndpoints.class) {
            lastRequest = params;
            answer = action(params);
        }
        GameServer.reply(exchange, 200, answer.toString());
    }

    /** {"error":code}, with "result" holding the showcase when one is fetched. */
    private JsonObject action(Map<String, String> p) {
        String gid = p.get("gid");
        String uid = p.get("uid");
        String action = p.get("action");
        if (gid == null || uid == null || action == null) {
            return coded(MISSING);
        }
        JsonObject showcase = showcases.get(gid);
        String id = showcase != null && showcase.has("id") ? showcase.get("id").getAsString() : null;
        String player = gid + "/" + uid + "/" + id;
        switch (action) {
            case "fetch-promotion":
                if (showcase == null || ignored.contains(player)) {
                    return coded(NO_SHOWCASE);
                }
                JsonObject answer = coded(0);
                answer.add("result", showcase);
                return answer;
            case "close":
            case "ignore":
                if (id == null || !id.equals(p.get("id"))) {
                    return coded(UNKNOWN);
                }
                if (action.equals("ignore")) {
                    ignored.add(player);
                }
                return coded(0);
            default:
                return coded(MISSING);
        }
    }

    private static JsonObject coded(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", code);
        return answer;
    }
}
