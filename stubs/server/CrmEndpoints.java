/*
 * Stand-in for the support centre (CRM) server's API under /v1: the CRM state (ping), FAQ
 * categories, a category's questions (paged), a question, keyword search, question evaluation and
 * in-app events. Replies use the CRM envelope {"status","data","error":{"code","message"}}. A
 * request whose session (X-IGGCRM-SESSION) is not empty and not an access key the account
 * stand-in gave out is answered with error 4003. It also serves the web support page of old
 * devices (/game/service/{game}?signed_key=...&l=...), an HTML page of the FAQ. The FAQ content comes from crm_faq.json beside
 * this file (or on the class path as server/crm_faq.json); evaluations and events are kept in
 * memory. Not the real server.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CrmEndpoints {

    /** Answered when a session is not (or no longer) known. */
    public static final int SESSION_ERROR = 4003;
    /** Answered when a parameter is missing or wrong. */
    static final int BAD_REQUEST = 400;
    /** Answered when a path or id names nothing known. */
    static final int NOT_FOUND = 404;

    private static final String PREFIX = "/v1/";

    private static CrmEndpoints current;

    private final JsonArray categories = loadCategories();
    private final Map<Integer, Map<String, Integer>> evaluations = new HashMap<>();
    private final List<JsonObject> events = new ArrayList<>();

    static void register(GameServer server) {
        CrmEndpoints crm = new CrmEndpoints();
        current = crm;
        server.handle(PREFIX, crm::answer);
        server.handle("/game/service/", crm::webPage);
    }

    /** How often the question was rated with the content ("useful" or "useless"). */
    public static synchronized int evaluations(int questionId, String content) {
        Map<String, Integer> counts = current.evaluations.get(questionId);
        return counts == null || counts.get(content) == null ? 0 : counts.get(content);
    }

    /** The names of the in-app events received, in order. */
    public static synchronized List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (JsonObject event : current.events) {
            names.add(event.get("name").getAsString());
        }
        return names;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String session = exchange.getRequestHeaders().getFirst("X-IGGCRM-SESSION");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String json = type != null && type.startsWith("application/json")
                ? new String(GameServer.body(exchange), StandardCharsets.UTF_8) : null;
        Map<String, String> p = GameServer.params(exchange);
        JsonObject reply;
        synchronized (CrmEndpoints.class) {
            if (session != null && !session.isEmpty() && !UmsEndpoints.isAccessKey(session)) {
                reply = error(SESSION_ERROR, "session is not valid");
            } else {
                reply = route(method, path.split("/"), p, json);
            }
        }
        GameServer.reply(exchange, 200, reply.toString());
    }

    /** The FAQ as one HTML page, or a notice when signed_key is not a valid session. */
    private void webPage(HttpExchange exchange) throws IOException {
        String session = GameServer.params(exchange).get("signed_key");
        StringBuilder html = new StringBuilder("<html><body><h1>Help</h1>");
        synchronized (CrmEndpoints.class) {
            if (session != null && !session.isEmpty() && !UmsEndpoints.isAccessKey(session)) {
                html.append("<p>Your session has expired (").append(SESSION_ERROR).append("). Please log in again.</p>");
            } else {
                for (JsonElement category : categories) {
                    html.append("<h2>").append(category.getAsJsonObject().get("name").getAsString()).append("</h2>");
                    for (JsonElement question : category.getAsJsonObject().getAsJsonArray("questions")) {
                        html.append("<h3>").append(question.getAsJsonObject().get("title").getAsString()).append("</h3>")
                                .append(question.getAsJsonObject().get("content").getAsString());
                    }
                }
            }
        }
        byte[] bytes = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject route(String method, String[] s, Map<String, String> p, String json) {
        boolean get = "GET".equals(method);
        if (get && s.length == 1 && "ping".equals(s[0])) {
            return ping();
        }
        if (s.length >= 2 && "faq".equals(s[0])) {
            if (get && s.length == 2 && "categories".equals(s[1])) {
                return faqCategories(p);
            }
            if (get && s.length == 2 && "questions".equals(s[1])) {
                return search(p);
            }
            if (get && s.length == 4 && "category".equals(s[1]) && "questions".equals(s[3])) {
                return questions(number(s[2]), p);
            }
            if (get && s.length == 3 && "question".equals(s[1])) {
                return question(number(s[2]));
            }
            if (!get && s.length == 4 && "question".equals(s[1]) && "reply".equals(s[3])) {
                return evaluate(number(s[2]), p);
            }
        }
        if (!get && s.length == 2 && "in_app_event".equals(s[0]) && "new".equals(s[1])) {
            return event(json);
        }
        return error(NOT_FOUND, "unknown path");
    }

    /** The CRM state; the support part lists the player's tickets (this server keeps none). */
    private JsonObject ping() {
        JsonObject support = new JsonObject();
        support.add("tickets", new JsonArray());
        JsonObject state = new JsonObject();
        state.add("support", support);
        return ok(state);
    }

    /** The root categories; a parent_id names a category, whose children (none here) are listed. */
    private JsonObject faqCategories(Map<String, String> p) {
        JsonArray list = new JsonArray();
        if (p.get("parent_id") == null) {
            for (JsonElement category : categories) {
                JsonObject type = new JsonObject();
                type.add("id", category.getAsJsonObject().get("id"));
                type.add("name", category.getAsJsonObject().get("name"));
                list.add(type);
            }
        } else if (category(number(p.get("parent_id"))) == null) {
            return error(NOT_FOUND, "unknown category");
        }
        return ok(list);
    }

    /** The questions of a category from index "from", at most "amount" of them, without content. */
    private JsonObject questions(int categoryId, Map<String, String> p) {
        JsonObject category = category(categoryId);
        int from = number(p.get("from"));
        int amount = number(p.get("amount"));
        if (category == null) {
            return error(NOT_FOUND, "unknown category");
        }
        if (from < 0 || amount <= 0) {
            return error(BAD_REQUEST, "from and amount are required");
        }
        JsonArray all = category.getAsJsonArray("questions");
        JsonArray page = new JsonArray();
        for (int i = from; i < all.size() && i < from + amount; i++) {
            page.add(brief(all.get(i).getAsJsonObject()));
        }
        return ok(page);
    }

    private JsonObject question(int id) {
        JsonObject question = findQuestion(id);
        return question == null ? error(NOT_FOUND, "unknown question") : ok(question.deepCopy());
    }

    /** Questions whose title or content holds the keywords, ignoring case. */
    private JsonObject search(Map<String, String> p) {
        String keywords = p.get("keywords");
        if (keywords == null || keywords.trim().isEmpty()) {
            return error(BAD_REQUEST, "keywords are required");
        }
        String needle = keywords.trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement category : categories) {
            for (JsonElement element : category.getAsJsonObject().getAsJsonArray("questions")) {
                JsonObject question = element.getAsJsonObject();
                String text = (question.get("title").getAsString() + " " + question.get("content").getAsString()).toLowerCase(Locale.ROOT);
                if (text.contains(needle)) {
                    found.add(brief(question));
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("list", found);
        return ok(result);
    }

    /** Keeps a rating: type "evaluation", values {"content":"useful"|"useless"}. */
    private JsonObject evaluate(int id, Map<String, String> p) {
        if (findQuestion(id) == null) {
            return error(NOT_FOUND, "unknown question");
        }
        String content = null;
        try {
            content = JsonParser.parseString(p.get("values")).getAsJsonObject().get("content").getAsString();
        } catch (RuntimeException e) {
            // handled below
        }
        if (!"evaluation".equals(p.get("type")) || !("useful".equals(content) || "useless".equals(content))) {
            return error(BAD_REQUEST, "type evaluation with content useful or useless is required");
        }
        evaluations.computeIfAbsent(id, k -> new HashMap<>()).merge(content, 1, Integer::sum);
        return ok(new JsonArray());
    }

    /** Keeps an event {"name","timestamp"} sent as a JSON body. */
    private JsonObject event(String json) {
        try {
            JsonObject event = JsonParser.parseString(json).getAsJsonObject();
            if (event.has("name") && event.has("timestamp")) {
                events.add(event);
                return ok(new JsonArray());
            }
        } catch (RuntimeException e) {
            // handled below
        }
        return error(BAD_REQUEST, "a JSON body with name and timestamp is required");
    }

    private JsonObject category(int id) {
        for (JsonElement category : categories) {
            if (category.getAsJsonObject().get("id").getAsInt() == id) {
                return category.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findQuestion(int id) {
        for (JsonElement category : categories) {
            for (JsonElement question : category.getAsJsonObject().getAsJsonArray("questions")) {
                if (question.getAsJsonObject().get("id").getAsInt() == id) {
                    return question.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject brief(JsonObject question) {
        JsonObject brief = new JsonObject();
        brief.add("id", question.get("id"));
        brief.add("title", question.get("title"));
        return brief;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = envelope(200, 0, "");
        reply.add("data", data);
        return reply;
    }

    /** Error replies carry an empty data list, as the clients fall back to that shape. */
    private static JsonObject error(int code, String message) {
        JsonObject reply = envelope(code, code, message);
        reply.add("data", new JsonArray());
        return reply;
    }

    private static JsonObject envelope(int status, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.add("error", error);
        return reply;
    }

    private static JsonArray loadCategories() {
        try {
            InputStream in = CrmEndpoints.class.getResourceAsStream("crm_faq.json");
            if (in == null) {
                in = Files.newInputStream(Paths.get("stubs", "server", "crm_faq.json"));
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("categories");
            }
        } catch (IOException e) {
            throw new IllegalStateException("crm_faq.json not found beside the server", e);
        }
    }
}
