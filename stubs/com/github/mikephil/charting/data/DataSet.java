/*
 * MPAndroidChart is not served to this build, so this stand-in, written from the app's calls,
 * stands in for its DataSet: a labelled series of entries and the colours it is drawn in, used in
 * turn from entry to entry.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet {

    private final List<T> entries;
    private final String label;
    private int[] colors = {0xFF8CEAFF};

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    @Override
    public List<T> getEntries() {
        return entries;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        colors = new int[]{color};
    }

    public void setColors(int... colors) {
        // The array is kept as given, so later writes to it recolour the set; the library copies
        // the values.
        this.colors = colors;
    }

    @Override
    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
