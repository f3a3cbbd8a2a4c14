/*
 * Stand-in for the Mobile Ads SDK's AdView (play-services-ads), not served to this build and
 * needing the Play services app and an ad server. It loads no ad: each loadAd ends, posted to the
 * main looper, in onAdFailedToLoad(ERROR_CODE_NO_FILL), and the view shows only its background at
 * the height of its AdSize. While paused, a pending answer waits for resume.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean loading, paused;

    private final Runnable failLoad = new Runnable() {
        @Override
        public void run() {
            loading = false;
            if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    };

    public AdView(Context context) {
        super(context);
    }

    /**
     * The size can be set again here; the library throws IllegalStateException on a second call.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * There is no check here, while the library's loadAd throws IllegalStateException unless the
     * ad size and ad unit ID were set first.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        if (!paused) handler.post(failLoad);
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(failLoad);
    }

    public void resume() {
        paused = false;
        if (loading) handler.post(failLoad);
    }

    public void destroy() {
        handler.removeCallbacks(failLoad);
        loading = false;
        adListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = adSize == null ? 0 : adSize.getHeightInPixels(getContext());
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
