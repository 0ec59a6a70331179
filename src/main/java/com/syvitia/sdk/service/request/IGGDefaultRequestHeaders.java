package com.syvitia.sdk.service.request;

import java.util.HashMap;

/**
 * The headers sent with a general request: the answer is expected as UTF-8 JSON.
 */
public class IGGDefaultRequestHeaders extends HashMap<String, String> {

    public IGGDefaultRequestHeaders() {
        put("Accept", "application/json");
        put("Accept-Charset", "UTF-8");
    }
}
