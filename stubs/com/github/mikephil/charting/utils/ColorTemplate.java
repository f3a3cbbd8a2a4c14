/*
 * MPAndroidChart is not served to this build, so this stand-in, written from the app's calls,
 * stands in for its colour templates: VORDIPLOM_COLORS, five pastel colours.
 */
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    /**
     * Values differ from the library's.
     */
    public static final int[] VORDIPLOM_COLORS = {0xFFFFB3BA, 0xFFFFDFBA, 0xFFFFFFBA, 0xFFBAFFC9, 0xFFBAE1FF};
}
