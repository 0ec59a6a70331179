/*
 * Each public method picks a body writer and a content type and hands them to execute(), which
 * runs on a cached thread pool. There it opens the connection, records it in the shared
 * connections set, sets timeouts and headers, writes the body, checks the status and reads the
 * reply. The set is what cancelAllRequest() disconnects, so every access to it is synchronized,
 * and each worker removes its own connection when done. The callback runs on the worker thread and
 * gets either onResponse or onFailure, never both.
 */
package com.syvitia.crm.common.net;

import com.syvitia.crm.common.Constant.FileMediaType;
import com.syvitia.crm.common.Constant.PictureFileType;
import com.syvitia.crm.common.utils.IGGImageUtils;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.IGGPathUtils;
import com.syvitia.crm.ext.configure.IGGConfigure;
import com.syvitia.sdk.IGGURLHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends HTTP requests on worker threads with HttpURLConnection: GET, POST with a raw body, POST of
 * url-encoded form parameters and multipart POST with files. Every request URL passes through
 * IGGURLHelper.route. The callback gets the body bytes of a 2xx reply, otherwise the exception.
 */
public class IGGHttpFlow {

    private static final String CHARSET = "UTF-8";
    /**
     * Each multipart part starts with '--' and this boundary, and the body ends with '--', the
     * boundary and '--'; the same string is named in the Content-Type header, so the two must
     * match.
     */
    private static final String BOUNDARY = "-----igg---crm";
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";
    /**
     * Milliseconds, applied separately to connecting and to each blocking read, so a slow reply
     * can take longer than 30 s in all.
     */
    private static final int TIMEOUT = 30 * 1000;

    /**
     * A cached pool starts a new thread whenever none is idle, so requests run side by side with
     * no limit on their number.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Connections in flight; guarded by its own lock because workers and cancelAllRequest touch it
     * from different threads.
     */
    private final Set<HttpURLConnection> connections = new HashSet<>();

    public void asyncGetRequestByURLConnection(final String url, final Map<String, String> head, final IGGBaseHttpCallback callback) {
        execute(url, "GET", head, null, null, callback);
    }

    /**
     * Posts body as it is; the caller names its Content-Type in head.
     */
    public void asyncPostRequestByURLConnection(final String url, final Map<String, String> head, final String body, final IGGBaseHttpCallback callback) {
        execute(url, "POST", head, null, new BodyWriter() {
            @Override
            public void write(OutputStream out) throws IOException {
                // A null body is sent as an empty one; no Content-Type is set here, since
                // contentType is passed as null.
                out.write((body == null ? "" : body).getBytes(CHARSET));
            }
        }, callback);
    }

    public void asyncPostRequestByURLConnection(final String url, final Map<String, String> head, final Map<String, String> params, final IGGBaseHttpCallback callback) {
        execute(url, "POST", head, "application/x-www-form-urlencoded", new BodyWriter() {
            @Override
            public void write(OutputStream out) throws IOException {
                StringBuilder body = new StringBuilder();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Pairs are joined by '&' in the map's iteration order, e.g. {a=1, b="x
                        // y"} gives "a=1&b=x+y"; a null value is sent as an empty string.
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                                .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), CHARSET));
                    }
                }
                out.write(body.toString().getBytes(CHARSET));
            }
        }, callback);
    }

    /**
     * Multipart POST: params as text parts, files (part name to file path) as file parts. Pictures
     * are compressed to at most maxSize KB as JPEG; other files are sent as they are.
     */
    public void asyncPostRequestByURLConnection(final String url, final Map<String, String> head, final Map<String, String> params,
                                                final Map<String, String> files, final int maxSize, final IGGBaseHttpCallback callback) {
        // The boundary goes into the header so the server can split the body into its parts.
        execute(url, "POST", head, Constant.ContentTypeValues.MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY, new BodyWriter() {
            @Override
            public void write(OutputStream stream) throws IOException {
                DataOutputStream out = new DataOutputStream(stream);
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Each text part is the boundary line, the disposition with the part name,
                        // a Content-Type line, a blank line, the value and a closing CRLF.
                        out.write((PREFIX + BOUNDARY + LINE_END
                                + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                                + "Content-Type: text/plain; charset=" + CHARSET + LINE_END + LINE_END).getBytes(CHARSET));
                        out.write((entry.getValue() == null ? "" : entry.getValue()).getBytes(CHARSET));
                        out.write(LINE_END.getBytes(CHARSET));
                    }
                }
                if (files != null) {
                    for (Map.Entry<String, String> entry : files.entrySet()) {
                        String path = entry.getValue();
                        String fileName = IGGPathUtils.getFileNameFromPath(path);
                        String mediaType = "application/octet-stream";
                        InputStream in;
                        // Pictures are re-encoded as JPEG, so the part's file name takes the JPG
                        // suffix through replaceFileSuffix and its type becomes JPEG; other files
                        // keep their name and go as octet-stream.
                        if (isPicture(path)) {
                            in = IGGImageUtils.compressImage(path, maxSize, IGGConfigure.sharedInstance().getInSampleSize(),
                                    IGGConfigure.sharedInstance().getQuality());
                            fileName = IGGPathUtils.getFileNameFromPath(IGGPathUtils.replaceFileSuffix(PictureFileType.JPG, path));
                            mediaType = FileMediaType.MEDIA_TYPE_JPEG;
                        } else {
                            in = new FileInputStream(path);
                        }
                        out.write((PREFIX + BOUNDARY + LINE_END
                                + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + fileName + "\"" + LINE_END
                                + "Content-Type: " + mediaType + LINE_END + LINE_END).getBytes(CHARSET));
                        // The file stream is closed even if writing to the connection fails
                        // midway.
                        try {
                            copy(in, out);
                        } finally {
                            in.close();
                        }
                        out.write(LINE_END.getBytes(CHARSET));
                    }
                }
                // The closing delimiter has '--' after the boundary, which marks the end of the
                // multipart body.
                out.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes(CHARSET));
                out.flush();
            }
        }, callback);
    }

    /**
     * Breaks off every request still running; their callbacks get onFailure.
     */
    public void cancelAllRequest() {
        synchronized (connections) {
            for (HttpURLConnection connection : connections) {
                connection.disconnect();
            }
            connections.clear();
        }
    }

    private static boolean isPicture(String path) {
        String lower = path.toLowerCase();
        // The check is on the lower-cased path, so 'shot.PNG' and 'shot.JPEG' both count as
        // pictures; any other suffix is sent unchanged.
        return lower.endsWith(PictureFileType.JPG) || lower.endsWith("jpeg") || lower.endsWith(PictureFileType.PNG);
    }

    /**
     * Lets each public method supply only how its body is written, while execute owns the
     * connection and its streams.
     */
    private interface BodyWriter {
        void write(OutputStream out) throws IOException;
    }

    private void execute(final String url, final String method, final Map<String, String> head, final String contentType,
                         final BodyWriter bodyWriter, final IGGBaseHttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                byte[] response;
                try {
                    // A malformed URL or a failed open lands in the catch like any other failure,
                    // with connection still null so the finally skips its cleanup.
                    connection = (HttpURLConnection) new URL(IGGURLHelper.route(url)).openConnection();
                    // Registered before any I/O, so cancelAllRequest can break off connecting,
                    // writing or reading alike.
                    synchronized (connections) {
                        connections.add(connection);
                    }
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setUseCaches(false);
                    // The type is set before head, so an entry in head under the same key replaces
                    // it.
                    if (contentType != null) {
                        connection.setRequestProperty(Constant.HeadKey.HEAD_CONTENT_TYPE_KEY, contentType);
                    }
                    if (head != null) {
                        for (Map.Entry<String, String> entry : head.entrySet()) {
                            connection.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    // GET passes no body writer, so doOutput stays off and no body is sent.
                    if (bodyWriter != null) {
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        bodyWriter.write(out);
                        // Closing the output stream finishes the body before getResponseCode waits
                        // for the reply.
                        out.close();
                    }
                    int code = connection.getResponseCode();
                    // Any status outside 200 to 299, e.g. 304 or 404, becomes an IOException that
                    // goes to onFailure; the error body is not read.
                    if (code < 200 || code >= 300) {
                        throw new IOException("HTTP " + code + " from " + url);
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    InputStream in = connection.getInputStream();
                    copy(in, body);
                    in.close();
                    response = body.toByteArray();
                } catch (Exception e) {
                    IGGLogUtils.printInfo("http " + method + " failed: " + e);
                    callback.onFailure(e);
                    return;
                } finally {
                    if (connection != null) {
                        synchronized (connections) {
                            connections.remove(connection);
                        }
                        connection.disconnect();
                    }
                }
                // Called outside the try, so an exception thrown by onResponse does not lead to a
                // second callback through onFailure.
                callback.onResponse(response);
            }
        });
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
