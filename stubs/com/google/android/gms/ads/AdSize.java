/*
 * Stand-in for the Mobile Ads SDK's AdSize (play-services-ads), not served to this build and
 * needing the Play services app and an ad server. SMART_BANNER spans the screen width and is 32,
 * 50 or 90 dp high depending on the screen height.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float heightDp = metrics.heightPixels / metrics.density;
        return Math.round((heightDp <= 400 ? 32 : heightDp <= 720 ? 50 : 90) * metrics.density);
    }
}
