/*
 * MPAndroidChart is not served to this build, so this stand-in, written from the app's calls,
 * stands in for its LineChart: each data set is a line through its points in its colour, with a
 * circle at each point.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends Chart<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (Entry e : set.getEntries()) {
                if (path.isEmpty()) path.moveTo(toX(e.getX()), toY(e.getY()));
                else path.lineTo(toX(e.getX()), toY(e.getY()));
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor(0));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            // Circles are drawn solid, while the library by default draws them with a hole in the
            // centre.
            paint.setColor(set.getCircleColor());
            for (Entry e : set.getEntries()) canvas.drawCircle(toX(e.getX()), toY(e.getY()), set.getCircleRadius() * density, paint);
        }
    }
}
