/*
 * Tests the weather screen against a local HTTP server started by weather.WeatherServer.
 * startServer points the weather URL preference at that server's port. showForecast builds
 * ActivityWeather, then sleeps and idles the main looper until the loading text is replaced or
 * about five seconds pass. The first test follows the navigation drawer from a refused location
 * permission to the weather intent. It then checks that the first forecast row shows the server's
 * own data, formatted as the screen formats it. The second test stops the server before the fetch
 * and expects the failure message.
 */
package com.zalbetia.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalbetia.location.LocationActivity;
import com.zalbetia.travelerscampro.CameraActivity;
import com.zalbetia.travelerscampro.Host;
import com.zalbetia.travelerscampro.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ActivityWeatherTest
{
    /** Points the setting at the stand-in on a free port of this machine. */
    public static HttpServer startServer() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back from the bound address.
        HttpServer server = weather.WeatherServer.start(0);
        // commit writes the URL synchronously, so it is in place before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putString("key_weather_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/forecast").commit();
        return server;
    }

    /** Starts the screen and idles until its fetch off the UI thread has been shown or has failed. */
    public static ActivityWeather showForecast(Intent intent) throws Exception
    {
        ActivityWeather weather = Robolectric.buildActivity(ActivityWeather.class, intent).setup().get();
        TextView status = weather.findViewById(R.id.tvWeatherStatus);
        // This polls for up to 100 rounds of 50 ms. It stops once the status is hidden or shows
        // other text, because the fetch runs on another thread and posts its result to the main
        // looper.
        for (int i = 0; i < 100 && status.getVisibility() == View.VISIBLE && status.getText().equals(weather.getText(R.string.weather_loading)); i++)
        {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return weather;
    }

    private static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    @Test
    public void drawerTapAsksForLocationThenShowsTheForecastAtThePosition() throws Exception
    {
        HttpServer server = startServer();
        Host.registerCameras();
        Host.grant(Manifest.permission.CAMERA);
        Host.serveLocationService();
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        assertEquals(2, Host.answerPermissions(activity, false, false)); // location refused at the start
        drawer.getMenu().performIdentifierAction(R.id.weather, 0);
        assertEquals(2, Host.answerPermissions(activity, true, true)); // the tap only asked again
        // Granting the permission does not start the weather screen by itself; only the next tap
        // does.
        assertNull(shadowOf(activity).getNextStartedActivity());
        drawer.getMenu().performIdentifierAction(R.id.weather, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityWeather.class.getName(), intent.getComponent().getClassName());
        // The camera screen is closed before the weather screen is built from the captured intent.
        controller.pause().stop().destroy();

        // These static fields are set just before the weather screen starts, and the expected
        // request below uses the same coordinates.
        LocationActivity.latitude = -33.5;
        LocationActivity.longitude = 151.25;
        RecyclerView list = showForecast(intent).findViewById(R.id.rvWeather);
        // The expected entry is fetched straight from the server with that query. The \\A
        // delimiter reads the whole body as one token.
        JSONObject entry = new JSONObject(new Scanner(new URL("http://127.0.0.1:" + server.getAddress().getPort()
                + "/forecast?lat=-33.5&lon=151.25&units=metric").openStream(), "UTF-8").useDelimiter("\\A").next()).getJSONArray("list").getJSONObject(0);
        server.stop(0);
        JSONObject main = entry.getJSONObject("main"), condition = entry.getJSONArray("weather").getJSONObject(0);
        View row = list.getChildAt(0);
        assertEquals(16, list.getAdapter().getItemCount());
        // Times use "MMM dd HH:mm" in Locale.ROOT, from seconds times 1000. The max column shows
        // temp, and only it carries the unit. Wind in m/s times 36, rounded, then divided by 10
        // gives km/h with one decimal: 5.17 gives round(186.12) = 186, so 18.6 km/h.
        assertEquals(Arrays.asList(new SimpleDateFormat("MMM dd HH:mm", Locale.ROOT).format(new Date(entry.getLong("dt") * 1000)),
                        condition.getString("main") + " (" + condition.getString("description") + ")", main.getInt("humidity") + "%",
                        "" + Math.round(main.getDouble("temp_min")), Math.round(main.getDouble("temp")) + "° C",
                        Math.round(entry.getJSONObject("wind").getDouble("speed") * 36) / 10.0 + " km/h"),
                Arrays.asList(text(row, R.id.tvListTime), text(row, R.id.tvListCond), text(row, R.id.tvListHumidity),
                        text(row, R.id.tvListTempMin), text(row, R.id.tvListTempMax), text(row, R.id.tvListWind)));
        String icon = condition.getString("icon"); // 01 and 02 have a day and a night picture, the others one for both
        // For example, icon 10n maps to i10dn while 01n keeps its own i01n.
        String drawable = icon.startsWith("01") || icon.startsWith("02") ? "i" + icon : "i" + icon.substring(0, 2) + "dn";
        // Resource ids are compared, so the row's drawable must come from exactly that named
        // resource.
        assertEquals(list.getResources().getIdentifier(drawable, "drawable", activity.getPackageName()),
                shadowOf(((ImageView) row.findViewById(R.id.ivListIcon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void serverDownSaysTheFetchFailed() throws Exception
    {
        // Stopping the server leaves the configured port closed, so the screen's fetch fails.
        startServer().stop(0);
        TextView status = showForecast(new Intent(Host.app(), ActivityWeather.class)).findViewById(R.id.tvWeatherStatus);
        assertEquals(Host.app().getString(R.string.weather_fetch_failed), status.getText().toString());
    }
}
