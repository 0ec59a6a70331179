// Stand-in for the Facebook SDK (com.facebook core, not the real one): the reply to a Graph request,
// with the HTTP status it would have had.
package com.facebook;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class GraphResponse {
    private final int status;
    private final HttpURLConnection connection;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(String graphPath, JSONObject jsonObject, FacebookRequestError error) {
        // Any error sets status 400 and no error sets 200, whatever the error is; the SDK reports
        // the status the Graph server actually returned.
        this.status = error == null ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_BAD_REQUEST;
        this.connection = connection(graphPath, status);
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    /** Never connected: it only answers the status code. */
    public HttpURLConnection getConnection() {
        return connection;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response responseCode:" + status + " graphObject:" + jsonObject + " error:" + error + "}";
    }

    private static HttpURLConnection connection(String graphPath, final int status) {
        try {
            return new HttpURLConnection(new URL("http", "localhost", "/" + graphPath)) {
                {
                    responseCode = status;
                }

                @Override
                public void connect() {
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }
            };
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
