/*
 * MPAndroidChart is not served to this build, so this stand-in, written from the app's calls,
 * stands in for its BarEntry: one bar, at x with height y.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
