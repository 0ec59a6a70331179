// Stand-in for Google Play services (com.google.android.gms.common, not the real one): the status
// codes used here.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_INVALID = 9;

    private ConnectionResult() {
    }
}
