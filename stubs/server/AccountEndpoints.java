/*
 * Stand-in for the IGG passport pages (embed/entry, embed/result) that the SDK's passport login
 * shows in a WebView: a sign-in form whose passport accounts live in memory, made on a first
 * sign-in and checked by password afterwards. A signed-in user is sent on to embed/result with
 * the passport's token, which the UMS stand-in then takes as an "iggaccount" authorization. Not the
 * real passport server.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccountEndpoints {

    private static final String ENTRY = "/embed/entry";
    private static final String RESULT = "/embed/result";

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    static void register(GameServer server) {
        AccountEndpoints passport = new AccountEndpoints();
        server.handle(ENTRY, passport::entry);
        server.handle(RESULT, passport::result);
    }

    /** GET shows the sign-in form; POST signs in and sends the browser on to the result page. */
    private void entry(HttpExchange exchange) throws IOException {
        Map<String, String> p = GameServer.params(exchange);
        if (!"POST".equals(exchange.getRequestMethod())) {
            html(exchange, 200, form(p.get("scenario"), ""));
            return;
        }
        String name = p.get("name");
        String password = p.get("password");
        String token;
        synchronized (this) {
            if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
                token = null;
            } else if (!passwords.containsKey(name)) {
                passwords.put(name, password);
                tokens.put(name, UUID.randomUUID().toString().replace("-", ""));
                token = tokens.get(name);
            } else {
                token = passwords.get(name).equals(password) ? tokens.get(name) : null;
            }
        }
        if (token == null) {
            html(exchange, 200, form(p.get("scenario"), "Wrong name or password."));
            return;
        }
        exchange.getResponseHeaders().set("Location", RESULT + "?token=" + URLEncoder.encode(token, StandardCharsets.UTF_8));
        html(exchange, 302, "");
    }

    private void result(HttpExchange exchange) throws IOException {
        html(exchange, 200, "<html><body><p>Signed in.</p></body></html>");
    }

    private static String form(String scenario, String message) {
        return "<html><body><form method=\"post\" action=\"" + ENTRY + "\">"
                + "<p>" + escape(message) + "</p>"
                + "<input type=\"hidden\" name=\"scenario\" value=\"" + escape(scenario) + "\">"
                + "<p><input name=\"name\" placeholder=\"Passport name\"></p>"
                + "<p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p>"
                + "<p><button type=\"submit\">Sign in</button></p>"
                + "</form></body></html>";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void html(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
