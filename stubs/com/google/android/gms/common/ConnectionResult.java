package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result codes.
 */
public final class ConnectionResult {

    /** The service is available. */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
