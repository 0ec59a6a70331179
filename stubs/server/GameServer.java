/*
 * Stand-in for the game's servers (account, config, payment, push, promotion, support centre,
 * diagnosis upload, crash upload): one small local HTTP server on 127.0.0.1, answering each
 * endpoint the project calls from in-memory state built from what it is sent. Not the real
 * servers. Each area registers its endpoints from its own class in this folder.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class GameServer {

    /** The Java system property that points every request of the project at this server. */
    public static final String SERVER_PROPERTY = "syvitia.server";

    private final HttpServer http;

    // What params and body read, per exchange, so both can be read more than once. (An exchange's
    // attributes are shared by its whole context, so they cannot hold this.)
    private static final Map<HttpExchange, Map<String, String>> PARAMS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<HttpExchange, byte[]> BODIES = Collections.synchronizedMap(new WeakHashMap<>());

    private GameServer(HttpServer http) {
        this.http = http;
    }

    /** Starts the server on 127.0.0.1 on a free port and points the project's requests at it. */
    public static GameServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        GameServer server = new GameServer(http);
        // Each area adds its endpoints here, one line each.
        DiagnosisEndpoints.register(server);
        SdkEndpoints.register(server);
        PaymentEndpoints.register(server);
        AccountEndpoints.register(server);
        PromotionEndpoints.register(server);
        PushEndpoints.register(server);
        CrmEndpoints.register(server);
        CrashEndpoints.register(server);
        http.start();
        System.setProperty(SERVER_PROPERTY, server.url());
        return server;
    }

    /** Starts the server and prints its URL; runs until the process is stopped. */
    public static void main(String[] args) throws Exception {
        GameServer server = start();
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        System.clearProperty(SERVER_PROPERTY);
    }

    /** Registers a handler for every path under the prefix. */
    public void handle(String prefix, HttpHandler handler) {
        http.createContext(prefix, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply(exchange, 500, "");
            }
        });
    }

    /** The query string and, for a form POST, the body's fields. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> read = PARAMS.get(exchange);
        if (read != null) {
            return read;
        }
        Map<String, String> out = new LinkedHashMap<>();
        PARAMS.put(exchange, out);
        parse(exchange.getRequestURI().getRawQuery(), out);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body(exchange), StandardCharsets.UTF_8), out);
        }
        return out;
    }

    private static void parse(String query, Map<String, String> out) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The request body; it can be read more than once. */
    public static byte[] body(HttpExchange exchange) throws IOException {
        byte[] read = BODIES.get(exchange);
        if (read != null) {
            return read;
        }
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        BODIES.put(exchange, out.toByteArray());
        return out.toByteArray();
    }

    public static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
