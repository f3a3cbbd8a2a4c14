/*
 * Stand-in for the Mobile Ads SDK's InterstitialAd (play-services-ads), not served to this build
 * and needing the Play services app and an ad server. It loads no ad: each loadAd ends, posted to
 * the main looper, in onAdFailedToLoad(ERROR_CODE_NO_FILL), so isLoaded stays false and there is
 * never an ad to show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;

public final class InterstitialAd {

    private final Handler handler;
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;

    public InterstitialAd(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * There is no ad unit ID check here, unlike the library, which throws.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // The library only logs a warning here when nothing is loaded.
        throw new IllegalStateException("No ad loaded for " + adUnitId);
    }
}
