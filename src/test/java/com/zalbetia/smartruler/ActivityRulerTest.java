/*
 * Drives RulerView with hand-built MotionEvents and reads back what it draws through a recording
 * Canvas. This covers length with one or two fingers, area between two fingers, and calibration
 * with OK, cancel and reset. It also covers the theme and unit preferences, the first-start hint
 * and closing the menu on touch. All expected lengths follow from 320 px per inch at xhdpi, times
 * the saved calibration factor.
 */
package com.zalbetia.smartruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.zalbetia.smartruler.rulerview.RulerView;
import com.zalbetia.travelerscampro.CameraActivity;
import com.zalbetia.travelerscampro.Host;
import com.zalbetia.travelerscampro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** xhdpi: the display has 320 dpi, so 320 px are one inch, 2.54 cm, on an uncalibrated scale. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class ActivityRulerTest
{
    @Test
    public void lengthFromDrawerBetweenZeroAndOneFingerOrTwoFingers()
    {
        Host.registerCameras();
        Host.grant(Manifest.permission.CAMERA);
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        NavigationView drawer = camera.get().findViewById(R.id.navigation_view);
        // The ruler is reached from the camera drawer, so the intent it gets is the one the drawer
        // item really starts.
        drawer.getMenu().performIdentifierAction(R.id.ruler, 0);
        Intent intent = shadowOf(camera.get()).getNextStartedActivity();
        assertEquals(ActivityRuler.class.getName(), intent.getComponent().getClassName());
        ActivityController<ActivityRuler> ruler = Robolectric.buildActivity(ActivityRuler.class, intent).setup();

        ruler.get().findViewById(R.id.fabLength).performClick();
        RulerView view = ruler.get().findViewById(R.id.my_scale);
        // One finger at x 320 is measured from zero: 320 px is one inch, which shows as 2.54 cm.
        touch(view, MotionEvent.ACTION_DOWN, 320, 300);
        assertTrue(drawn(view).contains("2.54 cm"));
        // The pointer index 1 is shifted into the action bits, marking the second finger's down;
        // both pointers' positions are sent each time.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 260, 300);
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 260, 300);
        // The two fingers are 260 - 100 = 160 px apart, which is half an inch and shows as 1.27
        // cm.
        assertTrue(drawn(view).contains("1.27 cm"));
        ruler.pause().stop().destroy();
        camera.pause().stop().destroy();
    }

    @Test
    public void areaBetweenTwoFingers()
    {
        ActivityController<ActivityRuler> ruler = Robolectric.buildActivity(ActivityRuler.class).setup();
        ruler.get().findViewById(R.id.fabArea).performClick();
        RulerView view = ruler.get().findViewById(R.id.my_scale);
        // The area button sets mode 1; calibration sets mode 3 and OK or cancel returns to mode 0.
        assertEquals(1, view.mode);
        touch(view, MotionEvent.ACTION_DOWN, 420, 260);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 420, 260, 100, 100);
        // Width 420 - 100 = 320 px is 2.54 cm and height 260 - 100 = 160 px is 1.27 cm, so the
        // area is 2.54 × 1.27 = 3.2258, printed as 3.23 cm².
        assertTrue(drawn(view).contains("W 2.54 cm, H 1.27 cm, A 3.23 cm\u00B2"));
        ruler.pause().stop().destroy();
    }

    @Test
    public void calibrationOkIsKeptCancelRestoresResetUncalibrates()
    {
        ActivityController<ActivityRuler> ruler = Robolectric.buildActivity(ActivityRuler.class).setup();
        RulerView view = ruler.get().findViewById(R.id.my_scale);
        ruler.get().findViewById(R.id.fabCalibrate).performClick();
        assertEquals(3, view.mode);
        assertEquals(View.VISIBLE, ruler.get().findViewById(R.id.fabReset).getVisibility());
        touch(view, MotionEvent.ACTION_DOWN, 200, 300);
        // Dragging from x 200 to x 220 gives a factor of 220 / 200, shown as 1.100.
        touch(view, MotionEvent.ACTION_MOVE, 220, 300);
        assertTrue(drawn(view).contains("Calibration x1.100"));
        // OK keeps the factor and leaves calibration mode, hiding OK, cancel and reset again.
        ruler.get().findViewById(R.id.fabOk).performClick();
        assertEquals(0, view.mode);
        for (int id : new int[] {R.id.fabOk, R.id.fabCancel, R.id.fabReset})
            assertEquals(View.INVISIBLE, ruler.get().findViewById(id).getVisibility());
        ruler.pause().stop().destroy();

        // The next ruler measures on the saved scale: 352 px are 1.1 inch on it.
        ruler = Robolectric.buildActivity(ActivityRuler.class).setup();
        view = ruler.get().findViewById(R.id.my_scale);
        // With factor 1.1 saved, one inch takes 320 × 1.1 = 352 px, so this touch reads 2.54 cm.
        touch(view, MotionEvent.ACTION_DOWN, 352, 300);
        assertTrue(drawn(view).contains("2.54 cm"));
        ruler.get().findViewById(R.id.fabCalibrate).performClick();
        ruler.get().findViewById(R.id.fabReset).performClick();
        // Reset shows the uncalibrated factor of 1.000 while calibration mode is still open.
        assertTrue(drawn(view).contains("Calibration x1.000"));
        ruler.get().findViewById(R.id.fabCancel).performClick();
        assertEquals(0, view.mode);
        assertEquals(View.INVISIBLE, ruler.get().findViewById(R.id.fabOk).getVisibility());
        // Cancel drops the reset, so 352 px still measures one inch on the saved scale.
        assertTrue(drawn(view).contains("2.54 cm"));
        ruler.pause().stop().destroy();
    }

    @Test
    public void themeUnitFirstStartHintAndTouchClosesMenu()
    {
        ActivityController<ActivityRuler> ruler = Robolectric.buildActivity(ActivityRuler.class).setup();
        // The hint toast is shown on the first start only; the second start below asserts that no
        // toast appears.
        assertEquals(ruler.get().getString(R.string.use_one_two_fingers_to_set_measure_position_s_), ShadowToast.getTextOfLatestToast());
        RulerView view = ruler.get().findViewById(R.id.my_scale);
        touch(view, MotionEvent.ACTION_DOWN, 320, 300);
        List<String> light = drawn(view);
        assertTrue(light.contains("2.54 cm"));
        ruler.pause().stop().destroy();

        // Theme "1" and the inch unit are stored before the next ruler is created, because both
        // are read at start-up.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putString("key_ruler_theme", "1").putString("key_ruler_unit_measure", "inch").commit();
        ShadowToast.reset();
        ruler = Robolectric.buildActivity(ActivityRuler.class).setup();
        assertEquals(0, ShadowToast.shownToastCount());
        view = ruler.get().findViewById(R.id.my_scale);
        touch(view, MotionEvent.ACTION_DOWN, 320, 300);
        List<String> dark = drawn(view);
        // 320 px is one inch, printed as "1.00 inch" in this unit.
        assertTrue(dark.contains("1.00 inch"));
        // The first recorded draw call differs between the two themes.
        assertNotEquals(light.get(0), dark.get(0));

        FloatingActionMenu menu = ruler.get().findViewById(R.id.fabMenu);
        menu.open(true);
        // The menu opens with an animation, so the main looper is run for a second before checking
        // its state.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(menu.isOpened());
        // Any touch on the ruler while the menu is open closes it, again after its animation.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(menu.isOpened());
        ruler.pause().stop().destroy();
    }

    /**
     * xy holds x,y pairs, one pair per pointer, and pointer ids are 0, 1, and so on in that order;
     * an odd last value is ignored.
     */
    private static void touch(View view, int action, float... xy)
    {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both 0, and precision is 1 in both axes; the remaining
        // fields, such as meta state and device, are left at 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The texts the view draws, then its background colour. */
    private static List<String> drawn(View view)
    {
        List<String> texts = new ArrayList<>();
        // The bitmap takes the view's laid-out size; createBitmap throws if the width or height is
        // 0, so the view must already be laid out.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888))
        {
            @Override public void drawText(String text, float x, float y, Paint paint) { texts.add(text); }
            // Colours are recorded as hex strings, so a change of background shows up as a
            // different entry.
            @Override public void drawColor(int color) { texts.add("#" + Integer.toHexString(color)); }
        });
        return texts;
    }
}
