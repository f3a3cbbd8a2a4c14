/*
 * MPAndroidChart is not served to this build, so this stand-in, written from the app's calls,
 * stands in for its BarData: the bar series of a BarChart.
 */
package com.github.mikephil.charting.data;

import java.util.Arrays;

public class BarData extends ChartData<BarDataSet> {

    public BarData(BarDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }
}
