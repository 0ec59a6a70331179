// Stand-in for the Facebook SDK (com.facebook core, not the real one): its unchecked error.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
