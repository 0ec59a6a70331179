/*
 * Checks that IGGURLHelper.route leaves a URL unchanged while the server system property is unset,
 * and once it is set replaces only the scheme, host and port with the property's value, keeping
 * path and query.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class IGGURLHelperTest {

    /**
     * Clears the property so a value set here cannot reroute URLs in later tests.
     */
    @After
    public void tearDown() {
        System.clearProperty(IGGURLHelper.SERVER_PROPERTY);
    }

    @Test
    public void routeReplacesSchemeAndHostOnlyWhenServerIsSet() {
        String url = "https://ums.sdkhost.example:8443/public/igg_login?short_code=1";
        assertEquals(url, IGGURLHelper.route(url));

        System.setProperty(IGGURLHelper.SERVER_PROPERTY, "http://127.0.0.1:5000");
        assertEquals("http://127.0.0.1:5000/public/igg_login?short_code=1", IGGURLHelper.route(url));
        // With no path, the query follows the replacement host directly.
        assertEquals("http://127.0.0.1:5000?a=1", IGGURLHelper.route("https://goto.sdkhost.example?a=1"));
    }
}
