/*
 * Draws a horizontal compass tape with a heading marker onto a Canvas supplied by the caller; it
 * is a plain helper, not an Android View. The constructor scales a 400 by 50 base strip and the
 * text size by ratioX and ratioY. It centers the strip horizontally, with its top edge 150 *
 * ratioY above the canvas bottom. Each drawCompass call paints a translucent background, then tick
 * marks every 15 degrees across the 180 degrees centered on heading, then cardinal letters and a
 * red triangle at the center. One Paint is reused throughout, and each step overwrites its
 * settings.
 */
package com.zalbetia.customviews.compass;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class CompassView {

    private float mTextSize = 24.0f;
    private int mTextColor;
    private int mBackgroundColor;
    private int mLineColor;
    private int mMarkerColor;
    private float mRangeDegrees = 180;

    private Path pathMarker;

    private float canvasWidth, canvasHeight, ratioX, ratioY;
    private float xCompass = 0, yCompass = 0;
    private float centerX, centerY;
    private float width, height;
    private Paint paintCompass;


    public CompassView(float canvasWidth, float canvasHeight, float ratioX, float ratioY) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.ratioX = ratioX;
        this.ratioY = ratioY;

        this.mTextSize *= this.ratioY;
        this.width = 400.0f * ratioX;
        this.height = 50.0f * ratioY;
        this.centerX = canvasWidth / 2;
        this.centerY = canvasHeight / 2;
        this.yCompass = canvasHeight - (150.0f * ratioY);
        this.mTextColor = Color.WHITE;
        this.mBackgroundColor = Color.argb(80, 0, 0, 0);
        this.mLineColor = Color.WHITE;
        this.mMarkerColor = Color.RED;

        this.paintCompass = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paintCompass.setStrokeWidth(8);
        this.paintCompass.setColor(this.mLineColor);

        pathMarker = new Path();
    }

    public void drawCompass(Canvas canvas, float heading) {
        int start, end;

        // Ticks hang down from the strip bottom: 15-degree ticks reach up to 10/12 of the height,
        // 45-degree ones to 8/12 and 90-degree ones to 6/12, while letters sit at 5/12.
        float unitHeight = this.height / 12.0f;
        // With the default 180-degree range, pixDeg is 400 * ratioX / 180, about 2.22 pixels per
        // degree at ratio 1.
        float pixDeg = this.width / this.mRangeDegrees;


        // Heading 10 gives start -80 and end 100, so ticks -75 through 90 are drawn, with N at 0
        // and E at 90.
        start = Math.round(heading - (this.mRangeDegrees / 2));
        end = Math.round(heading + (this.mRangeDegrees / 2));

        //Background
        this.paintCompass.setStrokeWidth(1.0f);
        this.paintCompass.setStyle(Paint.Style.FILL);
        this.paintCompass.setColor(mBackgroundColor);
        canvas.drawRect(
                centerX - (this.width / 2) - (5.0f * ratioX),
                yCompass - (10.0f * ratioY),
                centerX + (this.width / 2) + (5.0f * ratioX),
                yCompass + height + (10.0f * ratioY),
                this.paintCompass);

        this.paintCompass.setColor(this.mLineColor);

        // Tick angles run from -180 to 525 so the window still finds ticks when it crosses 0 or
        // 360. Headings from -90 to 435 keep the whole window inside that span.
        for (int i = -180; i < 540; i += 15) {

            // The offset of angle i from start is multiplied by pixDeg; at heading 10 and ratio 1,
            // angle 0 lands 80 * 2.22 ≈ 178 pixels from the left edge, 22 left of center.
            this.xCompass = (centerX - (width / 2)) + (i - start) * pixDeg;

            if (i < start || i > end) continue;

            this.paintCompass.setStrokeWidth(3.0f);
            canvas.drawLine(this.xCompass, yCompass + height, this.xCompass, yCompass + (10.0f * unitHeight), this.paintCompass);

            if (i % 45 == 0) {
                this.paintCompass.setStrokeWidth(6.0f);
                canvas.drawLine(this.xCompass, yCompass + height, this.xCompass, yCompass + (8.0f * unitHeight), this.paintCompass);
            }

            if (i % 90 == 0) {
                this.paintCompass.setStrokeWidth(8.0f);
                canvas.drawLine(this.xCompass, yCompass + height, this.xCompass, yCompass + (6.0f * unitHeight), this.paintCompass);

                // Every multiple of 90 in the loop's range has a letter, with each direction
                // listed under both of its angles.
                String coord = "";
                switch (i) {
                    case -180:
                    case 180:
                        coord = "S";
                        break;
                    case -90:
                    case 270:
                        coord = "W";
                        break;
                    case 0:
                    case 360:
                        coord = "N";
                        break;
                    case 90:
                    case 450:
                        coord = "E";
                        break;

                    default:
                        break;
                }
                this.paintCompass.setTextAlign(Paint.Align.CENTER);
                this.paintCompass.setColor(this.mTextColor);
                this.paintCompass.setTextSize(mTextSize);
                canvas.drawText(coord, this.xCompass, yCompass + (5.0f * unitHeight), this.paintCompass);

            }

        }
        //Draw Pointer
        this.paintCompass.setStyle(Paint.Style.FILL);
        this.paintCompass.setColor(this.mMarkerColor);
        this.pathMarker.reset();
        // The triangle's apex touches the strip top at centerX, which is where the current heading
        // falls on the tape.
        this.pathMarker.moveTo(centerX, yCompass);
        this.pathMarker.lineTo(centerX + 20, yCompass - (3.0f * unitHeight));
        this.pathMarker.lineTo(centerX - 20, yCompass - (3.0f * unitHeight));
        this.pathMarker.close();
        canvas.drawPath(this.pathMarker, this.paintCompass);

    }


}
