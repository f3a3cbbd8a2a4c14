/*
 * Common banner, interstitial and connectivity operations that the activity and the standalone
 * controller both implement.
 */
package com.zalbetia.admob;

public interface AdController {

    public void showBanner();

    public void hideBanner();

    public void setInterstitialAd();

    public void showInterstitialAd();

    public boolean isOnline();

    public void addBanner();

    public void removeBanner();
}
