/*
 * An AppCompatActivity base that shows an AdMob banner inside a caller-supplied RelativeLayout and
 * keeps an interstitial ad loaded. A subclass must call setUpAds before anything else, because the
 * other methods rely on the fields it fills. The banner moves through addBanner, showBanner,
 * hideBanner and removeBanner, which two flags track. The activity's lifecycle callbacks pause,
 * resume and destroy the banner, and every ad request is skipped while isOnline finds no connected
 * network.
 */
package com.zalbetia.admob;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobApcompatActivity extends AppCompatActivity implements AdController {

    /**
     * Null before setUpAds and after onDestroy, and the null checks then make every banner method
     * a no-op.
     */
    private AdView bannerAdView;
    public RelativeLayout layoutMain;
    /**
     * Guards addBanner, since adding a view that already has a parent throws
     * IllegalStateException.
     */
    private boolean isBannerAdded = false;
    /**
     * Set by showBanner and cleared by hideBanner and removeBanner; it keeps showBanner from
     * requesting again while the banner is shown.
     */
    private boolean isBannerAdVisible = false;
    private boolean isBannerSetUp = false;

    private InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * alignment is the RelativeLayout rule that places the banner, and the interstitial listener
     * is set before the first load request.
     */
    @SuppressLint("NewApi")
    public void setUpAds(RelativeLayout layoutMain, int alignment) {
        this.layoutMain = layoutMain;
        setBannerAds(alignment);

        interstitialAd = new InterstitialAd(this);
        String interstitialAdUnitID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        interstitialAd.setAdUnitId(interstitialAdUnitID);

        setInterstitialAd();
        requestInterstitialAd();
    }

    /**
     * Builds a full-width, content-height banner with the given rule, but neither attaches nor
     * loads it.
     */
    private void setBannerAds(int alignment) {
        bannerAdView = new AdView(AdMobApcompatActivity.this);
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
     * Attaching loads nothing, because showBanner makes the first request. When offline,
     * isBannerAdded stays false, so a later call can retry.
     */
    public void addBanner() {
        if (bannerAdView != null) {
            if (layoutMain != null) {
                if (!isBannerAdded && isOnline()) {
                    if (isOnline()) {
                        isBannerAdded = true;
                        layoutMain.addView(bannerAdView);
                        System.out.println("AndroidLauncher loadAndAddBanner() BANNER ADDED");


                    }
                }
            }
        }
    }

    /**
     * Clearing both flags lets a later addBanner and showBanner start over with a fresh request.
     */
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
     * Acts only when the banner is attached and marked hidden, and then always issues a new
     * request: hideBanner followed by showBanner reloads, but two showBanner calls in a row load
     * once.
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
     * The view stays in the layout, so showBanner alone can bring it back; the banner is also
     * paused.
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
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null result means there is no active network and counts as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }


    /**
     * Needs interstitialAd from setUpAds. Reloading on close readies the next ad, while a failed
     * load waits for the next showInterstitialAd.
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
     * If no ad is ready, it starts a load only when none is running, so the ad shows on a later
     * call and not by itself. Exceptions are caught and dropped.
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
     * onPause leaves isBannerAdVisible true, so after a plain pause showBanner returns early and
     * sends no new request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAdView != null) {
            if (isOnline()) {
                bannerAdView.resume();
                showBanner();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Nulling the field after destroy turns later banner calls into no-ops.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy");
        if (bannerAdView != null) {
            bannerAdView.destroy();
            isBannerAdded = false;
            bannerAdView = null;
        }
    }
}
