/*
 * MPAndroidChart is not served to this build, so this stand-in, written from the app's calls,
 * stands in for its Entry: one point of a series.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float x, y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
