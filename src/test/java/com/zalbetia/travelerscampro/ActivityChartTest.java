/*
 * Stores two measures with four angles each and opens whichever chart the drawer's charts item
 * starts. The key_chart_type preference picks that chart: a line chart by default, a bar chart
 * when false. The chart is drawn into a bitmap, and pixels are read at data coordinates. The
 * private toX and toY methods of Chart turn those coordinates into pixel positions, which ties the
 * check to where the chart really plots each value.
 */
package com.zalbetia.travelerscampro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.zalbetia.data.Measure;
import com.zalbetia.databases.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityChartTest
{
    private static int pixel(Bitmap bitmap, Chart<?> chart, float x, float y) throws Exception
    {
        // toX and toY are private on Chart, so they are looked up and made accessible by
        // reflection.
        Method toX = Chart.class.getDeclaredMethod("toX", float.class), toY = Chart.class.getDeclaredMethod("toY", float.class);
        toX.setAccessible(true);
        toY.setAccessible(true);
        // The mapped position is rounded to the nearest pixel before reading its colour.
        return bitmap.getPixel(Math.round((Float) toX.invoke(chart, x)), Math.round((Float) toY.invoke(chart, y)));
    }

    /** Opens the chart the drawer's charts item starts, lets the animation end and draws the chart. */
    private static Bitmap draw(Class<? extends Activity> expected, Chart<?>[] chart)
    {
        Intent intent = Host.startedFromDrawer(R.id.charts);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(expected, intent).setup();
        // Three seconds of looper time let the entry animation finish, so values are drawn at
        // their full height.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The chart is returned through a one-element array, because the method already returns
        // the bitmap.
        chart[0] = controller.get().findViewById(R.id.chart_view);
        Bitmap bitmap = Bitmap.createBitmap(chart[0].getWidth(), chart[0].getHeight(), Bitmap.Config.ARGB_8888);
        chart[0].draw(new Canvas(bitmap));
        controller.pause().stop().destroy();
        return bitmap;
    }

    @Test
    public void chartTypeChoosesLineOrBarAndEachMeasureIsDrawnInItsSeriesColour() throws Exception
    {
        // The database is fresh, so the chart holds exactly the two measures added here, at x 0
        // and 1.
        DatabaseManager db = Host.freshDatabase();
        db.openDatabase();
        // Each row holds the photo, azimuth, pitch and roll angles of one measure, in the order of
        // the series colours below.
        float[][] values = {{30, 90, -10, 5}, {60, 120, -5, 10}};
        for (float[] v : values)
        {
            Measure m = new Measure();
            m.setAnglePhoto(v[0]);
            m.setAngleAzimuth(v[1]);
            m.setAnglePitch(v[2]);
            m.setAngleRoll(v[3]);
            db.addMeasureAnglePhoto(m);
        }
        Chart<?>[] chart = new Chart<?>[1];
        Bitmap line = draw(ActivityChartLine.class, chart);
        // Photo, azimuth, pitch and roll are expected in red, yellow, blue and green, checked at
        // each measure's x and value.
        int[] colours = {Color.RED, Color.YELLOW, Color.BLUE, Color.GREEN};
        for (int x = 0; x < 2; x++)
            for (int series = 0; series < 4; series++)
                assertEquals(colours[series], pixel(line, chart[0], x, values[x][series]));

        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("key_chart_type", false).commit();
        Bitmap bar = draw(ActivityChartBar.class, chart);
        for (int x = 0; x < 2; x++)
            assertEquals(ColorTemplate.VORDIPLOM_COLORS[x], pixel(bar, chart[0], x, values[x][0] / 2));
    }
}
