/*
 * Draws a calibrated ruler and measures what the fingers mark. Touch events either record up to
 * two finger positions or, in mode 3, rescale the calibration factor, and each event triggers a
 * redraw. onDraw converts pixels to the chosen unit through getPixelsPerUnit. Theme, unit and
 * stored calibration come from the preferences passed to setSharedPrefrences, and a new
 * calibration lives only in memory until confirmCalibration writes it.
 */
package com.zalbetia.smartruler.rulerview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * On-screen ruler. A scale runs along the top edge from the display's horizontal dpi times the
 * calibration. Mode 0 measures the length between one finger and the scale's zero line or between
 * two fingers, mode 1 the rectangle between two fingers (one finger: from the top left corner),
 * mode 3 calibrates by dragging horizontally, which stretches the scale around its zero.
 */
public class RulerView extends View {

    /**
     * Key of the confirmed calibration factor, also read back when an unconfirmed change is
     * cancelled.
     */
    private static final String KEY_CALIBRATION = "key_ruler_calibration";

    /**
     * Any value other than 1 and 3 measures a length, just as 0 does.
     */
    public int mode = 0;
    private OnRulerTouchListener rulerTouchListener;
    private SharedPreferences mSharedPreferences;
    private String theme = "0";
    private String unit = "cm";
    private float calibration = 1;
    /**
     * Previous x seen in mode 3. While it is 0, no scaling happens, so nothing is divided by zero.
     */
    private float lastX;
    /**
     * Positions of at most two pointers from the last event that was not a lift. touchCount says
     * how many of them are valid.
     */
    private float[] touchX = new float[2], touchY = new float[2];
    private int touchCount = 0;
    private float xdpi, density;
    private Paint paintScale, paintMeasure;
    private RectF rectArea = new RectF();

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        xdpi = getResources().getDisplayMetrics().xdpi;
        density = getResources().getDisplayMetrics().density;
        paintScale = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintScale.setStrokeWidth(2);
        paintScale.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        paintMeasure = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintMeasure.setStyle(Paint.Style.STROKE);
        paintMeasure.setStrokeWidth(3 * density);
        paintMeasure.setColor(Color.rgb(229, 57, 53));
    }

    public void setRulerTouchListener(OnRulerTouchListener listener) {
        rulerTouchListener = listener;
    }

    /**
     * Must run before confirmCalibration or cancelCalibration, since both use the stored
     * preferences.
     */
    public void setSharedPrefrences(SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
        theme = sharedPreferences.getString("key_ruler_theme", "0");
        unit = sharedPreferences.getString("key_ruler_unit_measure", "cm");
        calibration = sharedPreferences.getFloat(KEY_CALIBRATION, 1);
        invalidate();
    }

    public void confirmCalibration() {
        mSharedPreferences.edit().putFloat(KEY_CALIBRATION, calibration).apply();
        invalidate();
    }

    public void cancelCalibration() {
        calibration = mSharedPreferences.getFloat(KEY_CALIBRATION, 1);
        invalidate();
    }

    /**
     * Only the in-memory factor is reset, so confirmCalibration is still needed to store it.
     */
    public void resetCalibration() {
        calibration = 1;
        invalidate();
    }

    private float getPixelsPerUnit() {
        // Pixels per inch are scaled by the calibration and divided by 2.54 for any unit other
        // than "inch". With xdpi 320 and calibration 1 that gives 320 per inch, or about 126 per
        // centimetre.
        return xdpi * calibration / ("inch".equals(unit) ? 1 : 2.54f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rulerTouchListener != null) rulerTouchListener.onRulerTouched();
        int action = event.getActionMasked();
        if (mode == 3) {
            // The scale point under the finger follows it.
            float x = event.getX();
            // Each move multiplies the factor by the ratio of the new x to the old x. A drag from
            // 200 to 220 multiplies it by 1.1. Requiring both values above 0 avoids dividing by
            // zero and a factor of 0.
            if (action == MotionEvent.ACTION_MOVE && lastX > 0 && x > 0) calibration *= x / lastX;
            lastX = x;
        } else if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_POINTER_UP) {
            // After the fingers lift, the last positions stay measured.
            touchCount = Math.min(event.getPointerCount(), 2);
            for (int i = 0; i < touchCount; i++) {
                touchX[i] = event.getX(i);
                touchY[i] = event.getY(i);
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean isDark = !"0".equals(theme);
        canvas.drawColor(isDark ? Color.rgb(33, 33, 33) : Color.rgb(255, 249, 196));
        paintScale.setColor(isDark ? Color.WHITE : Color.BLACK);

        float pixelsPerUnit = getPixelsPerUnit();
        int steps = "inch".equals(unit) ? 8 : 10;
        for (int i = 0; i * pixelsPerUnit / steps <= getWidth(); i++) {
            float x = i * pixelsPerUnit / steps;
            // Whole units get 30 dp ticks and half units get 20 dp ticks (every 5th tick for cm,
            // every 4th for inch). All other ticks are 12 dp.
            float tick = (i % steps == 0 ? 30 : i % (steps / 2) == 0 ? 20 : 12) * density;
            canvas.drawLine(x, 0, x, tick, paintScale);
            if (i % steps == 0)
                canvas.drawText(String.valueOf(i / steps), x + 2 * density, tick + paintScale.getTextSize(), paintScale);
        }

        float xText = 20 * density, yText = getHeight() / 2f;
        if (mode == 3) {
            canvas.drawText(String.format(Locale.US, "Calibration x%.3f", calibration), xText, yText, paintScale);
        } else if (touchCount > 0) {
            float x1 = touchX[0], y1 = touchY[0];
            // With one finger the other end is the scale's zero: its line for a length, its corner
            // for an area.
            float x0 = touchCount == 2 ? touchX[1] : 0;
            // In a length mode with one finger, y0 equals y1, so the line runs level from the left
            // edge and the length is x1 / pixelsPerUnit.
            float y0 = touchCount == 2 ? touchY[1] : (mode == 1 ? 0 : y1);
            if (mode == 1) {
                rectArea.set(x0, y0, x1, y1);
                // Sorting orders the corners so width and height are never negative, whichever
                // finger is where.
                rectArea.sort();
                canvas.drawRect(rectArea, paintMeasure);
                // Fingers at (100, 50) and (352, 302) with 126 pixels per centimetre give W 2.00
                // cm, H 2.00 cm and A 4.00 cm².
                float width = rectArea.width() / pixelsPerUnit, height = rectArea.height() / pixelsPerUnit;
                canvas.drawText(String.format(Locale.US, "W %.2f %s, H %.2f %s, A %.2f %s\u00B2",
                        width, unit, height, unit, width * height, unit), xText, yText, paintScale);
            } else {
                canvas.drawLine(x0, y0, x1, y1, paintMeasure);
                canvas.drawText(String.format(Locale.US, "%.2f %s",
                        Math.hypot(x1 - x0, y1 - y0) / pixelsPerUnit, unit), xText, yText, paintScale);
            }
        }
    }
}
