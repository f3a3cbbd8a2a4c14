/*
 * Fetches a forecast in the background and lists it. onCreate builds the request from the stored
 * service address, the static coordinates in LocationActivity and the unit system, then starts
 * ForecastTask. The task downloads and parses the JSON off the main thread. onPostExecute then
 * shows either a failure message or the entries through WeatherForecastAdapter. The same unit
 * string goes into both the request and the adapter, so the shown units match the returned values.
 */
package com.zalbetia.weather;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalbetia.adapters.WeatherForecastAdapter;
import com.zalbetia.location.LocationActivity;
import com.zalbetia.travelerscampro.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Forecast for LocationActivity's position. Requests GET <key_weather_url>?lat=..&lon=..&units=..
 * and reads {"list":[{"dt":s,"main":{"temp","temp_min","humidity"},"weather":[{"main",
 * "description","icon"}],"wind":{"speed"}}]}.
 */
public class ActivityWeather extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private TextView tvStatus;
    private String unit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        tvStatus = (TextView) findViewById(R.id.tvWeatherStatus);
        mRecyclerView = (RecyclerView) findViewById(R.id.rvWeather);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // "metric" is used when no unit preference has been saved.
        unit = prefs.getString(getString(R.string.key_weather_unit), "metric");
        String url = prefs.getString("key_weather_url", getString(R.string.weather_url_default));
        // The coordinates are read once, at creation.
        new ForecastTask().execute(url + "?lat=" + LocationActivity.latitude + "&lon=" + LocationActivity.longitude + "&units=" + unit);
    }

    private class ForecastTask extends AsyncTask<String, Void, List<Weather>> {

        @Override
        protected List<Weather> doInBackground(String... request) {
            try (InputStream in = new URL(request[0]).openStream()) {
                // The "\\A" delimiter matches only the start of input, so next() returns the whole
                // body as one string.
                JSONArray list = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("list");
                List<Weather> forecast = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    JSONObject main = item.getJSONObject("main");
                    // Only the first entry of each "weather" array is used.
                    JSONObject condition = item.getJSONArray("weather").getJSONObject(0);
                    // dt is in seconds and is multiplied by 1000 to give milliseconds, so 60
                    // becomes 60000.
                    forecast.add(new Weather(item.getLong("dt") * 1000,
                            condition.getString("main"), condition.getString("description"),
                            main.getInt("humidity"), condition.getString("icon"),
                            main.getDouble("temp"), main.getDouble("temp_min"),
                            item.getJSONObject("wind").getDouble("speed")));
                }
                return forecast;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Weather> forecast) {
            if (forecast == null) {
                tvStatus.setText(R.string.weather_fetch_failed);
                return;
            }
            // An empty list still hides the status text and sets an adapter with no rows.
            tvStatus.setVisibility(View.GONE);
            mRecyclerView.setAdapter(new WeatherForecastAdapter(ActivityWeather.this, forecast, unit));
        }
    }
}
