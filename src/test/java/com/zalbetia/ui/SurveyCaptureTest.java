/*
 * Drives the camera screen's capture controls and a two-finger pinch through Robolectric, then
 * checks what they leave behind. Each capture's picture comes back through
 * CameraHandlerTest.answerFocus. Its decoded centre pixel shows whether the overlay was merged
 * into the photo, and the database row count shows that every capture was quick-saved. The pinch
 * test sends a raw multi-pointer sequence through touch. It then reads the zoom back from the
 * shadowed camera and from the latest toast. Each test builds its own SurveyScreen and closes it
 * at the end.
 */
package com.zalbetia.ui;

import static org.junit.Assert.*;

import android.graphics.*;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.*;

import com.github.clans.fab.FloatingActionButton;
import com.zalbetia.databases.DatabaseManager;
import com.zalbetia.photography.camera.CameraHandlerTest;
import com.zalbetia.travelerscampro.CameraActivity;
import com.zalbetia.travelerscampro.Host;
import com.zalbetia.travelerscampro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = Host.JpegCamera.class)
public class SurveyCaptureTest
{
    /** A touch on the activity with one pointer per (x, y) pair. */
    static void touch(CameraActivity activity, long downTime, long time, int action, float... xy)
    {
        // Pointer ids follow the pair index, so an id stays the same across the down, move and up
        // events of one gesture. An odd trailing coordinate is dropped by the integer division.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // After the coords come meta state 0, button state 0, x and y precision 1, then device id,
        // edge flags, source and flags, all 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Clicks or long-presses the button and decodes the file that CameraHandlerTest.answerFocus
     * returns. It deletes the file once decoded and returns that picture's centre pixel.
     */
    static int centre(boolean longPress, View button)
    {
        if (longPress) button.performLongClick(); else button.performClick();
        File file = CameraHandlerTest.answerFocus();
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        file.delete();
        // The two-second idle lets the main-looper work queued by the capture run before the next
        // call starts another one.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void menuButtonAndItsLongPressMergeTheOverlayPlainCaptureDoesNotAndEachQuickSaves()
    {
        // With quick save on, every capture should add a row, which the count of three below
        // checks.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("key_capture_and_save", true).commit();
        SurveyScreen screen = new SurveyScreen(true);
        CameraActivity activity = screen.activity;
        ViewGroup menu = activity.findViewById(R.id.fabMenuCapture);
        View menuButton = null;
        // The menu's own toggle is the FloatingActionButton child without an id.
        for (int i = 0; i < menu.getChildCount(); i++)
            if (menu.getChildAt(i).getId() == View.NO_ID && menu.getChildAt(i) instanceof FloatingActionButton) menuButton = menu.getChildAt(i);
        menuButton.performClick(); // opens the menu, a click on the open menu captures
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int merged = centre(false, menuButton), mergedByLongPress = centre(true, menuButton);
        menuButton.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int plain = centre(false, activity.findViewById(R.id.fabCapturePlain));

        // A plain capture has no overlay at its centre, so the three channels must sum to 384
        // within 9.
        assertEquals(128 * 3, Color.red(plain) + Color.green(plain) + Color.blue(plain), 9);
        assertNotEquals(plain, merged); // the reticle crosses the centre
        assertNotEquals(plain, mergedByLongPress);
        // Two merged captures and one plain one, each quick-saved, make three rows.
        assertEquals(3, DatabaseManager.getDatabaseManager(activity).getMeasureListAnglePhoto().size());
        screen.close();
    }

    @Test
    public void pinchStepsTheZoomAndToastsItsRatio()
    {
        SurveyScreen screen = new SurveyScreen(true);
        CameraActivity activity = screen.activity;
        // The first finger stays at (100, 200) while the second starts 50 px to its right.
        touch(activity, 0, 0, MotionEvent.ACTION_DOWN, 100, 200);
        // The index shift puts pointer index 1 into the action, marking the second finger as the
        // one going down.
        touch(activity, 0, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 150, 200);
        // Ten moves of 45 px take the second finger from x 150 to 600, so the gap grows from 50 to
        // 500 px.
        for (int i = 1; i <= 10; i++) touch(activity, 0, 10 + 10 * i, MotionEvent.ACTION_MOVE, 100, 200, 150 + 45 * i, 200);
        touch(activity, 0, 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 600, 200);
        touch(activity, 0, 210, MotionEvent.ACTION_UP, 100, 200);

        Camera.Parameters parameters = Host.JpegCamera.current.getParameters();
        assertTrue(parameters.getZoom() > 0);
        // Zoom ratios are in hundredths, so a ratio of 150 must read "Zoom 1.5x". The float
        // division and string concatenation fix the exact text.
        assertEquals("Zoom " + parameters.getZoomRatios().get(parameters.getZoom()) / 100f + "x", ShadowToast.getTextOfLatestToast());
        screen.close();
    }
}
