package com.syvitia.sdk;

/**
 * Base addresses of the SDK's web services, and the one place that points request URLs at
 * another server.
 */
public class IGGURLHelper {

    /**
     * The Java system property that, when set (e.g. "http://127.0.0.1:8080"), replaces the scheme
     * and host[:port] of every request URL.
     */
    public static final String SERVER_PROPERTY = "syvitia.server";

    /**
     * The scheme prefix; callers append a host directly ("https://" + "goto.sdkhost.example").
     */
    public static String getHttpHead() {
        return "https://";
    }

    /**
     * Full URL of the third-party connect API for the given path (e.g. "/vk/connect").
     */
    public static String getWeChatAPI(String path) {
        return getHttpHead() + "connect.sdkhost.example" + path;
    }

    /**
     * Base URL of the support centre API, without a trailing slash; callers append the version
     * and path ("/v1/...").
     */
    public static String getCRMApiURL() {
        return getHttpHead() + "crm.sdkhost.example";
    }

    /**
     * Replaces the scheme and host[:port] of the URL with the value of {@link #SERVER_PROPERTY}
     * when it is set, keeping path, query and fragment. Returns the URL unchanged otherwise.
     * For example "https://ums.sdkhost.example/public/igg_login?short_code=1" becomes
     * "http://127.0.0.1:8080/public/igg_login?short_code=1".
     */
    public static String route(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (url == null || server == null || server.length() == 0) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int end = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, scheme + 3);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(end);
    }
}
