package com.syvitia.sdk.service.request;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Plain GET requests to SDK services outside the UMS envelope. Answers come on the main thread
 * with the transport codes of {@link IGGServiceCall}.
 */
public class IGGService {

    public interface CGIRequestListener {
        /**
         * body is the answer read as a JSON object (null on error), raw its text.
         */
        void onCGIRequestFinished(IGGException error, JSONObject body, String raw);
    }

    public interface GeneralRequestListener {
        /**
         * statusCode is null when no HTTP answer came; body is the answer's text.
         */
        void onGeneralRequestFinished(IGGException error, Integer statusCode, String body);
    }

    /**
     * GET with the parameters in the query; the answer must be a JSON object ("5001" otherwise).
     */
    public void CGIGeneralGetRequest(String url, HashMap<String, String> params, final CGIRequestListener listener) {
        newCall().send(IGGServiceRequest.RequestMethod.GET, url, null, params, new IGGServiceCall.ResponseListener() {
            @Override
            public void onResponse(IGGException error, Integer statusCode, String body) {
                JSONObject object = null;
                if (error.isNone()) {
                    try {
                        object = new JSONObject(body);
                    } catch (JSONException e) {
                        error = IGGException.exception(IGGServiceCall.BAD_RESPONSE);
                    }
                }
                listener.onCGIRequestFinished(error, object, body);
            }
        });
    }

    /**
     * GET with the parameters (may be null) added to the URL's query and the given headers; the
     * answer's text is handed on unread.
     */
    public void getRequest(String url, HashMap<String, String> params, IGGDefaultRequestHeaders headers,
                           final GeneralRequestListener listener) {
        newCall().send(IGGServiceRequest.RequestMethod.GET, url, headers, params, new IGGServiceCall.ResponseListener() {
            @Override
            public void onResponse(IGGException error, Integer statusCode, String body) {
                listener.onGeneralRequestFinished(error, statusCode, body);
            }
        });
    }

    private IGGServiceCall newCall() {
        return new IGGServiceCall(IGGSDK.sharedInstance().getApplication());
    }
}
