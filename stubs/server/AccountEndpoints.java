/*
 * Stand-in for the IGG passport pages (embed/entry, embed/result) that the SDK's passport login
 * shows in a WebView: a sign-in form whose passport accounts live in memory, made on a first
 * sign-in and checked by password afterwards. A signed-in user is sent on to embed/result with
 * the passport's token, which the UMS stand-in then takes as an "iggaccount" authorization. It
 * also serves the password pages (game/change_password.php, game/reset_password.php), whose forms
 * set a new password on the UMS stand-in's accounts. Not the real passport server.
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
import java.util.function.Predicate;

public class AccountEndpoints {

    private static final String ENTRY = "/embed/entry";
    private static final String RESULT = "/embed/result";
    private static final String CHANGE = "/game/change_password.php";
    private static final String RESET = "/game/reset_password.php";

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    static void register(GameServer server) {
        AccountEndpoints passport = new AccountEndpoints();
        server.handle(ENTRY, passport::entry);
        server.handle(RESULT, passport::result);
        server.handle(CHANGE, exchange -> passwordPage(exchange, "password", "Current password",
                p -> UmsEndpoints.changePassword(p.get("signed_key"), p.get("password"), p.get("new_password"))));
        server.handle(RESET, exchange -> passwordPage(exchange, "account", "E-mail or name",
                p -> UmsEndpoints.resetPassword(p.get("account"), p.get("new_password"))));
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

    /**
     * GET shows the page's form, which posts back to the page's own URL (so the query's signed_key
     * comes with it): the field, then the new password. POST sets the new password if the fields
     * allow it.
     */
    private static void passwordPage(HttpExchange exchange, String field, String label,
            Predicate<Map<String, String>> setPassword) throws IOException {
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (post && setPassword.test(GameServer.params(exchange))) {
            html(exchange, 200, "<html><body><p>Password changed.</p></body></html>");
            return;
        }
        html(exchange, 200, "<html><body><form method=\"post\">"
                + "<p>" + (post ? "Not changed: check what you entered." : "") + "</p>"
                + "<p><input name=\"" + field + "\" type=\"" + (field.equals("password") ? "password" : "text")
                + "\" placeholder=\"" + label + "\"></p>"
                + "<p><input name=\"new_password\" type=\"password\" placeholder=\"New password\"></p>"
                + "<p><button type=\"submit\">Change password</button></p>"
                + "</form></body></html>");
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
