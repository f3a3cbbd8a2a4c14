/*
 * Builds the camera screen for one test and gives the survey tests the inputs and readings they
 * share. The constructor resets process-wide state, adds sensors and a location fix, and starts
 * the camera activity through Host. It pulls the overlay view and camera handler out of private
 * fields, flings to the survey menu when asked, and sizes the overlay as 1280x720. Clicks and
 * flings idle the main looper after dispatch. render draws the overlay into a picture-sized
 * bitmap, and has searches that bitmap using 1280x720 coordinates scaled to its size. close must
 * end each test to take the activity down.
 */
package com.zalbetia.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;

import com.zalbetia.drawsurface.DrawSurfaceView;
import com.zalbetia.location.LocationActivity;
import com.zalbetia.location.LocationService;
import com.zalbetia.photography.camera.CameraHandler;
import com.zalbetia.travelerscampro.CameraActivity;
import com.zalbetia.travelerscampro.Host;
import com.zalbetia.travelerscampro.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** The camera screen as the launcher builds it, swapped to the survey menu; for the survey tests. */
public class SurveyScreen
{
    public final ActivityController<CameraActivity> controller;
    public final CameraActivity activity;
    public final DrawSurfaceView draw;
    public final CameraHandler camera;

    /** Cameras, permissions, sensors and a location fix, then the activity; the survey menu when survey is set. */
    public SurveyScreen(boolean survey)
    {
        // The database manager is a process-wide singleton: give each test the database of its own application.
        Host.freshDatabase();
        LocationActivity.latitude = LocationActivity.longitude = 0; // as in a fresh process
        LocationActivity.locationString = "";
        // Sensors and the location fix are set up before startCamera, so they already exist when
        // the activity is created.
        Host.addSensors();
        Host.feedLocation(Host.location(42.6977, 23.3219, 550));
        controller = Host.startCamera();
        activity = controller.get();
        // Both handles are read by reflection from private fields of the activity, so renaming
        // those fields breaks every survey test.
        draw = ReflectionHelpers.getField(activity, "mDrawSurfaceView");
        camera = ReflectionHelpers.getField(activity, "cameraHandler");
        if (survey) fling();
        // What the host does when the overlay's surface appears (Robolectric's SurfaceView has none).
        draw.surfaceChanged(draw.getHolder(), 0, 1280, 720);
    }

    /** A fast vertical fling over the screen. */
    public void fling()
    {
        long t = SystemClock.uptimeMillis();
        // Down at y 100, moves through 300 and 500, and up at 600, with events 10 ms apart: 500 px
        // in 30 ms.
        float[] ys = {100, 300, 500, 600};
        for (int i = 0; i < ys.length; i++)
            touch(t, t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 640, ys[i]);
        Host.idle();
    }

    public void touch(long down, long time, int action, float x, float y)
    {
        // A single-pointer event, recycled after dispatch because obtain takes it from a shared
        // pool.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers down at x0 and x1, then moved there. */
    public void twoFingers(float x0, float x1, float y)
    {
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x0, y);
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) { properties[i].id = i; coords[i].x = i == 0 ? x0 : x1; coords[i].y = y; }
        // Only the second pointer's down and one move are sent, with no up, so both fingers stay
        // on the screen for whatever the test does next.
        for (int action : new int[] {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE})
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * The idle after each click lets callers assert straight away.
     */
    public void click(int id) { activity.findViewById(id).performClick(); Host.idle(); }

    /** Renders the overlay as in a capture, into a bitmap of the picture size. */
    public Bitmap render()
    {
        // The bitmap takes the camera handler's picture size, not the 1280x720 surface, which is
        // why has scales its rectangle.
        return draw.mergeImageAndCanvas(Bitmap.createBitmap(camera.imageWidth, camera.imageHeight, Bitmap.Config.ARGB_8888));
    }

    /** Whether any pixel of the given colour lies in the overlay rectangle (1280x720 coordinates). */
    public static boolean has(Bitmap bitmap, int color, float left, float top, float right, float bottom)
    {
        // For a 2560x1440 picture both factors are 2, so x 30 to 200 is searched as 60 to 400.
        // Both bounds are inclusive.
        float sx = bitmap.getWidth() / 1280f, sy = bitmap.getHeight() / 720f;
        for (int x = (int) (left * sx); x <= right * sx; x++)
            for (int y = (int) (top * sy); y <= bottom * sy; y++)
                if (bitmap.getPixel(x, y) == color) return true;
        return false;
    }

    /**
     * Removes and returns the next intent the activity started, or null when there is none.
     */
    public Intent nextStarted() { return shadowOf(activity).getNextStartedActivity(); }

    /**
     * Takes the activity through pause, stop and destroy, in that order.
     */
    public void close() { controller.pause().stop().destroy(); }
}
