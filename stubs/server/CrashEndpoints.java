/*
 * Stand-in for the crash collection server (/bugcollect.php) that the game's crash handler posts
 * to: a Java crash (version, memo, date, data = the gzipped log in Base64) or a native dump (g_id,
 * b_title, b_info = the zipped dump in Base64). The reports since the server started are kept in
 * memory as their form fields. Not the real server.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CrashEndpoints {

    private static final List<Map<String, String>> REPORTS = new ArrayList<>();

    static void register(GameServer server) {
        synchronized (REPORTS) {
            REPORTS.clear();
        }
        server.handle("/bugcollect.php", exchange -> {
            Map<String, String> fields = GameServer.params(exchange);
            // The crash handler reads only the status: 200 takes the report, 400 refuses one
            // without its content.
            if (fields.get("data") == null && fields.get("b_info") == null) {
                GameServer.reply(exchange, 400, "");
                return;
            }
            synchronized (REPORTS) {
                REPORTS.add(fields);
            }
            GameServer.reply(exchange, 200, "");
        });
    }

    /** The reports received so far, oldest first. */
    public static List<Map<String, String>> received() {
        synchronized (REPORTS) {
            return new ArrayList<>(REPORTS);
        }
    }
}
