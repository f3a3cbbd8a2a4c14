/*
 * Shows a bar chart of the stored photo angle of each measurement, using the MPAndroidChart
 * library. onCreate opens the database, getEntriesFromDatabase builds one BarEntry per
 * measurement, and createChart then binds those entries to the chart, so the two calls must run in
 * that order. The database is also opened in onStart and closed in onStop. The window is put back
 * into sticky immersive full-screen whenever it gains focus.
 */
package com.zalbetia.travelerscampro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.zalbetia.data.Measure;
import com.zalbetia.databases.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class ActivityChartBar  extends AppCompatActivity {

    RelativeLayout layoutMain;
    private DatabaseManager mDatabaseManager;
    private ArrayList<BarEntry> entriesAngle;
    private List<Measure> measurementsAngle;
    private  BarChart mChart;

    private BarDataSet dataset;
    private BarData data;

    /**
     * Holds the x position of the next bar; getEntriesFromDatabase advances it once per
     * measurement and createChart sets it back to 0.
     */
    private int chartIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDatabaseManager = DatabaseManager.getDatabaseManager(this);
        mDatabaseManager.openDatabase();
        setContentView(R.layout.activity_chart_bar);
        layoutMain = (RelativeLayout) findViewById(R.id.layoutChartBar);
        getEntriesFromDatabase();
        createChart();
    }

    /**
     * Each measurement becomes one bar: x is its position in the list and y is getAnglePhoto cast
     * to float. For three measurements the bars sit at x 0, 1 and 2, and an empty list gives an
     * empty chart.
     */
    private  void getEntriesFromDatabase(){

        entriesAngle = new ArrayList<>();

        measurementsAngle = mDatabaseManager.getMeasureListAnglePhoto();

        for (Measure measure : measurementsAngle) {

            entriesAngle.add(
                    new BarEntry(
                            chartIndex,
                            (float) measure.getAnglePhoto()));

            chartIndex ++;
        }
    }

    private void createChart(){
        mChart = (BarChart) findViewById(R.id.chart_view);
        mChart.clear();
        // Reset after the entries are built, so a later call to getEntriesFromDatabase numbers the
        // bars from 0 again.
        chartIndex = 0;

        // dragging, scaling
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(true);

        // Bars grow up from the axis over 1000 ms when the chart first draws.
        mChart.animateY(1000);

        dataset = new BarDataSet(entriesAngle, "Angle");
        dataset.setColors(ColorTemplate.VORDIPLOM_COLORS);

        data = new BarData(dataset);

        mChart.setData(data);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart also runs right after onCreate, and this open pairs with the close in onStop
        // each time the screen becomes visible. Data is loaded only in onCreate, so returning to
        // this screen keeps the original bars.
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

        // Reapplying these flags, the same ones hideSystemUI sets, restores full-screen each time
        // the window regains focus.
        if (hasFocus) {
            decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        }
    }

}
