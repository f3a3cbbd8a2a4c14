/*
 * Stand-in for the Mobile Ads SDK's AdRequest (play-services-ads), not served to this build and
 * needing the Play services app and an ad server. The stand-in ad views answer every request with
 * ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
