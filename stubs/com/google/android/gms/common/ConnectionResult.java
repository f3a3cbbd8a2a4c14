/*
 * Stand-in for Play services' ConnectionResult (play-services-basement), which needs the Play
 * services app, missing on this host. It carries the error code of a connection attempt.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int API_UNAVAILABLE = 16;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
