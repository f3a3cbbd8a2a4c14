/*
 * MPAndroidChart is not served to this build, so this stand-in, written from the app's calls,
 * stands in for its data set interface: what a chart reads to draw a series.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IDataSet {
    List<? extends Entry> getEntries();

    String getLabel();

    int getColor(int index);
}
