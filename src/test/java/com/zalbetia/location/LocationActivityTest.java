/*
 * Tests how a location fix travels from LocationService to CameraActivity: the GPS icon, the
 * static fields on LocationActivity and the text drawn by the survey overlay. It also covers a
 * denied permission and a service destroyed early. The geocoder is replaced by a shadow that
 * answers every lookup with the same address, so the address strings are predictable.
 */
package com.zalbetia.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.location.Address;
import android.location.Geocoder;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalbetia.drawsurface.DrawSurfaceView;
import com.zalbetia.travelerscampro.CameraActivity;
import com.zalbetia.travelerscampro.Host;
import com.zalbetia.travelerscampro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationActivityTest.HarbourGeocoder.class)
public class LocationActivityTest
{
    /** The host's geocoder, knowing one address of two lines everywhere. */
    @Implements(Geocoder.class)
    public static class HarbourGeocoder
    {
        /**
         * Any coordinates and any max give the same single two-line address.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max)
        {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Harbour St");
            address.setAddressLine(1, "Sydney");
            return Collections.singletonList(address);
        }
    }

    private static int gpsIcon(CameraActivity activity)
    {
        // The drawable's resource id shows which GPS icon is currently set.
        return shadowOf(((ImageView) activity.findViewById(R.id.ivGPS)).getDrawable()).getCreatedFromResId();
    }

    /** One frame of the overlay's render loop (its thread cannot lock a canvas here: the host's holder has no surface). */
    private static List<String> overlayTexts(CameraActivity activity) throws Exception
    {
        DrawSurfaceView overlay = (DrawSurfaceView) ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildAt(1);
        overlay.mode = DrawSurfaceView.MODE_SURVEY; // as after the fling to the survey menu, where the location line shows
        // Reports a 1280 by 720 surface to the overlay through its holder callbacks before the
        // frame is drawn.
        shadowOf(overlay).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.TRANSLUCENT, 1280, 720);
        Canvas canvas = new Canvas();
        // render(Canvas, boolean) is private, so it is reached by reflection.
        Method render = DrawSurfaceView.class.getDeclaredMethod("render", Canvas.class, boolean.class);
        render.setAccessible(true);
        render.invoke(overlay, canvas, false);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        // The shadow canvas records each drawText call, so the texts come out in drawing order.
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) texts.add(shadow.getDrawnTextEvent(i).text);
        return texts;
    }

    @Test
    public void fixReachesStaticsAndOverlayThroughTheService() throws Exception
    {
        Host.registerCameras();
        Host.grantAll();
        ServiceController<LocationService> service = Host.serveLocationService();
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        // Before the service runs, the icon shows no fix, even with every permission granted.
        assertEquals(R.drawable.ic_gps_off_white_18dp, gpsIcon(activity));
        // Once the started service runs, the activity switches to the fixed icon.
        Host.runStartedServices(service);
        assertEquals(R.drawable.ic_gps_fixed_white_18dp, gpsIcon(activity));

        Host.feedLocation(Host.location(-33.5, 151.25, 20.5));
        assertEquals(-33.5, LocationActivity.latitude, 0);
        assertEquals(151.25, LocationActivity.longitude, 0);
        assertEquals(20.5, LocationActivity.altitude, 0);
        // 33.5 degrees is 33 degrees 30 minutes and 151.25 is 151 degrees 15 minutes, and the
        // negative latitude becomes S.
        assertEquals("33\u00B030'0.0\"S, 151\u00B015'0.0\"E", LocationActivity.locationString);
        // The multi-line form joins address lines with the system line separator, and the
        // single-line form joins them with a comma and a space.
        assertEquals("1 Harbour St" + System.lineSeparator() + "Sydney", LocationActivity.addressInfo);
        assertEquals("1 Harbour St, Sydney", LocationActivity.addressSingleLine);
        List<String> overlay = overlayTexts(activity);
        // When the check fails, the message lists every drawn text.
        assertTrue(overlay.toString(), overlay.containsAll(Arrays.asList(LocationActivity.locationString, LocationActivity.addressInfo, "Alt 20.5m")));
        controller.pause().stop().destroy();
    }

    @Test
    public void deniedLocationStartsNoServiceUntilGranted()
    {
        Host.registerCameras();
        // Only the camera permission is granted at the start, so location is denied.
        Host.grant(Manifest.permission.CAMERA);
        ServiceController<LocationService> service = Host.serveLocationService();
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        // No service is started while location is denied.
        assertNull(shadowOf(Host.app()).peekNextStartedService());
        assertEquals(R.drawable.ic_gps_off_white_18dp, gpsIcon(activity));

        assertEquals(2, Host.answerPermissions(activity, true, true)); // granted later, from the start's request
        // The next started service is LocationService, which appears only after the grant.
        assertEquals(LocationService.class.getName(), shadowOf(Host.app()).peekNextStartedService().getComponent().getClassName());
        Host.runStartedServices(service);
        assertEquals(R.drawable.ic_gps_fixed_white_18dp, gpsIcon(activity));
        controller.pause().stop().destroy();
    }

    @Test
    public void serviceDestroyedWhileConnectingNeitherBroadcastsNorTracks()
    {
        Host.feedLocation(Host.location(-33.5, 151.25, 20.5)); // a last fix that a connect would broadcast
        ServiceController<LocationService> service = Host.serveLocationService();
        service.get().onStartCommand(null, 0, 1); // connect() posts its result; not idled before the destroy
        service.destroy();
        Host.idle();
        // A fix after the destroy checks that location updates are no longer received.
        Host.feedLocation(Host.location(-33.6, 151.25, 20.5));
        // Neither the pending connect result nor the later fix may produce a broadcast, and the
        // message shows any that did.
        assertTrue(shadowOf(Host.app()).getBroadcastIntents().toString(), shadowOf(Host.app()).getBroadcastIntents().isEmpty());
    }
}
