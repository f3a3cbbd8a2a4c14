/*
 * Feeds fixed accelerometer and magnetometer readings into the survey overlay, then checks the
 * derived angles and where their drawings land on the rendered bitmap. The screen is set to 640 by
 * 360 dp in landscape at xhdpi, which makes 1280 by 720 pixels, so the checked rectangles are in
 * pixels of that size.
 */
package com.zalbetia.drawsurface;

import static com.zalbetia.ui.SurveyScreen.has;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.preference.PreferenceManager;

import com.zalbetia.travelerscampro.Host;
import com.zalbetia.ui.SurveyScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class DrawSurfaceViewTest
{
    @Test
    public void readingsFollowTheSensorsAndAreDrawn() throws Exception
    {
        // Zero accuracy digits round every reading to a whole number, so 5.9 is checked as 6 and
        // 30.4 as 30.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("key_accuracy_digits", "0").commit();
        SurveyScreen s = new SurveyScreen(true);
        // Held in landscape, camera tilted: pitch asin(1 / |g|) = 5.9, roll -atan(2 / 9.5) = -11.9, camera heading
        // 30.4 (the device's azimuth turned by 90 degrees).
        for (int i = 0; i < 35; i++) // pitch and roll are sampled at most every 50 ms and smoothed
        {
            // The gravity magnitude is sqrt(9.5² + 1² + 2²) ≈ 9.76, so asin(1 / 9.76) ≈ 5.9
            // degrees. Each 55 ms sleep exceeds the 50 ms limit, so every pass adds a sample.
            Host.feedSensor(Sensor.TYPE_ACCELEROMETER, 9.5f, 1.0f, 2.0f);
            Host.feedSensor(Sensor.TYPE_MAGNETIC_FIELD, -30f, 10f, -30f);
            Thread.sleep(55);
        }
        Bitmap overlay = s.render();
        // An azimuth of 30 reads as N30E, meaning 30 degrees east of north.
        assertEquals(30, s.draw.azimuth, 0);
        assertEquals("N30E", s.draw.bearing);
        assertEquals(6, s.draw.pitch, 0);
        assertEquals(-12, s.draw.roll, 0);

        assertTrue(has(overlay, Color.RED, 545, 358, 560, 362)); // the cross hairs
        assertTrue(has(overlay, Color.GREEN, 586, 330, 594, 340)); // the level square
        assertTrue(has(overlay, Color.WHITE, 570, 600, 577, 615)); // the compass strip's N, 30 degrees left of centre
        // Pitch, roll, azimuth, bearing and the location line.
        for (float[] r : new float[][] {{212, 490, 260, 510}, {980, 490, 1030, 510}, {305, 600, 360, 620}, {885, 600, 935, 620}, {570, 20, 700, 40}})
            assertTrue(has(overlay, Color.YELLOW, r[0], r[1], r[2], r[3]));
        // The red level circle, lifted 10 per degree of roll, turns by the pitch about the square's pivot: centre (659, 241).
        s.draw.levelingType = "Circle";
        assertTrue(has(s.render(), Color.RED, 704, 237, 713, 245));

        // Bearings are counted from north or south: headings 300.6 and 100.7.
        Host.feedSensor(Sensor.TYPE_MAGNETIC_FIELD, 40f, -10f, 0f);
        s.render();
        assertEquals("N60W", s.draw.bearing);
        Host.feedSensor(Sensor.TYPE_MAGNETIC_FIELD, -30f, 30f, 0f);
        s.render();
        assertEquals("S80E", s.draw.bearing);

        // Levelled: five new samples among the last 20 move the averaged pitch only part of the way to 0.
        for (int i = 0; i < 5; i++)
        {
            Thread.sleep(55);
            // Only y drops to 0, so roll, which depends on z over x, stays at -11.9 while pitch
            // moves toward 0.
            Host.feedSensor(Sensor.TYPE_ACCELEROMETER, 9.5f, 0f, 2.0f);
        }
        s.render();
        assertEquals(5, s.draw.pitch, 0);
        assertEquals(-12, s.draw.roll, 0);

        s.close();
    }
}
