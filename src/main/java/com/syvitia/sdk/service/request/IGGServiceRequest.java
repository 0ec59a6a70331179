package com.syvitia.sdk.service.request;

import com.syvitia.sdk.error.IGGException;

import org.json.JSONObject;

import java.util.Map;

/**
 * One request to an SDK service: where it goes, what it sends, which part of the answer the
 * listener gets, and the listener. Made with {@link Builder} and sent by {@link IGGServiceCall}.
 */
public class IGGServiceRequest {

    public enum RequestMethod {
        GET,
        POST
    }

    /**
     * Which part of the service's JSON answer {"errCode":..,"shortErrCode":..,"result":..} the
     * listener gets as its JSONObject.
     */
    public enum RequestType {
        /** The whole answer. */
        GENERAL,
        /** The record in "result": result."0" when result holds one (or result[0]), else result. */
        FLAT_STRUCT,
        /** "result" as it is. */
        UNFLAT_STRUCT
    }

    public interface IGGServiceRequestFinishListener {
        /**
         * Called on the main thread. On success error is none, responseObject is never null and
         * responseString is the answer's text. A transport failure gives error codes "4000" (no
         * network or no connection), "6000" (timeout), "5000" (HTTP status other than 200) or
         * "5001" (the answer is not the expected JSON), with a null responseObject.
         */
        void onFinished(IGGException error, JSONObject responseObject, String responseString);
    }

    private IGGServiceURLBuilder serviceURLBuilder;
    private Map<String, String> heads;
    private Map<String, String> parameters;
    private RequestMethod method = RequestMethod.POST;
    private RequestType requestType = RequestType.GENERAL;
    private IGGServiceRequestFinishListener requestFinishListener;

    private IGGServiceRequest() {
    }

    public IGGServiceURLBuilder getServiceURLBuilder() {
        return serviceURLBuilder;
    }

    public Map<String, String> getHeads() {
        return heads;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public IGGServiceRequestFinishListener getRequestFinishListener() {
        return requestFinishListener;
    }

    public static class Builder {

        private final IGGServiceRequest request = new IGGServiceRequest();

        public Builder serviceURLBuilder(IGGServiceURLBuilder serviceURLBuilder) {
            request.serviceURLBuilder = serviceURLBuilder;
            return this;
        }

        /**
         * Extra HTTP headers; null sends none.
         */
        public Builder heads(Map<String, String> heads) {
            request.heads = heads;
            return this;
        }

        public Builder parameters(Map<String, String> parameters) {
            request.parameters = parameters;
            return this;
        }

        public Builder method(RequestMethod method) {
            request.method = method;
            return this;
        }

        public Builder requestType(RequestType requestType) {
            request.requestType = requestType;
            return this;
        }

        public Builder requestFinishListener(IGGServiceRequestFinishListener listener) {
            request.requestFinishListener = listener;
            return this;
        }

        public IGGServiceRequest build() {
            return request;
        }
    }
}
