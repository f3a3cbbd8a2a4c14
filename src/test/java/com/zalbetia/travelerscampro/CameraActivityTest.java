/*
 * Checks what CameraActivity builds at start: with the camera granted, it adds a CameraPreview at
 * index 0 and a DrawSurfaceView on top of it in the preview frame, and shows the camera menu.
 * Without the grant the frame stays empty, and a touch on the screen must not change that.
 */
package com.zalbetia.travelerscampro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalbetia.drawsurface.DrawSurfaceView;
import com.zalbetia.photography.camera.CameraPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest
{
    @Test
    public void startWithCameraPermissionShowsPreviewAndCameraMenu()
    {
        // The activity opens a camera while starting, so the camera infos must exist before it is
        // built.
        Host.registerCameras();
        Host.grant(Manifest.permission.CAMERA);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();

        FrameLayout preview = activity.findViewById(R.id.camera_preview);
        assertEquals(2, preview.getChildCount());
        assertTrue(preview.getChildAt(0) instanceof CameraPreview);
        assertTrue(preview.getChildAt(1) instanceof DrawSurfaceView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutCamMenuContainer).getVisibility());
    }

    @Test
    public void touchBeforeCameraGrantReachesTheViews()
    {
        Host.registerCameras();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // A touch dispatched while the camera is not granted must not throw or add the preview
        // views.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildCount());
    }
}
