/*
 * Holds a focus ring and a metering square and paints them on each draw call. The show and clear
 * methods only change the ring colour, and setMetering and stopMetering only toggle the square, so
 * the next draw shows the latest call. The ring is drawn at the point last given to setFocus or
 * setLayout.
 */
package com.zalbetia.photography.autofocusmanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws the focus ring, coloured by the focus state, and the touch-metering square.
 */
public class PieRenderer implements FocusIndicator {

    /**
     * Sizes come from dp: 40 and 60 times the screen density, so 80 and 120 pixels at a density of
     * 2.
     */
    public int mRadius;
    private int meteringSize;
    private int focusX, focusY;
    private float meteringX, meteringY;
    // Colour of the ring; transparent draws nothing.
    private volatile int ringColor = Color.TRANSPARENT;
    /**
     * Volatile, like ringColor, so a change made on one thread is seen by draw on another.
     */
    private volatile boolean isMetering = false;
    private Paint paint;

    public PieRenderer(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = (int) (40 * density);
        meteringSize = (int) (60 * density);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
    }

    public void setLayout(int width, int height) {
        // Centres the ring in a view of the given size.
        setFocus(width / 2, height / 2);
    }

    public void setFocus(int x, int y) {
        focusX = x;
        focusY = y;
    }

    @Override
    public void showStart() {
        ringColor = Color.WHITE;
    }

    public void showStartContinuousFocus() {
        showStart();
    }

    /**
     * The timeout flag is ignored, here and in showFail; only success or failure picks the colour.
     */
    @Override
    public void showSuccess(boolean timeout) {
        ringColor = Color.GREEN;
    }

    @Override
    public void showFail(boolean timeout) {
        ringColor = Color.RED;
    }

    @Override
    public void clear() {
        ringColor = Color.TRANSPARENT;
    }

    public void setMetering(float x, float y) {
        meteringX = x;
        meteringY = y;
        isMetering = true;
    }

    public void stopMetering() {
        isMetering = false;
    }

    public int getSize() {
        return meteringSize;
    }

    public void draw(Canvas canvas) {
        if (ringColor != Color.TRANSPARENT) {
            paint.setColor(ringColor);
            canvas.drawCircle(focusX, focusY, mRadius, paint);
        }
        if (isMetering) {
            paint.setColor(Color.YELLOW);
            // meteringSize is added on each side, so the square is twice getSize wide, 120 dp by
            // default.
            canvas.drawRect(meteringX - meteringSize, meteringY - meteringSize,
                    meteringX + meteringSize, meteringY + meteringSize, paint);
        }
    }
}
