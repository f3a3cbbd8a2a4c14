/*
 * MPAndroidChart is not served to this build, so this stand-in, written from the app's calls,
 * stands in for its BarChart: each entry is a bar from zero to its value, 0.8 of a step wide, in
 * the data set's colours taken in turn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * MPAndroidChart's default bar width is 0.85 of a step, a little wider than these bars.
 */
public class BarChart extends Chart<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (BarDataSet set : data.getDataSets()) {
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                paint.setColor(set.getColor(i));
                canvas.drawRect(toX(e.getX() - 0.4f), toY(Math.max(e.getY(), 0)), toX(e.getX() + 0.4f), toY(Math.min(e.getY(), 0)), paint);
            }
        }
    }
}
