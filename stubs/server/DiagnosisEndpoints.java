/*
 * Stand-in for the diagnosis collection servers' upload endpoint (/diagnosis/submit.php): reads
 * the multipart form the network diagnosis tool posts, keeps each report in memory under a new SN
 * and answers with that SN. Not the real servers.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DiagnosisEndpoints {

    /** The code the endpoint answers when device_info or reports is missing or not JSON. */
    public static final int BAD_REQUEST = 400;

    /** One report as received: its text fields and its files (part name to content). */
    public static class Submission {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
    }

    private static final Map<String, Submission> SUBMISSIONS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_SN = new AtomicInteger(1);

    static void register(GameServer server) {
        server.handle("/diagnosis/submit.php", exchange -> {
            Submission submission = parse(exchange.getRequestHeaders().getFirst("Content-Type"), GameServer.body(exchange));
            String deviceInfo = submission.fields.get("device_info");
            String reports = submission.fields.get("reports");
            JsonObject reply = new JsonObject();
            JsonObject error = new JsonObject();
            reply.add("error", error);
            try {
                JsonParser.parseString(deviceInfo).getAsJsonObject();
                JsonParser.parseString(reports).getAsJsonArray();
            } catch (RuntimeException e) {
                error.addProperty("code", BAD_REQUEST);
                error.addProperty("message", "device_info and reports must be JSON");
                GameServer.reply(exchange, 200, reply.toString());
                return;
            }
            String sn = String.format("DG%08d", NEXT_SN.getAndIncrement());
            SUBMISSIONS.put(sn, submission);
            error.addProperty("code", 0);
            error.addProperty("message", "");
            JsonObject data = new JsonObject();
            data.addProperty("SN", sn);
            reply.add("data", data);
            GameServer.reply(exchange, 200, reply.toString());
        });
    }

    /** The report stored under the SN, or null. */
    public static Submission received(String sn) {
        return sn == null ? null : SUBMISSIONS.get(sn);
    }

    /**
     * Splits a multipart/form-data body at its boundary: parts with a filename go to files, the
     * others to fields (UTF-8 text). Any other body gives an empty submission.
     */
    private static Submission parse(String contentType, byte[] body) {
        Submission submission = new Submission();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0 || !contentType.startsWith("multipart/form-data")) {
            return submission;
        }
        // ISO-8859-1 maps each byte to one char, so offsets in the text are offsets in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + contentType.substring(at + "boundary=".length()).trim();
        for (int start = text.indexOf(delimiter); start >= 0; ) {
            int headersStart = start + delimiter.length() + 2;
            int next = text.indexOf("\r\n" + delimiter, headersStart);
            if (text.startsWith("--", start + delimiter.length()) || next < 0) {
                break;
            }
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            String headers = text.substring(headersStart, headersEnd);
            byte[] content = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(headers, "name");
            if (attribute(headers, "filename") != null) {
                submission.files.put(name, content);
            } else {
                submission.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next + 2;
        }
        return submission;
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        return at < 0 ? null : headers.substring(at + marker.length(), headers.indexOf('"', at + marker.length()));
    }
}
