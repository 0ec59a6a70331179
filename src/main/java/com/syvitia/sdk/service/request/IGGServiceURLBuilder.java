package com.syvitia.sdk.service.request;

/**
 * Builds the URL of one service request from a server base and a path (which may carry a query).
 */
public class IGGServiceURLBuilder {

    private final String baseURL;
    private final String path;

    public IGGServiceURLBuilder(String baseURL, String path) {
        this.baseURL = baseURL;
        this.path = path;
    }

    public String build() {
        return baseURL + path;
    }
}
