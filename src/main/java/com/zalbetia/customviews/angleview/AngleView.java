/*
 * Draws and measures the angle between two arms that share a vertex fixed in the constructor. A
 * touch down picks the arm whose free end is nearer, and each move puts that end under the finger
 * and recomputes angleMeasure. draw renders both arms, an arc between them and the value.
 * getDirection, getSweep and updateAngle all read the same vertex and end arrays, so angleMeasure
 * is current after every move.
 */
package com.zalbetia.customviews.angleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.zalbetia.travelerscampro.R;

/**
 * Measures an angle on screen with two arms from a vertex placed at the first touch. A finger
 * drags the free end of the nearer arm. Sizes are scaled by ratioX and ratioY.
 */
public class AngleView {

    /**
     * Unsigned angle in degrees, 0 to 180, refreshed by updateAngle in the constructor and on
     * every move.
     */
    public float angleMeasure;
    private float xVertex, yVertex;
    // Free ends of the two arms; the first arm starts pointing right, the second up.
    private float[] xEnd = new float[2], yEnd = new float[2];
    /**
     * Index into xEnd and yEnd of the arm being dragged; set on touch down, and 0 when both ends
     * are equally near.
     */
    private int armSelected = 0;
    private float ratioX, ratioY;
    private Paint paintAngle;
    private RectF arcBounds = new RectF();
    private String degreeSign;

    public AngleView(Context context, float ratioX, float ratioY, float x, float y, int colorText) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        this.degreeSign = context.getString(R.string.degre_sign);
        xVertex = x;
        yVertex = y;
        // Arms start 300 units long scaled by ratioX and at right angles, so the first
        // angleMeasure is 90.
        float length = 300 * ratioX;
        xEnd[0] = x + length;
        yEnd[0] = y;
        xEnd[1] = x;
        yEnd[1] = y - length;

        paintAngle = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintAngle.setColor(colorText);
        paintAngle.setStrokeWidth(4 * ratioX);
        paintAngle.setTextSize(50 * ratioY);
        updateAngle();
    }

    /**
     * Always returns true; touch down only selects an arm, so nothing moves until the first move
     * event.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The arm whose free end is nearer to the finger is the one dragged.
                armSelected = Math.hypot(x - xEnd[0], y - yEnd[0]) <= Math.hypot(x - xEnd[1], y - yEnd[1]) ? 0 : 1;
                break;
            case MotionEvent.ACTION_MOVE:
                xEnd[armSelected] = x;
                yEnd[armSelected] = y;
                updateAngle();
                break;
        }
        return true;
    }

    /**
     * Sweep from the first arm to the second, folded into -180..180; its size is the angle.
     */
    private float getSweep() {
        // Screen y grows downward, so the initial arms give directions 0 and -90, a sweep of -90
        // and an angle of 90; directions 170 and -170 give -340, folded to 20.
        float sweep = getDirection(1) - getDirection(0);
        if (sweep > 180) sweep -= 360;
        else if (sweep < -180) sweep += 360;
        return sweep;
    }

    private float getDirection(int arm) {
        // atan2 of the offsets from the vertex, in -180..180 and clockwise on screen, which is the
        // convention Canvas.drawArc uses; an end lying on the vertex gives 0.
        return (float) Math.toDegrees(Math.atan2(yEnd[arm] - yVertex, xEnd[arm] - xVertex));
    }

    private void updateAngle() {
        angleMeasure = Math.abs(getSweep());
    }

    public void draw(Canvas canvas) {
        paintAngle.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < 2; i++) {
            canvas.drawLine(xVertex, yVertex, xEnd[i], yEnd[i], paintAngle);
            canvas.drawCircle(xEnd[i], yEnd[i], 20 * ratioX, paintAngle);
        }
        float radius = 80 * ratioX;
        arcBounds.set(xVertex - radius, yVertex - radius, xVertex + radius, yVertex + radius);
        // Using the signed sweep makes the arc run the short way from the first arm to the second.
        canvas.drawArc(arcBounds, getDirection(0), getSweep(), false, paintAngle);

        paintAngle.setStyle(Paint.Style.FILL);
        canvas.drawCircle(xVertex, yVertex, 8 * ratioX, paintAngle);
        // Rounded to tenths, so 45.26 shows as 45.3.
        canvas.drawText(Math.round(angleMeasure * 10) / 10f + degreeSign,
                xVertex + radius, yVertex + radius + 50 * ratioY, paintAngle);
    }
}
