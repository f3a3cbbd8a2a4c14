/*
 * Stand-in for the Mobile Ads SDK's AdListener (play-services-ads), not served to this build and
 * needing the Play services app and an ad server. Subclasses override the events they want.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
