/*
 * Tests the camera screen's controls with Host.JpegCamera in place of the camera, so captures
 * produce real JPEG bytes of the picture size. The tests cover the gallery and photo view, the
 * bottom menus that set camera parameters and save them to preferences, and the lock icons. They
 * also cover flash cycling and switching cameras, the self-timer series, tap-to-focus and touch
 * metering as drawn by the focus manager, and the battery icon. Each test starts through
 * Host.startCamera and reads the parameters of whichever camera was last opened. Touches go
 * through SurveyCaptureTest.touch, and the main looper is advanced by set times so delayed
 * handlers such as menu closing, focus and countdowns have run before each assertion.
 */
package com.zalbetia.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import com.zalbetia.drawsurface.DrawSurfaceView;
import com.zalbetia.photography.camera.CameraHandler;
import com.zalbetia.photography.camera.CameraHandlerTest;
import com.zalbetia.photography.gallery.ActivityPhotoView;
import com.zalbetia.travelerscampro.CameraActivity;
import com.zalbetia.travelerscampro.Host;
import com.zalbetia.travelerscampro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.*;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.JpegCamera.class)
public class CameraMenuControllerTest
{
    /**
     * Valid only after a camera has been opened; after a switch, it reflects the camera now in
     * use.
     */
    static Camera.Parameters params() { return Host.JpegCamera.current.getParameters(); }

    static ShadowCamera shadowCamera() { return shadowOf(Host.JpegCamera.current); }

    static SharedPreferences prefs() { return PreferenceManager.getDefaultSharedPreferences(Host.app()); }

    static void idle(int ms) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS); }

    /**
     * A down and an up 50 ms apart at one point, then one second of looper time so handlers
     * delayed by the tap have run.
     */
    static void tap(CameraActivity activity, float x, float y)
    {
        long t = SystemClock.uptimeMillis();
        SurveyCaptureTest.touch(activity, t, t, MotionEvent.ACTION_DOWN, x, y);
        SurveyCaptureTest.touch(activity, t, t + 50, MotionEvent.ACTION_UP, x, y);
        idle(1000);
    }

    /** Opens a bottom menu; its rows, whose text is the value. */
    static List<TextView> open(CameraActivity activity, int button)
    {
        activity.findViewById(button).performClick();
        idle(100);
        ViewGroup list = activity.findViewById(R.id.recyclerViewCamMenu);
        List<TextView> rows = new ArrayList<>();
        // Every child of the menu's RecyclerView is taken to be a TextView row; only rows already
        // laid out are returned.
        for (int i = 0; i < list.getChildCount(); i++) rows.add((TextView) list.getChildAt(i));
        return rows;
    }

    /**
     * Fails unless exactly one area is set, and returns that area's rectangle.
     */
    static Rect area(List<Camera.Area> areas) { assertEquals(1, areas.size()); return areas.get(0).rect; }

    @Test
    public void galleryOpensThePhotoWhoseDeleteRemovesItAndClearsTheThumbnail()
    {
        ActivityController<CameraActivity> controller = Host.startCamera();
        CameraActivity activity = controller.get();
        ImageView gallery = activity.findViewById(R.id.civGallery);
        gallery.performClick();
        // Before any picture exists, tapping the gallery starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        File file = CameraHandlerTest.capture(activity);
        gallery.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The photo view is started for a result with request code 1501, and is built here from
        // that same intent.
        assertEquals(1501, started.requestCode);
        ActivityController<ActivityPhotoView> view = Robolectric.buildActivity(ActivityPhotoView.class, started.intent).setup();
        ImageView photo = view.get().findViewById(R.id.ivPhotoView);
        assertEquals(params().getPictureSize().width, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        view.get().findViewById(R.id.btnDeletePhoto).performClick();
        assertFalse(file.exists());
        assertTrue(view.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(view.get()).getResultCode());

        // Returning RESULT_OK for that request clears the thumbnail's bitmap.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertNull(((BitmapDrawable) gallery.getDrawable()).getBitmap());
        view.destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void bottomMenusListTheCameraValuesSetTheChoiceAndSaveItWhichTheNextStartApplies()
    {
        // Preferences are stored before the start so the activity applies them to the camera; the
        // back camera is given focus modes so infinity is a supported value.
        prefs().edit().putString("key_cam_white_balance", "cloudy-daylight").putString("key_cam_focus_mode", "infinity")
                .putString("key_cam_scene_mode", "landscape").putString("key_cam_color_effect", "sepia").putString("key_cam_iso", "400")
                .putString("key_cam_light_metering_mode", "spot").putInt("key_cam_exposure_compensation_index", 5).commit();
        ActivityController<CameraActivity> controller = Host.startCamera("focus-mode-values", "auto,macro,infinity");
        CameraActivity activity = controller.get();
        assertEquals(Arrays.asList("cloudy-daylight", "infinity", "landscape", "sepia", 5), Arrays.asList(params().getWhiteBalance(),
                params().getFocusMode(), params().getSceneMode(), params().getColorEffect(), params().getExposureCompensation()));

        // Each entry holds the menu button, preference key, camera parameter key and expected row
        // values. Metering has no single parameter key, so it is null. The saved value sits at
        // index 2 in every list, which is why row 2 must be yellow.
        Object[][] menus = {{R.id.ibWhiteBalance, "key_cam_white_balance", "whitebalance", "auto,daylight,cloudy-daylight"},
                {R.id.ibFocusMode, "key_cam_focus_mode", "focus-mode", "auto,macro,infinity"},
                {R.id.ibISO, "key_cam_iso", "iso", "auto,100,400"}, {R.id.ibSceneMode, "key_cam_scene_mode", "scene-mode", "auto,night,landscape"},
                {R.id.ibColorEffect, "key_cam_color_effect", "effect", "none,mono,sepia"},
                {R.id.ibMetering, "key_cam_light_metering_mode", null, "matrix,center-weighted,spot,touch"}};
        for (Object[] menu : menus)
        {
            List<TextView> rows = open(activity, (Integer) menu[0]);
            List<String> values = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++)
            {
                values.add(rows.get(i).getText().toString());
                assertEquals(i == 2 ? Color.YELLOW : Color.WHITE, rows.get(i).getCurrentTextColor()); // the saved value
            }
            assertEquals(menu[3], String.join(",", values));
            // Choosing row 1 sets the parameter at once; the tap outside closes the menu and only
            // then is the choice found saved in preferences.
            rows.get(1).performClick();
            if (menu[2] != null) assertEquals(values.get(1), params().get((String) menu[2]));
            tap(activity, 160, 200);
            assertEquals(View.GONE, activity.findViewById(R.id.layoutCameraBottomMenu).getVisibility());
            assertEquals(values.get(1), prefs().getString((String) menu[1], null));
        }
        // After center-weighted was chosen last, the camera holds one metering area from -700 to
        // 700 on both axes.
        assertEquals(new Rect(-700, -700, 700, 700), area(params().getMeteringAreas()));

        activity.findViewById(R.id.ibExposure).performClick();
        TextView ev = activity.findViewById(R.id.tvExposure);
        // Index 5 reads 2.5 EV; after the two plus presses the label reads 3.0 EV at index 6, and
        // one minus returns to 2.5 EV at 5, so here the label is the index times 0.5.
        assertEquals("2.5 EV", ev.getText().toString());
        activity.findViewById(R.id.ibExposurePlus).performClick();
        activity.findViewById(R.id.ibExposurePlus).performClick();
        assertEquals("3.0 EV " + 6, ev.getText() + " " + params().getExposureCompensation());
        activity.findViewById(R.id.ibExposureMinus).performClick();
        assertEquals("2.5 EV " + 5, ev.getText() + " " + params().getExposureCompensation());
        tap(activity, 160, 200);
        // Closing the panel saves the current index 5.
        assertEquals(5, prefs().getInt("key_cam_exposure_compensation_index", 0));
        controller.pause().stop().destroy();
    }

    @Test
    public void lockIconsToggleTheCameraLocksAndIndicatorsAndTheFocusLockStopsTapToFocus()
    {
        // Both lock-supported flags are turned on so the lock icon can toggle those parameters.
        ActivityController<CameraActivity> controller = Host.startCamera("auto-whitebalance-lock-supported", "true", "auto-exposure-lock-supported", "true");
        CameraActivity activity = controller.get();
        View lock = activity.findViewById(R.id.ivCamBottomMenuLock);
        Object[][] locks = {{R.id.ibWhiteBalance, R.id.ivAWL, "auto-whitebalance-lock"}, {R.id.ibMetering, R.id.ivAEL, "auto-exposure-lock"}};
        for (Object[] l : locks)
        {
            open(activity, (Integer) l[0]);
            // Each press flips the lock: first true with its indicator visible, then false with it
            // invisible.
            for (boolean on : new boolean[] {true, false})
            {
                lock.performClick();
                assertEquals(String.valueOf(on), params().get((String) l[2]));
                assertEquals(on ? View.VISIBLE : View.INVISIBLE, activity.findViewById((Integer) l[1]).getVisibility());
            }
            tap(activity, 160, 200);
        }
        open(activity, R.id.ibFocusMode);
        // With the focus lock on, its indicator shows and the two taps on the preview must not
        // start an autofocus.
        lock.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivAFL).getVisibility());
        tap(activity, 160, 200);
        tap(activity, 160, 200);
        assertFalse(shadowCamera().hasRequestedAutoFocus());
        controller.pause().stop().destroy();
    }

    @Test
    public void flashCyclesOnTheBackCameraSwitchGoesToTheFrontWithFlashOffAndBackAndTapCaptureShoots()
    {
        ActivityController<CameraActivity> controller = Host.startCamera("flash-mode-values", "auto,on,off,torch");
        CameraActivity activity = controller.get();
        // The expected cycle is auto, torch, off, so on is skipped. The flash mode outlives the
        // activity, so the start is taken from the first result, and the next two must follow in
        // cycle order.
        List<String> cycle = Arrays.asList("auto", "torch", "off"), modes = new ArrayList<>();
        for (int i = 0; i < 3; i++)
        {
            activity.findViewById(R.id.ibFlash).performClick();
            modes.add(params().getFlashMode());
        }
        int first = cycle.indexOf(modes.get(0)); // the flash mode outlives the activity
        assertEquals(Arrays.asList(cycle.get(first), cycle.get((first + 1) % 3), cycle.get((first + 2) % 3)), modes);

        View switchButton = activity.findViewById(R.id.ibSwitch);
        assertEquals(View.VISIBLE, switchButton.getVisibility());
        // Switching opens camera 1 with its flash off; a second press returns to camera 0.
        switchButton.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals("off", params().getFlashMode());
        switchButton.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // In tap-capture mode a tap on the preview starts a focus whose callback is then answered.
        activity.findViewById(R.id.ibTapCapture).performClick();
        tap(activity, 160, 200);
        assertNotNull(CameraHandlerTest.answerFocus());
        controller.pause().stop().destroy();
    }

    @Test
    public void selfTimerDialogSetsTheSeriesWhichCountsDownShootsEachPictureAndASecondPressStops()
    {
        ActivityController<CameraActivity> controller = Host.startCamera();
        CameraActivity activity = controller.get();
        ImageView timer = activity.findViewById(R.id.ibTimer);
        timer.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.npImageInterval)).setValue(0); // 2 s
        ((NumberPicker) dialog.findViewById(R.id.npImageCount)).setValue(1); // 2 pictures
        ((Switch) dialog.findViewById(R.id.selftimer_switcher)).setChecked(true);
        // Dismissing the dialog saves interval index 0, count index 1 and active as true, and
        // tints the timer icon yellow.
        dialog.dismiss();
        Host.idle();
        assertEquals(Arrays.asList(0, 1, true), Arrays.asList(prefs().getInt("key_self_timer_image_interval", -1),
                prefs().getInt("key_self_timer_image_count", -1), prefs().getBoolean("key_self_timer_active", false)));
        assertEquals(new PorterDuffColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP), timer.getColorFilter());

        TextView counter = activity.findViewById(R.id.tvSelfTimerCounter), series = activity.findViewById(R.id.tvShutterSpeedDisplay);
        View capture = activity.findViewById(R.id.ibCapture);
        // For each of the two pictures, the counter shows 2 with the series position, then 1 after
        // a second with no focus yet. Only after the second full second is the autofocus for the
        // shot requested.
        capture.performClick();
        for (int picture = 1; picture <= 2; picture++)
        {
            assertEquals("2 " + picture + "/2", counter.getText() + " " + series.getText());
            idle(1000);
            assertEquals("1", counter.getText().toString());
            assertFalse(shadowCamera().hasRequestedAutoFocus());
            idle(1000);
            assertNotNull(CameraHandlerTest.answerFocus());
        }
        assertEquals("1/1", series.getText().toString());
        assertEquals(View.GONE, counter.getVisibility());

        // The first press starts a new series and the second stops it: the counter hides, and
        // three seconds later no focus has been requested.
        capture.performClick();
        capture.performClick();
        assertEquals(View.GONE, counter.getVisibility());
        idle(3000);
        assertFalse(shadowCamera().hasRequestedAutoFocus());
        controller.pause().stop().destroy();
    }

    @Test
    public void tapFocusesOnTheTouchedAreaShowingTheAnswerAndLongPressMetersThereInTouchMetering()
    {
        ActivityController<CameraActivity> controller = Host.startCamera();
        CameraActivity activity = controller.get();
        DrawSurfaceView surface = (DrawSurfaceView) ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildAt(1);
        // The focus ring's radius is 40 dp converted to pixels with the screen density.
        int w = surface.getWidth(), h = surface.getHeight(), radius = (int) (40 * activity.getResources().getDisplayMetrics().density);
        // The surface is told its real size so touch points map against the right width and
        // height.
        surface.surfaceChanged(surface.getHolder(), PixelFormat.TRANSLUCENT, w, h);
        CameraHandler handler = ReflectionHelpers.getField(activity, "cameraHandler");
        Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        for (boolean success : new boolean[] {true, false})
        {
            tap(activity, 100, 150);
            Rect focus = area(params().getFocusAreas());
            // Screen points map to the camera's -1000 to 1000 range as x * 2000 / w - 1000; for
            // example, x = 100 on a 1000 px wide surface gives -800, with 1 unit of rounding
            // allowed.
            assertEquals(100 * 2000 / w - 1000, focus.centerX(), 1);
            assertEquals(150 * 2000 / h - 1000, focus.centerY(), 1);
            shadowCamera().invokeAutoFocusCallback(success, Host.JpegCamera.current);
            screen.eraseColor(0);
            handler.mFocusManager.draw(new Canvas(screen));
            // After the focus result, the ring drawn one radius right of the tap is green on
            // success and red on failure; OR-ing in full alpha compares only the colour.
            assertEquals(success ? Color.GREEN : Color.RED, screen.getPixel(100 + radius, 150) | 0xFF000000); // the ring
        }

        for (String metering : new String[] {"matrix", "spot", "touch"})
        {
            List<TextView> rows = open(activity, R.id.ibMetering);
            for (TextView row : rows) if (row.getText().toString().equals(metering)) row.performClick();
            if (!metering.equals("touch"))
                assertEquals(metering.equals("spot") ? Arrays.asList(new Camera.Area(new Rect(-150, -150, 150, 150), 1)) : null, params().getMeteringAreas());
            tap(activity, 160, 200);
        }
        long t = SystemClock.uptimeMillis();
        // The finger is held down without lifting, so one second later the press counts as long
        // and sets the metering area at the touch point.
        SurveyCaptureTest.touch(activity, t, t, MotionEvent.ACTION_DOWN, 200, 120);
        idle(1000);
        Rect metering = area(params().getMeteringAreas());
        assertEquals(200 * 2000 / w - 1000, metering.centerX(), 1);
        assertEquals(120 * 2000 / h - 1000, metering.centerY(), 1);
        screen.eraseColor(0);
        handler.mFocusManager.draw(new Canvas(screen));
        // The metering square is drawn in yellow with its side one and a half radii right of the
        // press.
        assertEquals(Color.YELLOW, screen.getPixel(200 + radius * 3 / 2, 120) | 0xFF000000); // the metering square's side
        SurveyCaptureTest.touch(activity, t, t + 1100, MotionEvent.ACTION_UP, 200, 120);
        controller.pause().stop().destroy();
    }

    @Test
    public void batteryBroadcastSetsTheIconByLevelRangeUnlessCharging()
    {
        ActivityController<CameraActivity> controller = Host.startCamera();
        ImageView icon = controller.get().findViewById(R.id.ivBatteryLevel);
        // Each case is level, charging flag and expected drawable. 76 gives full while 75 gives
        // the 75 icon, and level 1 gives empty unless charging, which takes precedence.
        int[][] cases = {{76, 0, R.drawable.battery_full}, {75, 0, R.drawable.battery_75}, {50, 0, R.drawable.battery_50},
                {25, 0, R.drawable.battery_25}, {10, 0, R.drawable.battery_10}, {1, 0, R.drawable.battery_empty}, {1, 1, R.drawable.battery_charging}};
        for (int[] c : cases)
        {
            // With scale 100 the level is a percentage; the status extra is set to charging or
            // discharging for each case.
            Host.app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, c[0]).putExtra(BatteryManager.EXTRA_SCALE, 100)
                    .putExtra(BatteryManager.EXTRA_STATUS, c[1] == 1 ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
            Host.idle();
            assertEquals(c[2], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        controller.pause().stop().destroy();
    }
}
