/*
 * Stand-in for the game's push server (not the real one): the "message opened" report the game's
 * push receiver (MyReceiver) sends. It keeps the status reported for each message id in memory.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PushEndpoints {

    /** Answered when a required parameter is missing. */
    private static final int MISSING = 400;

    private final Map<String, String> openedStates = new HashMap<>();

    static void register(GameServer server) {
        PushEndpoints push = new PushEndpoints();
        server.handle("/api/set_msg_opened.php", push::setMessageOpened);
    }

    /** Keeps q_status for qid: {"errCode":0,"qid","q_status"}, errCode 400 when one is missing. */
    private void setMessageOpened(HttpExchange exchange) throws IOException {
        Map<String, String> p = GameServer.params(exchange);
        JsonObject answer = new JsonObject();
        if (p.get("qid") == null || p.get("qid").isEmpty() || p.get("q_status") == null) {
            answer.addProperty("errCode", MISSING);
        } else {
            synchronized (openedStates) {
                openedStates.put(p.get("qid"), p.get("q_status"));
                answer.addProperty("errCode", 0);
                answer.addProperty("qid", p.get("qid"));
                answer.addProperty("q_status", openedStates.get(p.get("qid")));
            }
        }
        GameServer.reply(exchange, 200, answer.toString());
    }
}
