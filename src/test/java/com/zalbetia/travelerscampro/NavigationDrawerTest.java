/*
 * Checks CameraActivity's navigation drawer. On the first start, the drawer is open and a note
 * dialog is shown. Each drawer item starts its screen or external intent. A second start, after
 * the first is destroyed, neither opens the drawer nor shows a new dialog. tap reads the next
 * started intent from the activity's shadow, so each item must start exactly one activity for the
 * checks to line up.
 */
package com.zalbetia.travelerscampro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.zalbetia.preferences.SettingsActivity;
import com.zalbetia.smartruler.ActivityRuler;
import com.zalbetia.weather.ActivityWeather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest
{
    private static Intent tap(CameraActivity activity, int item)
    {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Throws if the item's intent has no component, so it is only used for items that start an app
     * screen.
     */
    private static String screen(CameraActivity activity, int item) { return tap(activity, item).getComponent().getClassName(); }

    private static boolean drawerOpen(CameraActivity activity) { return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT); }

    @Test
    public void firstStartOpensDrawerAndNoteOnceAndItemsStartTheirScreens()
    {
        Host.registerCameras();
        // Only the camera and fine location are granted; the location service binder is registered
        // before the build.
        Host.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Host.serveLocationService();
        ActivityController<CameraActivity> first = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = first.get();
        assertTrue(drawerOpen(activity));
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());

        assertEquals(ActivityWeather.class.getName(), screen(activity, R.id.weather));
        assertEquals(ActivityRuler.class.getName(), screen(activity, R.id.ruler));
        assertEquals(ActivityChartLine.class.getName(), screen(activity, R.id.charts));
        assertEquals(SettingsActivity.class.getName(), screen(activity, R.id.preferences));
        for (int list = 0; list < 2; list++)
        {
            // Both record items start the same list screen and differ only in the "data intent"
            // extra: 0 for angles, 1 for colours.
            Intent records = tap(activity, list == 0 ? R.id.records_angle : R.id.records_color);
            assertEquals(ActivityMeasurementList.class.getName(), records.getComponent().getClassName());
            assertEquals(list, records.getIntExtra("data intent", -1));
        }
        assertTrue(tap(activity, R.id.zalbetia).getData().getPath().endsWith("/dev")); // the maker's page
        // The rating link carries the app's package name as its id query parameter.
        assertEquals(activity.getPackageName(), tap(activity, R.id.rate).getData().getQueryParameter("id"));
        assertEquals(Intent.ACTION_VIEW, tap(activity, R.id.privacy_policy).getAction());
        // The contact item starts a wrapper intent whose EXTRA_INTENT holds a SENDTO mail intent
        // addressed to the app's email string.
        Intent mail = tap(activity, R.id.contact).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.email_thracian_software), mail.getDataString());
        // The get-pro-version item is hidden.
        assertFalse(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.get_pro_version).isVisible());
        first.pause().stop().destroy();

        ActivityController<CameraActivity> next = Robolectric.buildActivity(CameraActivity.class).setup();
        assertFalse(drawerOpen(next.get()));
        // The latest dialog is still the first start's note, so the second start showed none.
        assertSame(note, ShadowDialog.getLatestDialog());
        next.pause().stop().destroy();
    }
}
