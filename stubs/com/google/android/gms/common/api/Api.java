/*
 * Stand-in for Play services' Api token (play-services-base), which needs the Play services app,
 * missing on this host. It names an API that a GoogleApiClient is built to use.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
