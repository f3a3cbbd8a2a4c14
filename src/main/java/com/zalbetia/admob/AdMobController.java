/*
 * Drives an AdMob banner and an interstitial ad from a supplied Context instead of an activity,
 * with the same banner cycle and interstitial logic as AdMobApcompatActivity. After construction,
 * setUpAds must run before the other methods. The class has no lifecycle of its own, so the host
 * must forward onResume, onPause and onDestroy to it.
 */
package com.zalbetia.admob;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobController implements AdController {

    /**
     * Creates both ad views and reaches the connectivity service in isOnline.
     */
    private Context context;
    private AdView bannerAdView;
    public RelativeLayout layoutMain;
    /**
     * True while the banner is a child of layoutMain; it prevents a second addView, which throws
     * for a view that already has a parent.
     */
    private boolean isBannerAdded = false;
    /**
     * Only showBanner sets it, and while it is true showBanner neither reloads nor redisplays.
     */
    private boolean isBannerAdVisible = false;
    private boolean isBannerSetUp = false;
    private InterstitialAd interstitialAd;

    public AdMobController(Context context) {
        this.context = context;
    }

    /**
     * Stores the target layout and prepares the unattached banner, then wires the interstitial
     * listener before its first load.
     */
    @SuppressLint("NewApi")
    public void setUpAds(RelativeLayout layoutMain, int alignment) {
        this.layoutMain = layoutMain;
        setBannerAds(alignment);

        interstitialAd = new InterstitialAd(context);
        String interstitialAdUnitID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        interstitialAd.setAdUnitId(interstitialAdUnitID);

        setInterstitialAd();
        requestInterstitialAd();
    }

    /**
     * alignment becomes the banner's single RelativeLayout rule, and the view is full width and as
     * tall as its content.
     */
    private void setBannerAds(int alignment) {
        bannerAdView = new AdView(context);
        bannerAdView.setVisibility(View.VISIBLE);
        bannerAdView.setBackgroundColor(0xff000000);
        bannerAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        bannerAdView.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(alignment);
        bannerAdView.setLayoutParams(adParams);

        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                System.out.println("AndroidLauncher onAdLoaded() CALLBACK");

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                System.out.println("AndroidLauncher onAdFailedToLoad() CALLBACK code: " + errorCode);
            }

        });
    }


    private void requestBannerAd() {
        if (isOnline()) {
            AdRequest.Builder builder = new AdRequest.Builder();
            bannerAdView.loadAd(builder.build());
            System.out.println("AndroidLauncher requestBannerAd()");
        }
    }

    /**
     * Attaching requests no ad. When offline, nothing is added and the flag stays false, which
     * leaves the next call free to retry.
     */
    public void addBanner() {
        if (bannerAdView != null) {
            if (layoutMain != null) {
                if (!isBannerAdded && isOnline()) {
                    isBannerAdded = true;
                    layoutMain.addView(bannerAdView);
                    System.out.println("AndroidLauncher loadAndAddBanner() BANNER ADDED");
                }
            }
        }
    }

    public void removeBanner() {
        if (bannerAdView != null) {
            if (layoutMain != null) {
                if (isBannerAdded) {
                    layoutMain.removeView(bannerAdView);
                    System.out.println("AndroidLauncher removeBanner()");
                    isBannerAdded = false;
                    isBannerAdVisible = false;
                }
            }
        }
    }

    /**
     * Every effective call sends a new request: after removeBanner, addBanner and showBanner a
     * load is sent, but a second showBanner without hideBanner does nothing.
     */
    public void showBanner() {
        if (bannerAdView != null) {
            if (layoutMain != null) {
                if (isOnline()) {
                    if (isBannerAdded && !isBannerAdVisible) {
                        requestBannerAd();
                        bannerAdView.setVisibility(View.VISIBLE);
                        isBannerAdVisible = true;
                        bannerAdView.bringToFront();
                        System.out.println("AdMobActivity showBanner()");
                    }
                }
            }
        }
    }

    /**
     * Pauses and hides the banner but keeps the view attached, so showing it again needs no
     * addBanner.
     */
    public void hideBanner() {
        if (bannerAdView != null) {
            if (isBannerAdVisible) {
                bannerAdView.pause();
                bannerAdView.setVisibility(View.INVISIBLE);
                isBannerAdVisible = false;
            }
        }
        System.out.println("AdMobActivityher hideBanner()");
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }


    /**
     * Requires interstitialAd from setUpAds. A closed ad triggers the next load, and failed loads
     * are not retried here.
     */
    public void setInterstitialAd() {
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestInterstitialAd();
            }
        });
    }

    private void requestInterstitialAd() {
        if (isOnline()) {
            AdRequest.Builder request = new AdRequest.Builder();
            interstitialAd.loadAd(request.build());
        }
    }

    /**
     * While a load is running it does nothing. When idle without an ad it only starts loading, so
     * showing needs a later call. Any thrown exception is swallowed.
     */
    public void showInterstitialAd() {
        try {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else if (!interstitialAd.isLoading()) {
                requestInterstitialAd();
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Must be called from the host's onResume. The banner resumes, but showBanner requests only if
     * the banner was hidden.
     */
    public void onResume() {
        if (bannerAdView != null) {
            if (isOnline()) {
                bannerAdView.resume();
                showBanner();
            }
        }
    }

    /**
     * Pauses without touching the visibility flag, so the following onResume skips the request
     * unless hideBanner ran.
     */
    public void onPause() {
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
    }

    /**
     * After destroy the field is nulled, so later banner calls return early; the interstitial is
     * left as it is.
     */
    public void onDestroy() {
        System.out.println("onDestroy");
        if (bannerAdView != null) {
            bannerAdView.destroy();
            isBannerAdded = false;
            bannerAdView = null;
        }
    }
}
