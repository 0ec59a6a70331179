package com.syvitia.crm.common.utils;

import java.util.Map;

/**
 * Builds request URLs with a query string.
 */
public class IGGURLHelper {

    /**
     * Appends params as "?k=v&k2=v2". Values are used as given (callers encode them); null or empty
     * params leave the URL unchanged.
     */
    public static String getUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        builder.append(url.contains("?") ? '&' : '?');
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
            first = false;
        }
        return builder.toString();
    }
}
