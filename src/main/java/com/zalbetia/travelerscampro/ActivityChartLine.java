/*
 * Plots four line series for every stored measurement on one MPAndroidChart line chart: photo
 * angle, azimuth, pitch and roll. onCreate opens the database, getEntriesFromDatabase fills four
 * entry lists in a single pass, and createChart wraps each list in a styled data set and binds
 * them together. All four series share the same x positions, so point i of every line comes from
 * the same measurement. The database is opened in onStart and closed in onStop, and the
 * full-screen flags are reapplied whenever the window gains focus.
 */
package com.zalbetia.travelerscampro;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.zalbetia.data.Measure;
import com.zalbetia.databases.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class ActivityChartLine extends AppCompatActivity {

    RelativeLayout layoutMain;
    private DatabaseManager mDatabaseManager;
    private ArrayList<Entry> entriesAngle, entriesAzimuth, entriesPitch, entriesRoll;
    private List<Measure> measurements;
    private  LineChart mChart;

    private LineDataSet datasetAngle, datasetAzimuth, datasetPitch, datasetRoll;
    private LineData data;

    /**
     * Shared x counter for all four series; createChart resets it to 0 once the entries exist.
     */
    private int chartIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDatabaseManager = DatabaseManager.getDatabaseManager(this);
        mDatabaseManager.openDatabase();

        setContentView(R.layout.activity_chart_line);

        getEntriesFromDatabase();

        createChart();

        layoutMain = (RelativeLayout) findViewById(R.id.layoutChartLine);
    }

    /**
     * A single loop adds one point to each of the four lists per measurement and then advances
     * chartIndex. With two measurements, each list holds points at x 0 and 1, and the y values are
     * the four angles cast to float.
     */
    private  void getEntriesFromDatabase(){

        entriesAngle = new ArrayList<>();
        entriesAzimuth = new ArrayList<>();
        entriesPitch = new ArrayList<>();
        entriesRoll = new ArrayList<>();

        measurements = mDatabaseManager.getMeasureListAnglePhoto();

        for (Measure measure : measurements) {

            entriesAngle.add(new Entry(chartIndex, (float)measure.getAnglePhoto()));

            entriesAzimuth.add(new Entry(chartIndex, (float)measure.getAngleAzimuth()));

            entriesPitch.add(new Entry(chartIndex, (float)measure.getAnglePitch()));

            entriesRoll.add(new Entry(chartIndex, (float)measure.getAngleRoll()));

            chartIndex ++;
        }
    }

    private void createChart(){
        mChart = (LineChart) findViewById(R.id.chart_view);
        mChart.clear();
        // The chart is cleared before new data is set, and the counter is reset so a repeated load
        // starts at x 0.
        chartIndex = 0;

        // dragging, scaling
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(true);

        // The lines rise over 2500 ms on first draw.
        mChart.animateY(2500);

        //Multiple DataSets

        datasetAngle = new LineDataSet(entriesAngle, "Angle");
        // Every series uses the same line width and point radius and differs only in colour: angle
        // red, azimuth yellow, pitch blue, roll green.
        datasetAngle.setLineWidth(1.75f);
        datasetAngle.setCircleRadius(5f);
        datasetAngle.setColor(Color.RED);
        datasetAngle.setCircleColor(Color.RED);

        datasetAzimuth = new LineDataSet(entriesAzimuth, "Azimuth");
        datasetAzimuth.setLineWidth(1.75f);
        datasetAzimuth.setCircleRadius(5f);
        datasetAzimuth.setColor(Color.YELLOW);
        datasetAzimuth.setCircleColor(Color.YELLOW);

        datasetPitch = new LineDataSet(entriesPitch, "Pitch");
        datasetPitch.setLineWidth(1.75f);
        datasetPitch.setCircleRadius(5f);
        datasetPitch.setColor(Color.BLUE);
        datasetPitch.setCircleColor(Color.BLUE);

        datasetRoll = new LineDataSet(entriesRoll, "Roll");
        datasetRoll.setLineWidth(1.75f);
        datasetRoll.setCircleRadius(5f);
        datasetRoll.setColor(Color.GREEN);
        datasetRoll.setCircleColor(Color.GREEN);

        // The order of these adds sets the order of the data sets inside LineData.
        ArrayList<ILineDataSet> datasets = new ArrayList<>();
        datasets.add(datasetAngle);
        datasets.add(datasetAzimuth);
        datasets.add(datasetPitch);
        datasets.add(datasetRoll);

        data = new LineData(datasets);
        mChart.setData(data);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with closeDatabase in onStop. Entries are read only once, in onCreate, so coming
        // back to the screen does not refresh the lines.
        mDatabaseManager.openDatabase();
    }

    @Override
    protected void onStop() {
        super.onStop(); // always call super method first

        mDatabaseManager.closeDatabase();
    }

    public void hideSystemUI(){
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();

        // These are the same flags hideSystemUI sets, reapplied each time the window regains focus
        // so the screen returns to sticky immersive mode.
        if (hasFocus) {
            decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        }
    }

}
