/*
 * MPAndroidChart is not served to this build, so this stand-in, written from the app's calls,
 * stands in for its BarDataSet: a series drawn as bars.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}
