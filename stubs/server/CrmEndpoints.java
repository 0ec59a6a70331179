/*
 * Stand-in for the support centre (CRM) server's API under /v1: the CRM state (ping), FAQ
 * categories, a category's questions (paged), a question, keyword search, question evaluation,
 * in-app events, and the tickets: support categories and their forms, new tickets (multipart, with
 * pictures), the player's ticket list, a ticket with its messages, older and newer messages,
 * replies (text, picture, confirmation, evaluation) and the repayment check
 * (/module/service/api/repayment_verify.php). Replies use the CRM envelope
 * {"status","data","error":{"code","message"}}. A request whose session (X-IGGCRM-SESSION) is not
 * empty and not an access key the account stand-in gave out is answered with error 4003. It also
 * serves the web support page of old devices (/game/service/{game}?signed_key=...&l=...), an HTML
 * page of the FAQ. The FAQ content comes from crm_faq.json and the support categories with their
 * forms from crm_support.json beside this file (or on the class path under server/); repayment
 * items are priced from the shop's payment_items.json. Tickets belong to the session, or without
 * one to the device (X-IGGCRM-DEVICEID); they, their messages, uploaded pictures, evaluations and
 * events are kept in memory as they are sent. The support side (an agent answering, resolving,
 * asking for a repayment) acts through the static methods supportReply, resolve and
 * requestRepayment. Not the real server.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrmEndpoints {

    /** Answered when a session is not (or no longer) known. */
    public static final int SESSION_ERROR = 4003;
    /** Answered to a new ticket while the player has MAX_OPEN_TICKETS unfinished ones. */
    public static final int TOO_MANY_OPEN_TICKETS = 5206;
    /** Answered when a parameter is missing or wrong. */
    static final int BAD_REQUEST = 400;
    /** Answered when a path or id names nothing known. */
    static final int NOT_FOUND = 404;
    /** The repayment check's code for a repayment that does not exist. */
    static final int REPAYMENT_NOT_EXIST = 0;

    static final int MAX_OPEN_TICKETS = 3;

    /** Ticket states; a new ticket waits for the support side. */
    static final String PENDING = "Pending";
    static final String PROCESSING = "Processing";
    static final String RESOLVED = "Resolved";
    /** Confirm states of a resolved ticket: not yet confirmed, to evaluate, done. */
    static final int UNCONFIRMED = 0;
    static final int TO_EVALUATE = 1;
    static final int DONE = 2;

    private static final String PREFIX = "/v1/";
    private static final String FILES = "/crm_files/";
    private static final String REPAYMENT_VERIFY = "/module/service/api/repayment_verify.php";

    private static CrmEndpoints current;

    private final JsonArray categories = load("crm_faq.json").getAsJsonArray("categories");
    private final JsonArray supportCategories = load("crm_support.json").getAsJsonArray("categories");
    private final JsonArray shopItems = load("payment_items.json").getAsJsonArray("card_data");
    private final Map<Integer, Map<String, Integer>> evaluations = new HashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<String, Ticket> tickets = new LinkedHashMap<>();
    private final List<StoredFile> files = new ArrayList<>();
    private final Map<Integer, Repayment> repayments = new HashMap<>();
    private int nextTicketId = 1001;
    private int nextMessageId = 1;
    private int nextRmid = 1;

    /** A ticket as the player sent it, with its messages in the order they came. */
    private static final class Ticket {
        final String id;
        final String owner;
        final JsonObject category;
        final JsonArray formFields;
        final Map<String, String> sent;
        final long time = now();
        final List<JsonObject> messages = new ArrayList<>();
        String state = PENDING;
        int confirmState = UNCONFIRMED;
        /** Something the support side did that the player has not looked at yet. */
        boolean news;
        JsonObject evaluation;

        Ticket(String id, String owner, JsonObject category, JsonArray formFields, Map<String, String> sent) {
            this.id = id;
            this.owner = owner;
            this.category = category;
            this.formFields = formFields;
            this.sent = sent;
        }

        boolean finished() {
            return RESOLVED.equals(state) && confirmState == DONE;
        }
    }

    private static final class StoredFile {
        final String type;
        final byte[] data;

        StoredFile(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private static final class Repayment {
        final JsonArray items;
        final float sum;

        Repayment(JsonArray items, float sum) {
            this.items = items;
            this.sum = sum;
        }
    }

    /** What one API request carries. */
    private static final class Request {
        final boolean get;
        final String[] path;
        final Map<String, String> params;
        final Map<String, StoredFile> files;
        final String json;
        final String owner;
        final String host;

        Request(boolean get, String[] path, Map<String, String> params, Map<String, StoredFile> files,
                String json, String owner, String host) {
            this.get = get;
            this.path = path;
            this.params = params;
            this.files = files;
            this.json = json;
            this.owner = owner;
            this.host = host;
        }
    }

    static void register(GameServer server) {
        CrmEndpoints crm = new CrmEndpoints();
        current = crm;
        server.handle(PREFIX, crm::answer);
        server.handle("/game/service/", crm::webPage);
        server.handle(FILES, crm::file);
        server.handle(REPAYMENT_VERIFY, crm::repaymentVerify);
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

    /**
     * The support side answers the ticket with a text message; a waiting ticket is then in
     * process. Returns the message id.
     */
    public static synchronized String supportReply(String ticketId, String text) {
        Ticket ticket = current.known(ticketId);
        if (PENDING.equals(ticket.state)) {
            ticket.state = PROCESSING;
        }
        ticket.news = true;
        return current.addMessage(ticket, "cs", "text", text).get("id").getAsString();
    }

    /** The support side marks the ticket resolved; the player is asked whether it is solved. */
    public static synchronized void resolve(String ticketId) {
        Ticket ticket = current.known(ticketId);
        ticket.state = RESOLVED;
        ticket.confirmState = UNCONFIRMED;
        ticket.news = true;
    }

    /**
     * The support side asks the player to repay with the shop items named by their product ids
     * (payment_items.json), in a message with the text; the sum is the items' prices. Returns the
     * repayment id (rmid) the repayment check answers to.
     */
    public static synchronized int requestRepayment(String ticketId, String text, String currency,
                                                    String... productIds) {
        Ticket ticket = current.known(ticketId);
        JsonArray items = new JsonArray();
        float sum = 0;
        for (String productId : productIds) {
            JsonObject item = current.shopItem(productId);
            JsonObject payItem = new JsonObject();
            payItem.addProperty("id", productId);
            payItem.add("price", item.get("price"));
            items.add(payItem);
            sum += item.get("price").getAsFloat();
        }
        int rmid = current.nextRmid++;
        current.repayments.put(rmid, new Repayment(items, sum));
        JsonObject message = current.addMessage(ticket, "cs", "text", text);
        message.addProperty("amount", String.format(Locale.ROOT, "%.2f", sum));
        message.addProperty("currency", currency);
        message.addProperty("rmid", rmid);
        ticket.news = true;
        return rmid;
    }

    private void answer(HttpExchange exchange) throws IOException {
        Headers headers = exchange.getRequestHeaders();
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String session = headers.getFirst("X-IGGCRM-SESSION");
        String type = headers.getFirst("Content-Type");
        String json = type != null && type.startsWith("application/json")
                ? new String(GameServer.body(exchange), StandardCharsets.UTF_8) : null;
        Map<String, String> p = GameServer.params(exchange);
        Map<String, StoredFile> parts = new HashMap<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            p = new HashMap<>(p);
            multipart(type, GameServer.body(exchange), p, parts);
        }
        String owner = session != null && !session.isEmpty() ? "session:" + session
                : "device:" + headers.getFirst("X-IGGCRM-DEVICEID");
        JsonObject reply;
        synchronized (CrmEndpoints.class) {
            if (session != null && !session.isEmpty() && !UmsEndpoints.isAccessKey(session)) {
                reply = error(SESSION_ERROR, "session is not valid");
            } else {
                reply = route(new Request("GET".equals(exchange.getRequestMethod()), path.split("/"), p, parts,
                        json, owner, headers.getFirst("Host")));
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

    /** A picture sent with a ticket or a reply, by its number in /crm_files/{n}. */
    private void file(HttpExchange exchange) throws IOException {
        int n = number(exchange.getRequestURI().getPath().substring(FILES.length()));
        StoredFile stored;
        synchronized (CrmEndpoints.class) {
            stored = n >= 1 && n <= files.size() ? files.get(n - 1) : null;
        }
        if (stored == null) {
            GameServer.reply(exchange, 404, "");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", stored.type);
        exchange.sendResponseHeaders(200, stored.data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(stored.data);
        }
    }

    /**
     * The repayment check (no CRM headers): the items to repay with and the unpaid sum, or error
     * code 0 when the rmid names no repayment.
     */
    private void repaymentVerify(HttpExchange exchange) throws IOException {
        int rmid = number(GameServer.params(exchange).get("rmid"));
        JsonObject reply;
        synchronized (CrmEndpoints.class) {
            Repayment repayment = repayments.get(rmid);
            if (repayment == null) {
                reply = envelope(NOT_FOUND, REPAYMENT_NOT_EXIST, "repayment does not exist");
            } else {
                JsonObject paylist = new JsonObject();
                paylist.add("android", repayment.items.deepCopy());
                JsonObject info = new JsonObject();
                info.add("paylist", paylist);
                info.addProperty("unpay", repayment.sum);
                reply = ok(info);
            }
        }
        GameServer.reply(exchange, 200, reply.toString());
    }

    private JsonObject route(Request r) {
        String[] s = r.path;
        boolean get = r.get;
        Map<String, String> p = r.params;
        if (get && s.length == 1 && "ping".equals(s[0])) {
            return ping(r.owner);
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
        if (s.length >= 2 && "support".equals(s[0])) {
            if (get && s.length == 2 && "categories".equals(s[1])) {
                return supportCategories(p);
            }
            if (get && s.length == 3 && "category".equals(s[1])) {
                return categoryInfo(number(s[2]));
            }
            if (get && s.length == 2 && "tickets".equals(s[1])) {
                return ticketList(r.owner, p);
            }
            if (!get && s.length == 3 && "ticket".equals(s[1]) && "new".equals(s[2])) {
                return newTicket(r);
            }
            if (get && s.length == 3 && "ticket".equals(s[1]) && "last".equals(s[2])) {
                return lastTicket(r.owner);
            }
            Ticket ticket = s.length >= 3 && "ticket".equals(s[1]) ? tickets.get(s[2]) : null;
            if (ticket != null && !ticket.owner.equals(r.owner)) {
                ticket = null;
            }
            if (get && s.length == 3 && "ticket".equals(s[1])) {
                return ticket == null ? error(NOT_FOUND, "unknown ticket") : ticketDetail(ticket, p);
            }
            if (get && s.length == 4 && "context".equals(s[3])) {
                return ticket == null ? error(NOT_FOUND, "unknown ticket") : context(ticket, p);
            }
            if (!get && s.length == 4 && "reply".equals(s[3])) {
                return ticket == null ? error(NOT_FOUND, "unknown ticket") : reply(ticket, r);
            }
        }
        if (!get && s.length == 2 && "in_app_event".equals(s[0]) && "new".equals(s[1])) {
            return event(r.json);
        }
        return error(NOT_FOUND, "unknown path");
    }

    /**
     * The CRM state; the support part lists the player's tickets on which the support side did
     * something the player has not seen yet.
     */
    private JsonObject ping(String owner) {
        JsonArray list = new JsonArray();
        for (Ticket ticket : tickets.values()) {
            if (ticket.owner.equals(owner) && ticket.news) {
                JsonObject state = new JsonObject();
                state.addProperty("state", ticket.state);
                state.addProperty("confirm_state", ticket.confirmState);
                list.add(state);
            }
        }
        JsonObject support = new JsonObject();
        support.add("tickets", list);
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

    /** The root support categories, or the children of the category named by parent_id. */
    private JsonObject supportCategories(Map<String, String> p) {
        JsonArray level = supportCategories;
        if (p.get("parent_id") != null) {
            JsonObject parent = supportCategory(number(p.get("parent_id")));
            if (parent == null) {
                return error(NOT_FOUND, "unknown category");
            }
            level = parent.has("children") ? parent.getAsJsonArray("children") : new JsonArray();
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : level) {
            JsonObject category = new JsonObject();
            category.add("id", element.getAsJsonObject().get("id"));
            category.add("name", element.getAsJsonObject().get("name"));
            category.add("key", element.getAsJsonObject().get("key"));
            list.add(category);
        }
        return ok(list);
    }

    /** The related FAQs and the form fields of a category tickets are made in (one without children). */
    private JsonObject categoryInfo(int id) {
        JsonObject category = supportCategory(id);
        if (category == null || category.has("children")) {
            return error(NOT_FOUND, "unknown ticket category");
        }
        JsonObject info = new JsonObject();
        info.add("faq_ids", category.getAsJsonArray("faq_ids").deepCopy());
        info.add("form_fields", category.getAsJsonArray("form_fields").deepCopy());
        return ok(info);
    }

    /**
     * A new ticket from the multipart form: category_id, form_data (the form fields with their
     * values; a picture field names its file parts, e.g. "image0,image1", which are kept and given
     * as URLs), email, iggid, server_id, vip_level, device_info and game_info. The category's
     * required fields must have values, and a player may have at most MAX_OPEN_TICKETS unfinished
     * tickets. The answer holds the ticket id and the category's automatic response, if any.
     */
    private JsonObject newTicket(Request r) {
        JsonObject category = supportCategory(number(r.params.get("category_id")));
        if (category == null || category.has("children")) {
            return error(BAD_REQUEST, "category_id names no ticket category");
        }
        JsonArray form;
        try {
            String formData = r.params.get("form_data");
            form = formData == null ? new JsonArray() : JsonParser.parseString(formData).getAsJsonArray();
        } catch (RuntimeException e) {
            return error(BAD_REQUEST, "form_data is not a JSON array");
        }
        for (JsonElement element : category.getAsJsonArray("form_fields")) {
            JsonObject field = element.getAsJsonObject();
            if (hasFilter(field, "required") && value(form, field.get("id").getAsString()).trim().isEmpty()) {
                return error(BAD_REQUEST, field.get("title").getAsString() + " is required");
            }
        }
        int open = 0;
        for (Ticket ticket : tickets.values()) {
            if (ticket.owner.equals(r.owner) && !ticket.finished()) {
                open++;
            }
        }
        if (open >= MAX_OPEN_TICKETS) {
            return error(TOO_MANY_OPEN_TICKETS, "too many open tickets");
        }
        for (JsonElement element : form) {
            JsonObject field = element.getAsJsonObject();
            if ("file".equals(text(field, "type")) && field.has("value")) {
                List<String> urls = new ArrayList<>();
                for (String part : field.get("value").getAsString().split(",")) {
                    StoredFile file = r.files.get(part);
                    if (file != null) {
                        urls.add(store(file, r.host));
                    }
                }
                field.addProperty("value", String.join(",", urls));
            }
        }
        Map<String, String> sent = new HashMap<>();
        for (String key : new String[]{"email", "iggid", "server_id", "vip_level", "device_info", "game_info"}) {
            sent.put(key, r.params.get(key));
        }
        Ticket ticket = new Ticket(String.valueOf(nextTicketId++), r.owner, category, form, sent);
        tickets.put(ticket.id, ticket);
        JsonObject created = new JsonObject();
        created.addProperty("id", ticket.id);
        created.add("auto_response", category.get("auto_response"));
        JsonArray list = new JsonArray();
        list.add(created);
        return ok(list);
    }

    /** The player's newest unfinished ticket. */
    private JsonObject lastTicket(String owner) {
        Ticket last = null;
        for (Ticket ticket : tickets.values()) {
            if (ticket.owner.equals(owner) && !ticket.finished()) {
                last = ticket;
            }
        }
        return last == null ? error(NOT_FOUND, "no unfinished ticket") : ok(detail(last, 10));
    }

    /** A ticket with its form and its newest "amount" messages; the player has now seen it. */
    private JsonObject ticketDetail(Ticket ticket, Map<String, String> p) {
        int amount = number(p.get("amount"));
        ticket.news = false;
        return ok(detail(ticket, amount > 0 ? amount : 10));
    }

    /**
     * The player's tickets from index "from", at most "amount", oldest first (sort asc) or newest
     * first, those of one e-mail address if given, and by filter: unfinish (not finished),
     * unresolved, resolved_and_unevaluated or finish.
     */
    private JsonObject ticketList(String owner, Map<String, String> p) {
        int from = number(p.get("from"));
        int amount = number(p.get("amount"));
        String filter = p.get("filter");
        String email = p.get("email");
        if (from < 0 || amount <= 0) {
            return error(BAD_REQUEST, "from and amount are required");
        }
        List<Ticket> mine = new ArrayList<>();
        for (Ticket ticket : tickets.values()) {
            boolean resolved = RESOLVED.equals(ticket.state);
            boolean shown = filter == null
                    || "unfinish".equals(filter) && !ticket.finished()
                    || "unresolved".equals(filter) && !resolved
                    || "resolved_and_unevaluated".equals(filter) && resolved && ticket.confirmState != DONE
                    || "finish".equals(filter) && ticket.finished();
            if (ticket.owner.equals(owner) && shown && (email == null || email.equals(ticket.sent.get("email")))) {
                mine.add(ticket);
            }
        }
        if (!"asc".equals(p.get("sort"))) {
            Collections.reverse(mine);
        }
        JsonArray list = new JsonArray();
        for (int i = from; i < mine.size() && i < from + amount; i++) {
            Ticket ticket = mine.get(i);
            JsonObject brief = new JsonObject();
            brief.addProperty("id", ticket.id);
            brief.add("category_name", ticket.category.get("name"));
            brief.addProperty("state", ticket.state);
            brief.addProperty("has_new_state", ticket.news);
            brief.addProperty("time", ticket.time);
            list.add(brief);
        }
        return ok(list);
    }

    /**
     * Messages next to the one with id "from": newer ones oldest first (sort asc) or older ones
     * newest first (desc), at most "amount". Message ids are unique across the player's and the
     * support side's messages, so the anchor's type is not needed.
     */
    private JsonObject context(Ticket ticket, Map<String, String> p) {
        int from = number(p.get("from"));
        int amount = number(p.get("amount"));
        if (from < 0 || amount <= 0) {
            return error(BAD_REQUEST, "from and amount are required");
        }
        boolean older = "desc".equals(p.get("sort"));
        JsonArray list = new JsonArray();
        int size = ticket.messages.size();
        for (int k = 0; k < size && list.size() < amount; k++) {
            JsonObject message = ticket.messages.get(older ? size - 1 - k : k);
            int id = message.get("id").getAsInt();
            if (older ? id < from : id > from) {
                list.add(message.deepCopy());
            }
        }
        return ok(list);
    }

    /**
     * The player's reply, by type: text (values {"content":text}), image (values
     * {"content":part} naming the file part), confirmation (content useful / useless for an
     * automatic response, solved / unsolved for a resolved ticket) or evaluation (content
     * {"service","solution" 1..5,"suggestion"}, for a ticket confirmed solved; a score below 3
     * needs a suggestion). Text and image answer with the new message's id.
     */
    private JsonObject reply(Ticket ticket, Request r) {
        String type = r.params.get("type");
        JsonElement content;
        try {
            content = JsonParser.parseString(r.params.get("values")).getAsJsonObject().get("content");
        } catch (RuntimeException e) {
            content = null;
        }
        if (content == null || content.isJsonNull()) {
            return error(BAD_REQUEST, "values with content is required");
        }
        if ("text".equals(type) || "image".equals(type)) {
            String text = content.isJsonPrimitive() ? content.getAsString() : "";
            if ("image".equals(type)) {
                StoredFile file = r.files.get(text);
                text = file == null ? "" : store(file, r.host);
            }
            if (text.trim().isEmpty()) {
                return error(BAD_REQUEST, "text or picture is required");
            }
            JsonObject id = new JsonObject();
            id.add("id", addMessage(ticket, "user", type, text).get("id"));
            return ok(id);
        }
        if ("confirmation".equals(type) && content.isJsonPrimitive()) {
            return confirm(ticket, content.getAsString());
        }
        if ("evaluation".equals(type) && content.isJsonObject()) {
            return evaluateTicket(ticket, content.getAsJsonObject());
        }
        return error(BAD_REQUEST, "type text, image, confirmation or evaluation is required");
    }

    private JsonObject confirm(Ticket ticket, String answer) {
        boolean resolved = RESOLVED.equals(ticket.state) && ticket.confirmState == UNCONFIRMED;
        if ("useful".equals(answer) && ticket.category.has("auto_response")) {
            ticket.state = RESOLVED;
            ticket.confirmState = DONE;
        } else if ("useless".equals(answer) && ticket.category.has("auto_response")) {
            // The automatic response did not help: the ticket waits for the support side.
        } else if ("solved".equals(answer) && resolved) {
            ticket.confirmState = TO_EVALUATE;
        } else if ("unsolved".equals(answer) && resolved) {
            ticket.state = PROCESSING;
        } else {
            return error(BAD_REQUEST, "no such confirmation for this ticket");
        }
        return ok(new JsonArray());
    }

    private JsonObject evaluateTicket(Ticket ticket, JsonObject evaluation) {
        if (!RESOLVED.equals(ticket.state) || ticket.confirmState != TO_EVALUATE) {
            return error(BAD_REQUEST, "the ticket is not waiting for an evaluation");
        }
        int service = evaluation.has("service") ? evaluation.get("service").getAsInt() : 0;
        int solution = evaluation.has("solution") ? evaluation.get("solution").getAsInt() : 0;
        String suggestion = text(evaluation, "suggestion");
        if (service < 1 || service > 5 || solution < 1 || solution > 5) {
            return error(BAD_REQUEST, "service and solution are scores from 1 to 5");
        }
        if ((service < 3 || solution < 3) && suggestion.trim().isEmpty()) {
            return error(BAD_REQUEST, "a low score needs a suggestion");
        }
        ticket.evaluation = evaluation;
        ticket.confirmState = DONE;
        return ok(new JsonArray());
    }

    private JsonObject detail(Ticket ticket, int amount) {
        JsonObject detail = new JsonObject();
        detail.addProperty("id", ticket.id);
        detail.addProperty("state", ticket.state);
        detail.addProperty("confirm_state", ticket.confirmState);
        detail.add("auto_response", ticket.category.get("auto_response"));
        detail.addProperty("time", ticket.time);
        detail.add("form_fields", ticket.formFields.deepCopy());
        JsonArray context = new JsonArray();
        for (int i = Math.max(0, ticket.messages.size() - amount); i < ticket.messages.size(); i++) {
            context.add(ticket.messages.get(i).deepCopy());
        }
        detail.add("context", context);
        return detail;
    }

    /** A message of the player ("user") or the support side ("cs"), with no amount to pay. */
    private JsonObject addMessage(Ticket ticket, String from, String contentType, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("id", String.valueOf(nextMessageId++));
        message.addProperty("type", from);
        message.addProperty("content_type", contentType);
        message.addProperty("content", content);
        message.addProperty("time", now());
        message.addProperty("name", from);
        message.addProperty("amount", "0");
        message.addProperty("currency", "");
        message.addProperty("rmid", 0);
        ticket.messages.add(message);
        return message;
    }

    /** Keeps an uploaded file; returns its URL on this server. */
    private String store(StoredFile file, String host) {
        files.add(file);
        return "http://" + host + FILES + files.size();
    }

    private Ticket known(String ticketId) {
        Ticket ticket = tickets.get(ticketId);
        if (ticket == null) {
            throw new IllegalArgumentException("no ticket " + ticketId);
        }
        return ticket;
    }

    private JsonObject shopItem(String productId) {
        for (JsonElement item : shopItems) {
            if (productId.equals(item.getAsJsonObject().get("id").getAsString())) {
                return item.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no shop item " + productId);
    }

    private JsonObject supportCategory(int id) {
        for (JsonElement root : supportCategories) {
            if (root.getAsJsonObject().get("id").getAsInt() == id) {
                return root.getAsJsonObject();
            }
            for (JsonElement child : root.getAsJsonObject().getAsJsonArray("children")) {
                if (child.getAsJsonObject().get("id").getAsInt() == id) {
                    return child.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static boolean hasFilter(JsonObject field, String filter) {
        if (field.has("filter")) {
            for (JsonElement element : field.getAsJsonArray("filter")) {
                if (filter.equals(element.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The value sent for the form field with the id, or "". */
    private static String value(JsonArray form, String id) {
        for (JsonElement element : form) {
            if (id.equals(text(element.getAsJsonObject(), "id"))) {
                return text(element.getAsJsonObject(), "value");
            }
        }
        return "";
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    /** The parts of a multipart/form-data body: text parts into params, file parts into files. */
    private static void multipart(String contentType, byte[] body, Map<String, String> params,
                                  Map<String, StoredFile> files) {
        Matcher boundaryMatch = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!boundaryMatch.find()) {
            return;
        }
        String boundary = "--" + boundaryMatch.group(1);
        // ISO-8859-1 maps every byte to one char, so positions in the text are positions in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = text.indexOf(boundary);
        while (at >= 0 && !text.startsWith("--", at + boundary.length())) {
            int headersEnd = text.indexOf("\r\n\r\n", at);
            int next = headersEnd < 0 ? -1 : text.indexOf("\r\n" + boundary, headersEnd);
            if (next < 0) {
                return;
            }
            String headers = text.substring(at + boundary.length(), headersEnd);
            byte[] content = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(headers, "name");
            Matcher type = Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n]+)").matcher(headers);
            if (name != null && attribute(headers, "filename") != null) {
                String mediaType = type.find() ? type.group(1).trim() : "application/octet-stream";
                files.put(name, new StoredFile(mediaType, content));
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher matcher = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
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

    /** A data file beside this class (on the class path or in stubs/server). */
    static JsonObject load(String name) {
        try {
            InputStream in = CrmEndpoints.class.getResourceAsStream(name);
            if (in == null) {
                in = Files.newInputStream(Paths.get("stubs", "server", name));
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(name + " not found beside the server", e);
        }
    }
}
