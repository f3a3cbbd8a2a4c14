/*
 * Robolectric tests for banner and interstitial handling, both on AdMobController used directly
 * and through the ad methods of ActivityMeasurementList. Each test attaches ads to a
 * RelativeLayout and checks that a banner is added only while a network is reported. It then
 * checks how show, hide and remove change the banner's position, visibility and parent. Finally it
 * checks that a load is in progress after showInterstitialAd.
 */
package com.zalbetia.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zalbetia.travelerscampro.ActivityMeasurementList;
import com.zalbetia.travelerscampro.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdMobControllerTest
{
    /**
     * The network info reported at class load, kept so a test can go offline with null and come
     * back online.
     */
    private static final android.net.NetworkInfo ONLINE = connectivity().getActiveNetworkInfo();

    private static ConnectivityManager connectivity() { return (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE); }

    /**
     * Reads the private interstitialAd field by reflection from the class that declares it, and
     * asks whether a load is in progress.
     */
    private static boolean interstitialLoading(Class<?> type, Object owner) throws Exception
    {
        java.lang.reflect.Field field = type.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        return ((InterstitialAd) field.get(owner)).isLoading();
    }

    /** addBanner offline (nothing), online (the banner joins the layout); then a view is added above it. */
    private static View addBannerOfflineThenOnline(AdController ads, RelativeLayout layout)
    {
        int before = layout.getChildCount();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        ads.addBanner();
        assertEquals(before, layout.getChildCount());
        shadowOf(connectivity()).setActiveNetworkInfo(ONLINE);
        ads.addBanner();
        assertEquals(before + 1, layout.getChildCount());
        // The banner is appended, so it sits at the old child count.
        View banner = layout.getChildAt(before);
        assertTrue(banner instanceof AdView);
        // Because this view is added after the banner, callers can see whether showing the banner
        // moves it back to the last position.
        layout.addView(new View(Host.app()));
        return banner;
    }

    @Test
    public void controllerAddsTheBannerOnlyOnlineAndShowsHidesRemovesIt() throws Exception
    {
        AdMobController ads = new AdMobController(Host.app());
        RelativeLayout layout = new RelativeLayout(Host.app());
        ads.setUpAds(layout, RelativeLayout.ALIGN_PARENT_BOTTOM);
        View banner = addBannerOfflineThenOnline(ads, layout);

        ads.showBanner();
        // In the empty layout the banner started at 0 and the extra view at 1, so index 1 shows
        // that showBanner moved the banner to the end.
        assertEquals(banner, layout.getChildAt(1));
        ads.hideBanner();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // Hiding leaves the banner attached and only invisible.
        assertEquals(layout, banner.getParent());
        ads.showBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        ads.removeBanner();
        assertEquals(null, banner.getParent());

        Host.idle();
        ads.showInterstitialAd();
        assertTrue(interstitialLoading(AdMobController.class, ads));
    }

    @Test
    public void activityBaseShowsTheBannerOnResumeAndReloadsTheInterstitial() throws Exception
    {
        Host.freshDatabase();
        ActivityController<ActivityMeasurementList> controller = Robolectric.buildActivity(ActivityMeasurementList.class, new Intent().putExtra("data intent", 0)).setup();
        RelativeLayout layout = (RelativeLayout) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        controller.get().setUpAds(layout, RelativeLayout.ALIGN_PARENT_BOTTOM);
        View banner = addBannerOfflineThenOnline(controller.get(), layout);

        // A pause and resume alone must bring the banner back to the last position.
        controller.pause().resume();
        assertEquals(banner, layout.getChildAt(layout.getChildCount() - 1));
        controller.get().hideBanner();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // Resuming also makes a hidden banner visible again.
        controller.pause().resume();
        assertEquals(View.VISIBLE, banner.getVisibility());
        controller.get().removeBanner();
        assertEquals(null, banner.getParent());

        Host.idle();
        controller.get().showInterstitialAd();
        // The field is looked up on AdMobApcompatActivity and read from the activity, so the
        // activity must be an instance of that class.
        assertTrue(interstitialLoading(AdMobApcompatActivity.class, controller.get()));
        controller.pause().stop().destroy();
    }
}
