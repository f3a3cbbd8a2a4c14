/*
 * Opens the settings screen from the camera's settings button and checks that every key the other
 * screens read exists. It then changes values through the preference widgets themselves, so the
 * changes are written as a user's would be. After that it checks each change where it is read: the
 * camera overlay and file name on resume, the charts item, the ruler's unit and the weather list's
 * units.
 */
package com.zalbetia.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalbetia.drawsurface.DrawSurfaceView;
import com.zalbetia.smartruler.ActivityRuler;
import com.zalbetia.travelerscampro.ActivityChartBar;
import com.zalbetia.travelerscampro.CameraActivity;
import com.zalbetia.travelerscampro.Host;
import com.zalbetia.travelerscampro.R;
import com.zalbetia.weather.ActivityWeather;
import com.zalbetia.weather.ActivityWeatherTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
    @Test
    public void changedSettingsTakeEffectWhereRead() throws Exception
    {
        Host.registerCameras();
        Host.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = camera.get();
        activity.findViewById(R.id.ibSettings).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The camera is paused while settings are open, so the later resume is what makes it read
        // the changed values.
        camera.pause();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Every key that the camera, drawing, list, weather and ruler screens read.
        for (String key : ("chart_type image_resolution image_format image_jpg_quality image_prefix image_date_format image_folder "
                + "image_geo_tagging font_color reticle_color reticle_type reticle_thickness leveling_displayed direction_displayed "
                + "reticle_displayed location_displayed compass_displayed direction_captured reticle_captured location_captured "
                + "leveling_captured compass_captured latlong_type accuracy_digits weather_unit weather_url capture_and_save "
                + "cam_focus_before_capture cam_force_focus cam_wait_continuous_focus_end cam_antibanding ruler_theme ruler_unit_measure").split(" "))
            assertNotNull(key, settings.findPreference("key_" + key));
        ((ListPreference) settings.findPreference("key_reticle_color")).setValue("#00FF00");
        ((ListPreference) settings.findPreference("key_reticle_type")).setValue("5");
        ((ListPreference) settings.findPreference("key_font_color")).setValue("#0000FF");
        ((CheckBoxPreference) settings.findPreference("key_location_displayed")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("key_cam_focus_before_capture")).setChecked(false);
        ((ListPreference) settings.findPreference("key_image_format")).setValue("png");
        ((EditTextPreference) settings.findPreference("key_image_prefix")).setText("TRIP_");
        ((CheckBoxPreference) settings.findPreference("key_chart_type")).setChecked(false);
        ((ListPreference) settings.findPreference("key_weather_unit")).setValue("imperial");
        ((ListPreference) settings.findPreference("key_ruler_unit_measure")).setValue("inch");
        // Resuming applies the changed preferences to the overlay and the capture settings.
        camera.resume();

        // Child 0 of the preview frame is the camera preview, and child 1 is the drawn overlay.
        DrawSurfaceView overlay = (DrawSurfaceView) ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildAt(1);
        // The list value "#00FF00" is parsed to the overlay colour, which equals Color.GREEN.
        assertEquals(Color.GREEN, overlay.colorReticle);
        assertEquals("5", overlay.reticleStyle);
        assertEquals(Color.BLUE, overlay.colorText);
        assertFalse(overlay.isDrawLocation);
        // Focus before capture was switched off, so one click writes the picture with no autofocus
        // answer.
        activity.findViewById(R.id.ibCapture).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), "Example Studio/Travelers Cam");
        // The first listed name is taken as the picture; this relies on the folder holding only
        // this capture.
        String image = folder.list()[0];
        assertTrue(image, image.matches("TRIP_[0-9]{8}_[0-9]{6}\\.png")); // the default date format, yyyyMMdd_HHmmss
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.charts, 0);
        assertEquals(ActivityChartBar.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        camera.pause().stop().destroy();

        // The ruler reads its unit when it is created, so a new instance shows the stored "inch".
        assertEquals("inch", Robolectric.buildActivity(ActivityRuler.class).setup().get().measureUnit);
        HttpServer server = ActivityWeatherTest.startServer();
        RecyclerView list = ActivityWeatherTest.showForecast(new Intent(Host.app(), ActivityWeather.class)).findViewById(R.id.rvWeather);
        // The server is stopped only after the forecast is shown, because the list is filled from
        // its answer.
        server.stop(0);
        // Removing the numbers, with an optional minus sign, leaves only the unit text, so "-3° F"
        // becomes "° F".
        assertEquals("° F", ((TextView) list.getChildAt(0).findViewById(R.id.tvListTempMax)).getText().toString().replaceAll("-?[0-9]+", ""));
        // Digits and dots are removed, so "12.5 mph" becomes " mph", keeping the leading space.
        assertEquals(" mph", ((TextView) list.getChildAt(0).findViewById(R.id.tvListWind)).getText().toString().replaceAll("[0-9.]+", ""));
    }
}
