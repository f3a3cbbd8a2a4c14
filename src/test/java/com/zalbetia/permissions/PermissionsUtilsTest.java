/*
 * Checks which permissions CameraActivity and PermissionsUtils ask for and which request code
 * comes back. It also checks what each answer builds. Host.answerPermissions answers the last
 * request and returns its code. So code 0 is the start-up request for camera and fine location.
 * Code 2 is the location request, and code 1 is the camera-only request. A camera grant builds the
 * preview. A later location grant keeps the existing camera handler and starts LocationService.
 */
package com.zalbetia.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.FrameLayout;

import com.zalbetia.location.LocationService;
import com.zalbetia.photography.camera.CameraPreview;
import com.zalbetia.travelerscampro.CameraActivity;
import com.zalbetia.travelerscampro.Host;
import com.zalbetia.travelerscampro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PermissionsUtilsTest
{
    /**
     * Short names for the three manifest permissions; request arrays are compared in order, so the
     * order of the strings in each expected array matters.
     */
    private static final String CAMERA = Manifest.permission.CAMERA, FINE = Manifest.permission.ACCESS_FINE_LOCATION,
            COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;

    @Test
    public void codesFollowWhatIsMissingAndAGrantBuildsThePreviewOnce() throws Exception
    {
        Host.registerCameras();
        Host.serveLocationService();
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        FrameLayout preview = activity.findViewById(R.id.camera_preview);
        assertEquals(0, preview.getChildCount());
        assertArrayEquals(new String[] {CAMERA, FINE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Camera granted and fine location refused: the preview is built, with the CameraPreview
        // as child 0 and one more view on top, but no service is started.
        assertEquals(0, Host.answerPermissions(activity, true, false));
        assertEquals(2, preview.getChildCount());
        assertTrue(preview.getChildAt(0) instanceof CameraPreview);
        assertNull(shadowOf(Host.app()).peekNextStartedService());

        // cameraHandler is private; its identity is captured so the location grant can be shown
        // not to rebuild it.
        Field handler = CameraActivity.class.getDeclaredField("cameraHandler");
        handler.setAccessible(true);
        Object cameraHandler = handler.get(activity);
        PermissionsUtils.checkAndRequestPermissions(activity); // as the weather item does
        // The camera is already granted, so only the two location permissions are asked, coarse
        // before fine.
        assertArrayEquals(new String[] {COARSE, FINE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(2, Host.answerPermissions(activity, true, true));
        // Same instance as before the grant, so the camera is not set up a second time.
        assertSame(cameraHandler, handler.get(activity));
        assertEquals(LocationService.class.getName(), shadowOf(Host.app()).peekNextStartedService().getComponent().getClassName());

        // With everything granted, a further check must not start any activity.
        PermissionsUtils.checkAndRequestPermissions(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    @Test
    public void missingCameraAloneIsAskedAndItsRefusalFinishes()
    {
        // Both location permissions are granted in advance, so the start-up request narrows to the
        // camera alone and comes back as code 1.
        Host.grant(FINE, COARSE);
        Host.serveLocationService();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertArrayEquals(new String[] {CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(1, Host.answerPermissions(activity, false));
        assertTrue(activity.isFinishing());
    }
}
