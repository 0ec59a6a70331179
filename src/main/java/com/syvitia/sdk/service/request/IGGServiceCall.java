/*
 * Sends one HTTP request on a shared pool of background threads and hands (error, status, body) to
 * a listener on the main thread. The send method does the work: it checks connectivity on the
 * calling thread, builds a GET query or a POST form body from the parameter map, reads the answer,
 * and maps failures to the numeric codes. The call method wraps send for an IGGServiceRequest,
 * reading the body through IGGCGIServiceLegacyRequest and turning unreadable JSON into "5001". The
 * post method builds a POST request and passes it to call.
 */
package com.syvitia.sdk.service.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends service requests over HTTP on a background thread and answers on the main thread.
 * Transport failures come back as the codes the callers map: "4000" no network or no
 * connection, "6000" timeout, "5000" HTTP status other than 200, "5001" an answer that is not
 * the expected JSON.
 */
public class IGGServiceCall {

    private static final String TAG = "IGGServiceCall";

    /**
     * These codes are numeric text passed to IGGException.exception, and callers tell transport
     * failures apart by them.
     */
    static final String NO_NETWORK = "4000";
    static final String TIMEOUT = "6000";
    static final String HTTP_STATUS = "5000";
    static final String BAD_RESPONSE = "5001";

    /**
     * The same limit applies separately to connecting and to each read, so a slow answer can take
     * longer than 15 seconds in total.
     */
    private static final int TIMEOUT_MS = 15000;

    // Daemon threads: a request in flight does not keep the process alive.
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * The context is only used to reach the ConnectivityManager in isNetworkConnected.
     */
    private final Context context;

    public IGGServiceCall(Context context) {
        this.context = context;
    }

    /**
     * Sends the request; its listener gets the part of the answer that the request type names,
     * as the legacy request reads it.
     */
    public void call(final IGGServiceRequest request, final IGGCGIServiceLegacyRequest legacyRequest) {
        // The URL is built on the calling thread, before the request is queued.
        send(request.getMethod(), request.getServiceURLBuilder().build(), request.getHeads(),
                request.getParameters(), new ResponseListener() {
                    @Override
                    public void onResponse(IGGException error, Integer statusCode, String body) {
                        JSONObject responseObject = null;
                        if (error.isNone()) {
                            try {
                                // Only text that is not a JSON object throws here. A missing or
                                // non-object "result" gives an empty object, so on success
                                // responseObject is not null.
                                responseObject = legacyRequest.responseObject(request.getRequestType(), body);
                            } catch (JSONException e) {
                                Log.w(TAG, "not a JSON answer: " + body);
                                error = IGGException.exception(BAD_RESPONSE);
                            }
                        }
                        request.getRequestFinishListener().onFinished(error, responseObject, body);
                    }
                });
    }

    /**
     * Sends the parameters as a POST to the URL; the listener gets the part of the answer that
     * the request type names, as {@link #call} gives it.
     */
    public void post(IGGServiceURLBuilder url, Map<String, String> parameters, IGGServiceRequest.RequestType type,
                     IGGServiceRequest.IGGServiceRequestFinishListener listener) {
        // Headers stay unset, so heads is null and send adds no extra headers.
        call(new IGGServiceRequest.Builder()
                .serviceURLBuilder(url)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestType(type)
                .requestFinishListener(listener)
                .build(), new IGGCGIServiceLegacyRequest());
    }

    interface ResponseListener {
        /**
         * Called on the main thread. statusCode is null when no HTTP answer came.
         */
        void onResponse(IGGException error, Integer statusCode, String body);
    }

    /**
     * Sends one HTTP request to the URL (passed through {@link IGGURLHelper#route}); parameters go
     * in the query for GET and as a form body for POST.
     */
    void send(final IGGServiceRequest.RequestMethod method, final String url, final Map<String, String> heads,
              final Map<String, String> parameters, final ResponseListener listener) {
        // When there is no network, no thread is used. The "4000" answer is still posted to the
        // main looper, so the listener never runs inside send itself.
        if (!isNetworkConnected()) {
            answer(listener, IGGException.exception(NO_NETWORK), null, null);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    String query = encode(parameters);
                    String target = IGGURLHelper.route(url);
                    if (method == IGGServiceRequest.RequestMethod.GET && query.length() > 0) {
                        target += (target.indexOf('?') < 0 ? "?" : "&") + query;
                    }
                    connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setRequestMethod(method.name());
                    if (heads != null) {
                        for (Map.Entry<String, String> head : heads.entrySet()) {
                            connection.setRequestProperty(head.getKey(), head.getValue());
                        }
                    }
                    if (method == IGGServiceRequest.RequestMethod.POST) {
                        byte[] form = query.getBytes("UTF-8");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        // A fixed length sets Content-Length and lets the form stream out without
                        // the connection buffering it.
                        connection.setFixedLengthStreamingMode(form.length);
                        OutputStream out = connection.getOutputStream();
                        out.write(form);
                        out.close();
                    }

                    int status = connection.getResponseCode();
                    // For status 400 and above the body comes from the error stream, which can be
                    // null. The read method then returns "".
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    String body = read(in);
                    // Only 200 counts as success. A 204 or a 302 still reports "5000", but the
                    // status and body are passed on.
                    if (status != HttpURLConnection.HTTP_OK) {
                        Log.w(TAG, "HTTP " + status + " from " + target);
                        answer(listener, IGGException.exception(HTTP_STATUS), status, body);
                    } else {
                        answer(listener, IGGException.noneException(), status, body);
                    }
                } catch (SocketTimeoutException e) {
                    // SocketTimeoutException is an IOException, so this catch must stay before the
                    // IOException one for timeouts to report "6000" and not "4000".
                    Log.w(TAG, "timeout: " + url);
                    answer(listener, IGGException.exception(TIMEOUT), null, null);
                } catch (IOException e) {
                    Log.w(TAG, "no connection: " + url + " " + e);
                    // Every other I/O failure is reported as "4000", including a malformed URL, an
                    // unknown host, or a refused connection.
                    answer(listener, IGGException.exception(NO_NETWORK), null, null);
                } finally {
                    if (connection != null) {
                        // The connection is disconnected in every case, whether the answer was
                        // read or an exception was caught.
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static void answer(final ResponseListener listener, final IGGException error, final Integer statusCode,
                               final String body) {
        // A new Handler on the main looper is created for each answer, so listeners always run on
        // the main thread, whichever thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(error, statusCode, body);
            }
        });
    }

    private static String encode(Map<String, String> parameters) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        if (parameters != null) {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                String value = parameter.getValue() == null ? "" : parameter.getValue();
                // URLEncoder does form encoding, so "a b" becomes "a+b". HashMap order is not
                // fixed, so the parameter order in the query is not fixed either.
                query.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return query.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream. The buffer is never empty, so a result of 0
        // does not occur, and the loop ends only at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The body is decoded as UTF-8 whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
