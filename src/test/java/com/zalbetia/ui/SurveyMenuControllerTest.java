/*
 * Exercises the survey menu of the camera screen through SurveyScreen. It covers swapping menus by
 * a fling, adding and clearing a note, the laser and touch angle modes, and width-based distance
 * with its reference dialog. It also covers colour detection on synthetic preview frames and
 * saving colours and measures by form and by quick save. Each test acts through clicks, touches,
 * fed sensor values or preview callbacks. It then reads public fields of the DrawSurfaceView, or
 * renders the overlay and searches it for pixels of one exact colour. Saved rows are read back
 * from the DatabaseManager and are expected in the order they were saved.
 */
package com.zalbetia.ui;

import static com.zalbetia.ui.SurveyScreen.has;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zalbetia.customviews.colordetector.ColorItem;
import com.zalbetia.data.Measure;
import com.zalbetia.databases.DatabaseManager;
import com.zalbetia.drawsurface.DrawSurfaceView;
import com.zalbetia.travelerscampro.ActivityRecordAngle;
import com.zalbetia.travelerscampro.ActivityRecordColor;
import com.zalbetia.travelerscampro.Host;
import com.zalbetia.travelerscampro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class SurveyMenuControllerTest
{
    /**
     * Text searches match this colour exactly, so it must equal the colour the overlay paints its
     * text in.
     */
    private static final int TEXT = Color.YELLOW; // the default text colour

    @Test
    public void flingSwapsCameraAndSurveyMenus()
    {
        SurveyScreen s = new SurveyScreen(false);
        View camera = s.activity.findViewById(R.id.layoutCamMenuContainer), survey = s.activity.findViewById(R.id.layoutSurveyMenuContainer);
        s.fling();
        assertEquals(View.VISIBLE, survey.getVisibility());
        assertEquals(View.GONE, camera.getVisibility());
        // The overlay's drawing mode follows whichever menu is visible.
        assertEquals(DrawSurfaceView.MODE_SURVEY, s.draw.mode);
        s.fling();
        assertEquals(View.GONE, survey.getVisibility());
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(DrawSurfaceView.MODE_CAMERA, s.draw.mode);
        s.close();
    }

    @Test
    public void noteIsDrawnUntilCleared()
    {
        SurveyScreen s = new SurveyScreen(true);
        s.click(R.id.fabAddNote);
        EditText note = s.activity.findViewById(R.id.etAddNote);
        assertEquals(View.VISIBLE, note.getVisibility());
        note.setText("Pier 4");
        // Pressing done in the note field is what commits the text to the overlay.
        note.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Pier 4", s.draw.stringAddedNote);
        // The note line sits 80 below the date line, at the left edge.
        assertTrue(has(s.render(), TEXT, 30, 100, 200, 122));
        s.click(R.id.fabClearNote);
        assertFalse(has(s.render(), TEXT, 30, 100, 200, 122));
        s.close();
    }

    @Test
    public void laserAngleIsThePitchAndTouchAngleIsBetweenTheArms()
    {
        SurveyScreen s = new SurveyScreen(true);
        s.click(R.id.fabMeasureAngleLaser);
        // Fixed readings of both sensors make the orientation the same on every run. In laser mode
        // the angle must equal the pitch exactly.
        Host.feedSensor(Sensor.TYPE_ACCELEROMETER, 9.5f, 1.0f, 2.0f);
        Host.feedSensor(Sensor.TYPE_MAGNETIC_FIELD, -30f, 10f, -30f);
        s.render();
        assertTrue(s.draw.pitch > 0);
        assertEquals(s.draw.pitch, s.draw.angle, 0);

        s.click(R.id.fabMeasureAngleTouch);
        long t = SystemClock.uptimeMillis();
        // The vertex at the first touch; its arms point right and up; the right one is dragged 45 degrees down.
        s.touch(t, t, MotionEvent.ACTION_DOWN, 640, 360);
        s.touch(t, t + 500, MotionEvent.ACTION_MOVE, 740, 460);
        s.touch(t, t + 1000, MotionEvent.ACTION_UP, 740, 460);
        s.render();
        // The upward arm at 90 degrees and the dragged arm at 45 degrees below the horizontal are
        // 135 degrees apart. The 0.05 tolerance only allows float rounding.
        assertEquals(135, s.draw.angle, 0.05);
        s.close();
    }

    @Test
    public void widthDistanceFromTwoFingersAndReference()
    {
        SurveyScreen s = new SurveyScreen(true);
        s.click(R.id.fabMeasureWidth);
        // Fingers at x 480 and 800 span 320 px, a quarter of the 1280 px overlay.
        s.twoFingers(480, 800, 360);
        reference(s, "2", DialogInterface.BUTTON_POSITIVE);
        s.render();
        // A 2 m wide object spanning 320 of 1280 px in a 60 degree view: 2 * 4 / (2 tan 30) = 6.93 m.
        assertEquals(6.9f, s.draw.distanceConverted, 0);
        s.close();
    }

    @Test
    public void distanceUnitsAndReferenceFallbacks()
    {
        SurveyScreen s = new SurveyScreen(true);
        s.click(R.id.fabMeasureWidth);
        s.twoFingers(480, 800, 360);
        reference(s, "0.2", DialogInterface.BUTTON_POSITIVE); // 0.69 m
        s.render();
        // Below one metre the distance is shown in centimetres, so 0.693 m becomes 69.3 cm.
        assertEquals(69.3f, s.draw.distanceConverted, 0);
        assertEquals("cm", ReflectionHelpers.getField(s.draw, "measureUnit"));
        reference(s, "400", DialogInterface.BUTTON_POSITIVE); // 1386 m
        s.render();
        // Above a thousand metres it switches to kilometres, so 1386 m becomes 1.4 km.
        assertEquals(1.4f, s.draw.distanceConverted, 0);
        assertEquals("km", ReflectionHelpers.getField(s.draw, "measureUnit"));
        // An empty reference, text that is not a number and a cancelled dialog each leave the last
        // confirmed width of 400 in place.
        reference(s, "", DialogInterface.BUTTON_POSITIVE);
        assertEquals(400, s.draw.objectWidth, 0);
        reference(s, "wide", DialogInterface.BUTTON_POSITIVE);
        assertEquals(400, s.draw.objectWidth, 0);
        reference(s, "5", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(400, s.draw.objectWidth, 0);
        // The height dialog falls back to the height's own 1 m, not to the width confirmed last.
        s.click(R.id.fabMeasureHeight);
        reference(s, "5", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, s.draw.objectHeight, 0);
        reference(s, "", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, s.draw.objectHeight, 0);
        s.close();
    }

    /** Colour detection on preview frames of brown (165, 42, 42): Y 84, U 110, V 182 in BT.601. */
    private static Bitmap detectBrown(SurveyScreen s)
    {
        s.click(R.id.fabDetectColor);
        s.render();
        // An NV21 frame is a full-size luma plane followed by interleaved V,U pairs at quarter
        // resolution, which gives w * h * 3 / 2 bytes.
        int w = s.camera.getPreviewWidth(), h = s.camera.getPreviewHeight();
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, 0, w * h, (byte) 84);
        for (int i = w * h; i < frame.length; i += 2) { frame[i] = (byte) 182; frame[i + 1] = (byte) 110; }
        // Three identical frames go through the shadow camera's preview callback, as the camera
        // would deliver them.
        for (int i = 0; i < 3; i++) shadowOf(s.camera.mCamera).invokePreviewCallback(frame);
        return s.render();
    }

    @Test
    public void colourOfPreviewFramesIsNamedAndDrawn()
    {
        SurveyScreen s = new SurveyScreen(true);
        Bitmap overlay = detectBrown(s);
        ColorItem colour = s.draw.colorSelected;
        // Each channel may differ from the source colour by 4 after the YUV round trip.
        assertEquals(165, colour.getRed(), 4);
        assertEquals(42, colour.getGreen(), 4);
        assertEquals(42, colour.getBlue(), 4);
        assertEquals("Brown", colour.getColorNameString());
        // The swatch, then the RGB text beside it.
        assertTrue(has(overlay, Color.rgb(colour.getRed(), colour.getGreen(), colour.getBlue()), 370, 180, 390, 200));
        assertTrue(has(overlay, TEXT, 470, 160, 600, 180));
        s.close();
    }

    @Test
    public void saveAndQuickSaveColour()
    {
        SurveyScreen s = new SurveyScreen(true);
        detectBrown(s);
        s.click(R.id.fabSave);
        // The record form is built from the intent the save click started, so it sees what the
        // screen put into that intent.
        ActivityController<ActivityRecordColor> record = Robolectric.buildActivity(ActivityRecordColor.class, s.nextStarted()).setup();
        ((EditText) record.get().findViewById(R.id.etTitle)).setText("Wall");
        ((EditText) record.get().findViewById(R.id.etNote)).setText("north side");
        record.get().findViewById(R.id.btnRecord).performClick();
        record.pause().stop().destroy();
        // Quick save skips the form, so its row carries the default title and note checked below.
        s.click(R.id.fabQuickSave);
        List<ColorItem> rows = DatabaseManager.getDatabaseManager(Host.app()).getColorList();
        assertEquals(2, rows.size());
        // The form's row comes first, then the quick-saved row with the placeholder title and
        // note.
        String[][] titleAndNote = {{"Wall", "north side"}, {"Title", "Note is not available"}};
        for (int i = 0; i < 2; i++)
        {
            assertEquals(titleAndNote[i][0], rows.get(i).getTitle());
            assertEquals(titleAndNote[i][1], rows.get(i).getNote());
            assertEquals(s.draw.colorSelected.getColorNameRGB(), rows.get(i).getColorNameRGB());
            assertEquals("Brown", rows.get(i).getColorNameString());
        }
        s.close();
    }

    @Test
    public void saveAndQuickSaveMeasure()
    {
        SurveyScreen s = new SurveyScreen(true);
        Host.feedSensor(Sensor.TYPE_ACCELEROMETER, 9.5f, 1.0f, 2.0f);
        Host.feedSensor(Sensor.TYPE_MAGNETIC_FIELD, -30f, 10f, -30f);
        s.render();
        // No mode was chosen, and the save click here leads to the angle record form.
        s.click(R.id.fabSave);
        ActivityController<ActivityRecordAngle> record = Robolectric.buildActivity(ActivityRecordAngle.class, s.nextStarted()).setup();
        ((EditText) record.get().findViewById(R.id.etTitle)).setText("Mast");
        ((EditText) record.get().findViewById(R.id.etNote)).setText("from the gate");
        record.get().findViewById(R.id.btnRecord).performClick();
        record.pause().stop().destroy();
        s.click(R.id.fabQuickSave);
        List<Measure> rows = DatabaseManager.getDatabaseManager(Host.app()).getMeasureListAnglePhoto();
        assertEquals(2, rows.size());
        String[][] titleAndNote = {{"Mast", "from the gate"}, {"Title", "Note is not available"}};
        for (int i = 0; i < 2; i++)
        {
            Measure m = rows.get(i);
            assertEquals(titleAndNote[i][0], m.getTitle());
            assertEquals(titleAndNote[i][1], m.getNote());
            // Both rows store the overlay's readings as they stood when saved.
            assertEquals(s.draw.angle, m.getAnglePhoto(), 1e-4);
            assertEquals(s.draw.azimuth, m.getAngleAzimuth(), 1e-4);
            assertEquals(s.draw.pitch, m.getAnglePitch(), 1e-4);
            assertEquals(s.draw.roll, m.getAngleRoll(), 1e-4);
            assertEquals(s.draw.bearing, m.getBearing());
            // The position is the fix SurveyScreen feeds in its constructor.
            assertEquals(42.6977, m.getLatitude(), 1e-6);
            assertEquals(23.3219, m.getLongitude(), 1e-6);
            assertEquals(550, m.getAltitude(), 1e-6);
        }
        // A positive pitch shows the rows matched real readings, not values that were all zero.
        assertTrue(s.draw.pitch > 0);
        s.close();
    }

    /**
     * Opens the reference dialog, types into its first EditText and presses the given button. It
     * then idles so the outcome reaches the overlay before the caller reads it.
     */
    private static void reference(SurveyScreen s, String text, int button)
    {
        s.click(R.id.fabMeasureReference);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's field is found by walking its decor view, not by id.
        editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(button).performClick();
        Host.idle();
    }

    /**
     * Depth-first search that returns the first EditText it meets, or null when the tree has none.
     */
    private static EditText editText(View view)
    {
        if (view instanceof EditText) return (EditText) view;
        // The loop condition also ends the search at leaf views that are not ViewGroups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
