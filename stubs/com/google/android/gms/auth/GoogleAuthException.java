// Stand-in for Google Play services auth (com.google.android.gms.auth, not the real one): a failed
// token request that the user cannot fix.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
