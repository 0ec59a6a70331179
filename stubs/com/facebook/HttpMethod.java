// Stand-in for the Facebook SDK (com.facebook core, not the real one): Graph request methods.
package com.facebook;

public enum HttpMethod {
    GET, POST
}
