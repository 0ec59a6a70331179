package com.syvitia.sdk.service.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the legacy CGI answer {"errCode":..,"shortErrCode":..,"result":..}: picks the part of it
 * that a request type hands to its listener. Codes inside the answer are not errors here; the
 * callers read them.
 */
public class IGGCGIServiceLegacyRequest {

    /**
     * @throws JSONException when the text is not a JSON object.
     */
    public JSONObject responseObject(IGGServiceRequest.RequestType type, String responseString) throws JSONException {
        JSONObject response = new JSONObject(responseString);
        if (type == IGGServiceRequest.RequestType.GENERAL) {
            return response;
        }

        Object result = response.opt("result");
        if (result instanceof JSONArray) {
            result = ((JSONArray) result).opt(0);
        }
        if (!(result instanceof JSONObject)) {
            return new JSONObject();
        }
        JSONObject resultObject = (JSONObject) result;
        if (type == IGGServiceRequest.RequestType.FLAT_STRUCT && resultObject.opt("0") instanceof JSONObject) {
            return resultObject.getJSONObject("0");
        }
        return resultObject;
    }
}
