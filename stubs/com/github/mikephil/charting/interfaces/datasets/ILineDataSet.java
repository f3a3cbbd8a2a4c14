/*
 * MPAndroidChart is not served to this build, so this stand-in, written from the app's calls,
 * stands in for its line data set interface: what a LineChart reads to draw a series.
 */
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet extends IDataSet {
    float getLineWidth();

    float getCircleRadius();

    int getCircleColor();
}
