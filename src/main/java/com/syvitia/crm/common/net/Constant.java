/*
 * Header-name and content-type value strings, grouped as constants in nested interfaces for
 * building HTTP requests.
 */
package com.syvitia.crm.common.net;

public class Constant {

    public interface HeadKey {
        String HEAD_CONTENT_TYPE_KEY = "Content-Type";
    }

    public interface ContentTypeValues {
        String JSON_DATA = "application/json";
        String MULTIPART_FORM_DATA = "multipart/form-data";

    }
}
