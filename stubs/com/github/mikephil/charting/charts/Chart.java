/*
 * MPAndroidChart is not served to this build, so this stand-in, written from the app's calls,
 * stands in for its chart base: a View that scales its data to the view (x over the entries' range
 * with half a step each side, y over their range and zero), draws a zero line and a legend of the
 * data sets' labels, animates the values up from zero (animateY), and when touch is enabled pans
 * with one finger (drag) and zooms with two (scale; both axes together with pinch zoom).
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class Chart<T extends ChartData<? extends IDataSet>> extends View {

    protected T data;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    /**
     * All four start false, so touch, drag and zoom are off until set; MPAndroidChart turns touch,
     * drag and scaling on by default.
     */
    private boolean touchEnabled, dragEnabled, scaleEnabled, pinchZoom;
    private float zoomX = 1, zoomY = 1, transX, transY, phaseY = 1, lastX, lastY;
    private float x0, x1, y0, y1, left, bottom, plotWidth, plotHeight;
    private final ScaleGestureDetector scaleDetector;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float fx = detector.getScaleFactor(), fy = fx;
                if (!pinchZoom && detector.getPreviousSpanX() > 0 && detector.getPreviousSpanY() > 0) {
                    fx = detector.getCurrentSpanX() / detector.getPreviousSpanX();
                    fy = detector.getCurrentSpanY() / detector.getPreviousSpanY();
                }
                // Zoom about the focus point, which stays where it is on screen.
                zoomX *= fx;
                zoomY *= fy;
                // Scale and pan are unbounded here, so the chart can shrink below full size or
                // slide off screen; the library keeps the scale at least 1 and the panning within
                // the content.
                transX = detector.getFocusX() - left - (detector.getFocusX() - left - transX) * fx;
                transY = detector.getFocusY() - bottom + (bottom + transY - detector.getFocusY()) * fy;
                invalidate();
                return true;
            }
        });
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) return false;
        if (scaleEnabled) scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (dragEnabled && action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            transX += event.getX() - lastX;
            transY += event.getY() - lastY;
            invalidate();
        }
        // Follow the pointer that stays down, so a drag after a pinch does not jump.
        int i = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(i);
        lastY = event.getY(i);
        return true;
    }

    protected float toX(float x) {
        return left + (x - x0) / (x1 - x0) * plotWidth * zoomX + transX;
    }

    protected float toY(float y) {
        return bottom - (y * phaseY - y0) / (y1 - y0) * plotHeight * zoomY + transY;
    }

    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn without data, where the library shows a no-data message; with data only
        // a zero line and a legend appear, not the library's axes, labels and grid.
        if (data == null || data.getXMin() > data.getXMax()) return;
        float pad = 16 * density, legendTop = getHeight() - 24 * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(12 * density);
        float x = pad;
        for (IDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor(0));
            canvas.drawRect(x, legendTop + 6 * density, x + 12 * density, legendTop + 18 * density, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(set.getLabel(), x + 16 * density, legendTop + 16 * density, paint);
            x += 24 * density + paint.measureText(set.getLabel());
        }
        x0 = data.getXMin() - 0.5f;
        x1 = data.getXMax() + 0.5f;
        y0 = Math.min(0, data.getYMin());
        y1 = Math.max(0, data.getYMax());
        if (y1 == y0) y1 = y0 + 1;
        left = pad;
        bottom = legendTop - pad;
        plotWidth = getWidth() - 2 * pad;
        plotHeight = bottom - pad;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), legendTop);
        paint.setStrokeWidth(density);
        paint.setColor(Color.GRAY);
        canvas.drawLine(toX(x0), toY(0), toX(x1), toY(0), paint);
        drawData(canvas);
        canvas.restore();
    }
}
