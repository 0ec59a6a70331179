// Stand-in for Google Play services auth (com.google.android.gms.auth, not the real one): a failed
// token request because Play services need the user's action.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    public GooglePlayServicesAvailabilityException(String message, Intent intent) {
        super(message, intent);
    }
}
