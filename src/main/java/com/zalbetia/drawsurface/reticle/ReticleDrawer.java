/*
 * Draws a camera-view overlay onto an Android Canvas: a choice of reticles, a colour-picker panel,
 * pitch/roll leveling shapes, and sensor, date and location text. The constructor fixes the screen
 * geometry, scale ratios and text anchor points, and the draw methods read them on every frame.
 * The draw methods share a few Paint objects and change their colour, style, width or text size as
 * they go. Each public draw method therefore sets what it needs first, except the drawReticleN
 * methods, which rely on drawReticle having prepared paintRecticle.
 */
package com.zalbetia.drawsurface.reticle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.zalbetia.customviews.colordetector.ColorItem;
import com.zalbetia.location.LocationActivity;

import java.util.Date;

public class ReticleDrawer {
    // Scale the measurements to phone screensize.
    private float ratioX;
    private float ratioY;
    /**
     * Scale factor for text sizes; the constructor leaves it equal to ratioY.
     */
    private float ratioText;
    /**
     * Full canvas size, worked out as twice the center coordinates passed to the constructor.
     */
    private float canvasHeight;
    private float canvasWidth;

    private float centerX;
    private float centerY;

    private String degreeSign;

    /**
     * Shared by every reticle and the colour panel; each user resets colour, style and stroke
     * width as needed.
     */
    private Paint paintRecticle;
    private Paint paintLeveling;
    /**
     * Text size is changed by every text method, so each one sets its own size before drawing.
     */
    private Paint paintText;
    /**
     * Dark translucent fill behind the colour panel; drawColorDetector lowers its alpha to 80 and
     * leaves it there.
     */
    private Paint paintTransparent;

    private int colorText; //Default white text
    private int colorReticle; // Default white Reticle
    private float thincknessReticle; // Default thickness of the reticle lines

    // Leveling line, circle, and square sizes
    private float levelingHalfWidth;
    private float levelingHalfHeight;

    /**
     * Text anchor points, filled in once by setTextPositions from the canvas size and ratios.
     */
    private float xPitch, yPitch;
    private float xRoll, yRoll;
    private float xAzimuth, yAzimuth;
    private float xBearing, yBearing;
    private float xAddress, yAddress;
    private float xLocation, yLocation;
    private float xDate, yDate;

    private boolean isSet;

    /**
     * width and height are stored as the center point, so the caller passes half the screen size.
     * For example, 540 and 1170 give a 1080x2340 canvas. reticleSize must be non-null, because it
     * is switched on as a String.
     */
    public ReticleDrawer(float width, float height, float ratioX, float ratioY, int textColor,
                         int reticleColor, String degreeSign, String reticleSize) {

        levelingHalfWidth = 75;
        colorText = Color.parseColor("#FFFFFF");
        colorReticle = Color.parseColor("#FFFFFF");
        thincknessReticle = 2;
        isSet = false;

        this.colorReticle = reticleColor;
        this.colorText = textColor;
        this.degreeSign = degreeSign;

        centerX = width;
        centerY = height;
        canvasWidth = centerX * 2;
        canvasHeight = centerY * 2;

        this.ratioX = ratioX;
        this.ratioY = ratioY;
        ratioText = (float) (Math.sqrt((ratioX * ratioX) + (ratioY * ratioY)));
        ratioText = ratioY;

        levelingHalfWidth = 50 * ratioX;
        levelingHalfHeight = 50 * ratioY;

        paintRecticle = new Paint();
        paintRecticle.setStyle(Paint.Style.FILL);
        paintRecticle.setColor(reticleColor);

        // Any size string outside these five keeps the 2-pixel default stroke. As an example,
        // "normal" with ratioX 1.5 gives 7.5 pixels.
        switch (reticleSize) {

            case "very thin": thincknessReticle = 1.2f * ratioX;
                break;
            case "thin": thincknessReticle = 3.4f * ratioX;
                break;
            case "normal": thincknessReticle = 5f * ratioX;
                break;
            case "thick": thincknessReticle = 7f * ratioX;
                break;
            case "thicker": thincknessReticle = 10f * ratioX;
                break;

            default:
        }
        paintRecticle.setStrokeWidth(thincknessReticle);

        paintLeveling = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLeveling.setStyle(Paint.Style.STROKE);
        paintLeveling.setColor(reticleColor);
        paintLeveling.setStrokeWidth(6 * ratioX);
        paintLeveling.setColor(Color.GREEN);

        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(textColor);
        paintText.setTextSize(50 * ratioText);
        paintText.setStrokeWidth(2);
        paintText.setTextAlign(Paint.Align.LEFT);
        paintText.setTypeface(Typeface.create(Typeface.DEFAULT,
                Typeface.BOLD));

        paintTransparent = new Paint();
        paintTransparent.setStyle(Paint.Style.FILL);
        paintTransparent.setStrokeWidth(3);
        paintTransparent.setAntiAlias(false);
        paintTransparent.setColor(Color.BLACK);
        paintTransparent.setAlpha(145);

        // Must run after the ratios are set, since every anchor is scaled by them.
        setTextPositions(canvasWidth, canvasHeight);

        // The draw methods that check isSet skip their work until this point is reached.
        isSet = true;
    }


    /**
     * Worked example with a 1080x2340 canvas and both ratios at 1: Pitch goes at (212, 1280), Roll
     * at (780, 1280), Azimuth at (255, 2200) and Bearing at (785, 2200). Date goes at (30, 40),
     * location at (470, 40) and address at (30, 70).
     */
    private void setTextPositions(float canvasWidth, float canvasHeight) {
        xPitch = 212 * ratioX;
        yPitch = canvasHeight / 2 + 110 * ratioY;

        xRoll = canvasWidth - 300 * ratioX;
        yRoll = yPitch;

        xAzimuth = canvasWidth / 4 - 15 * ratioX;
        yAzimuth = canvasHeight - 140 * ratioY;

        xBearing = canvasWidth / 2 + 245 * ratioX;
        yBearing = yAzimuth;

        xDate = 30 * ratioX;
        yDate = 40 * ratioY;

        xLocation = canvasWidth / 2 - 70 * ratioX;
        yLocation = yDate;

        xAddress = xDate;
        yAddress = yDate + 30 * ratioY;
    }


    /**
     * Draws a full-width band from 130 to 250 (scaled by ratioY), a colour swatch, four lines of
     * colour text, and then the circle-and-bracket reticle with radius as its circle size. The
     * band and swatch are laid out relative to xAddress.
     */
    public void drawColorDetector(Canvas canvas, ColorItem colorItem, float radius) {
        paintRecticle.setStrokeWidth(2);
        paintRecticle.setStyle(Paint.Style.STROKE);
        paintRecticle.setColor(Color.WHITE);
        // The white outline is drawn first and the translucent fill on top, at the same rectangle.
        canvas.drawRect(0, 130 * ratioY, canvasWidth, 250 * ratioY, paintRecticle);
        paintTransparent.setAlpha(80);
        canvas.drawRect(0, 130 * ratioY, canvasWidth, 250 * ratioY, paintTransparent);

        // Color swatch
        paintRecticle.setStyle(Paint.Style.STROKE);
        paintRecticle.setColor(Color.WHITE);
        // The swatch is drawn twice: a white stroked frame, then a fill in the sampled RGB colour
        // over the same rectangle.
        canvas.drawRect(this.xAddress + 300 * ratioX, 140 * ratioY,
                this.xAddress + 400 * ratioX, 240 * ratioY, paintRecticle);
        paintRecticle.setStyle(Paint.Style.FILL);
        paintRecticle.setColor(Color.rgb(colorItem.getRed(), colorItem.getGreen(), colorItem.getBlue()));
        canvas.drawRect(this.xAddress + 300 * ratioX, 140 * ratioY,
                this.xAddress + 400 * ratioX, 240 * ratioY, paintRecticle);

        // The text sits in two columns, at 440 and 770 past xAddress, and two rows at 180 and 230,
        // using whatever text size paintText last had.
        canvas.drawText("RGB: " + colorItem.getColorNameRGB(),
                this.xAddress + 440 * ratioX, 180 * ratioY, paintText);
        canvas.drawText(colorItem.getColorNameString(),
                this.xAddress + 770 * ratioX, 180 * ratioY, paintText);
        canvas.drawText("HEX: " + colorItem.getColorNameHex(),
                this.xAddress + 440 * ratioX, 230 * ratioY, paintText);
        canvas.drawText("HSV: " + colorItem.getColorNameHSV(),
                this.xAddress + 770 * ratioX, 230 * ratioY, paintText);

        // This call restores paintRecticle's colour, style and stroke width, which were changed
        // above.
        drawColorReticle(canvas, Color.YELLOW, radius);
    }


    /**
     * The circle is drawn in the configured reticle colour, and the four corner brackets in the
     * given colour. Each bracket has a vertical leg and a horizontal leg. With ratios of 1, the
     * lower-left bracket runs from (cx-100, cy+25) down to (cx-100, cy+100) and then across to
     * (cx-25, cy+100).
     */
    public void drawColorReticle(Canvas canvas, int color, float halfSize) {
        paintRecticle.setColor(colorReticle);
        paintRecticle.setStyle(Paint.Style.STROKE);
        paintRecticle.setStrokeWidth(thincknessReticle);
        canvas.drawCircle(centerX, centerY, halfSize, paintRecticle);
        // Bracket shaped reticle
        paintRecticle.setColor(color);

        float offset = 100 * ratioX;
        float inset = 100 * ratioY;
        // The four brackets differ only in the signs applied to offset and inset.
        canvas.drawLine(centerX - offset, centerY + inset / 4,
                centerX - offset, centerY + inset, paintRecticle);
        canvas.drawLine(centerX - offset, centerY + inset,
                centerX - offset / 4, centerY + inset, paintRecticle);

        canvas.drawLine(centerX - offset, centerY - inset / 4,
                centerX - offset, centerY - inset, paintRecticle);
        canvas.drawLine(centerX - offset, centerY - inset,
                centerX - offset / 4, centerY - inset, paintRecticle);

        canvas.drawLine(centerX + offset, centerY + inset / 4,
                centerX + offset, centerY + inset, paintRecticle);
        canvas.drawLine(centerX + offset, centerY + inset,
                centerX + offset / 4, centerY + inset, paintRecticle);

        canvas.drawLine(centerX + offset, centerY - inset / 4,
                centerX + offset, centerY - inset, paintRecticle);
        canvas.drawLine(centerX + offset, centerY - inset,
                centerX + offset / 4, centerY - inset, paintRecticle);
    }


    // DRAW COMPASS AND CLINOMETER TEXT
    public void drawDirectionAndElevationText(Canvas canvas, float azimuth, String bearing,
                                              float pitch, float roll) {
        // Logs and draws nothing if construction has not finished or the text paint is missing.
        if (!isSet || paintText == null) {
            System.out.println("RETICLE CRASH isSet " + isSet + ", paintText " + paintText);
            return;
        }
        // Labels use the smaller size and values the larger one; each value goes 40*ratioY below
        // its label.
        paintText.setTextSize(20 * ratioText);
        canvas.drawText("Azimuth", xAzimuth + 8 * ratioText, yAzimuth, paintText);
        canvas.drawText("Bearing", xBearing, yBearing, paintText);
        paintText.setTextSize(30 * ratioText);
        canvas.drawText(azimuth + degreeSign, xAzimuth,
                yAzimuth + 40 * ratioY, paintText);
        // Concatenating with "" makes a null bearing print as "null" instead of throwing an
        // exception.
        canvas.drawText("" + bearing, xBearing,
                yBearing + 40 * ratioY, paintText);

        paintText.setTextSize(25 * ratioText);
        canvas.drawText("Pitch", xPitch, yPitch, paintText);
        // The Roll label is shifted 20 raw pixels to the right, without scaling.
        canvas.drawText("Roll", xRoll + 20, yRoll, paintText);
        paintText.setTextSize(35 * ratioText);
        canvas.drawText(pitch + degreeSign, xPitch,
                yPitch + 40 * ratioY, paintText);
        canvas.drawText(roll + degreeSign, xRoll, yRoll + 40 * ratioY,
                paintText);
    }


    /**
     * The note goes 80*ratioY below the date line, which puts it below the address line at yDate +
     * 30*ratioY. It uses text size 30.
     */
    public void drawNote(Canvas canvas, String stringAddedNote) {
        paintText.setTextSize(30 * ratioText);
        canvas.drawText(stringAddedNote, xDate, yDate + 80 * ratioY, paintText);
    }


    /**
     * Reads the location values from static fields on LocationActivity, so it shows whatever they
     * held when the frame was drawn.
     */
    public void drawLocationText(Canvas canvas, Date date, boolean isLatLonInDegrees) {
        if (!isSet || paintText == null) {
            System.out.println("RETICLE CRASH isSet " + isSet + ", paintText " + paintText);
            return;
        }
        paintText.setTextSize(25 * ratioText);
        canvas.drawText("" + date, xDate, yDate, paintText);

        // When the flag is true, the preformatted locationString is shown. Otherwise latitude and
        // longitude are printed with the degree sign.
        if (isLatLonInDegrees) {
            canvas.drawText("" + LocationActivity.locationString, xLocation, yLocation,
                    paintText);
        }
        else {
            canvas.drawText("Lat " + LocationActivity.latitude + degreeSign + ", Lon "
                    + LocationActivity.longitude + degreeSign, xLocation, yLocation, paintText);
        }

        canvas.drawText("" + LocationActivity.addressInfo, xAddress, yAddress, paintText);
        // The altitude is placed at the address text's measured width plus 50*ratioX, so its x
        // depends on how long the address string is.
        float startAltx = paintText.measureText("" + LocationActivity.addressInfo);
        canvas.drawText("Alt " + LocationActivity.altitude + "m", startAltx + 50 * ratioX,
                yAddress, paintText);
    }


    /**
     * First draws a fixed horizontal reference line in green. It then draws a second line that is
     * moved and coloured by pitch and roll.
     */
    public void drawLevelingLine(Canvas canvas, float pitch, float roll) {
        paintLeveling.setStyle(Paint.Style.STROKE);
        paintLeveling.setColor(Color.GREEN);
        canvas.drawLine(centerX - levelingHalfWidth, centerY,
                levelingHalfWidth + centerX, centerY, paintLeveling);

        // Green when |pitch| < 2 and |roll| < 0.9, yellow when |roll| <= 2 and |pitch| < 5, red
        // otherwise. Example: pitch 3 and roll 1 miss green because pitch is not below 2, and give
        // yellow.
        if (Math.abs(pitch) < 2 && Math.abs(roll) < 0.9f) {
            paintLeveling.setColor(Color.GREEN);
        }
        else if (Math.abs(roll) <= 2 && Math.abs(pitch) < 5) {
            paintLeveling.setColor(Color.YELLOW);
        }
        else {
            paintLeveling.setColor(Color.RED);
        }

        canvas.save();
        canvas.rotate(pitch, centerX, centerY - roll * 5);

        canvas.drawLine(centerX - levelingHalfWidth, centerY + 10 * roll,
                levelingHalfWidth + centerX, centerY + 10 * roll, paintLeveling);
        // The restore undoes the rotation, so later drawing on this canvas is not tilted.
        canvas.restore();
    }


    /**
     * The same reference-then-tilted drawing as drawLevelingLine, but with a rectangle of half
     * size levelingHalfWidth by levelingHalfHeight.
     */
    public void drawLevelingSquare(Canvas canvas, float pitch, float roll) {
        paintLeveling.setStyle(Paint.Style.STROKE);
        paintLeveling.setColor(Color.GREEN);
        canvas.drawRect(centerX - levelingHalfWidth, centerY - levelingHalfHeight,
                levelingHalfWidth + centerX,
                levelingHalfHeight + centerY, paintLeveling);

        if (Math.abs(pitch) < 2 && Math.abs(roll) < 0.9f) {
            paintLeveling.setColor(Color.GREEN);
        }
        else if (Math.abs(roll) <= 2 && Math.abs(pitch) < 5) {
            paintLeveling.setColor(Color.YELLOW);
        }
        else {
            paintLeveling.setColor(Color.RED);
        }

        canvas.save();
        canvas.rotate(pitch, centerX, centerY - roll * 5);

        canvas.drawRect(centerX - levelingHalfWidth,
                centerY - levelingHalfHeight + 10 * roll, levelingHalfWidth + centerX,
                centerY + levelingHalfHeight + 10 * roll, paintLeveling);
        canvas.restore();
    }


    /**
     * The circle version uses levelingHalfWidth as its radius for both the reference circle and
     * the moving circle.
     */
    public void drawLevelingCircle(Canvas canvas, float pitch, float roll) {
        paintLeveling.setStyle(Paint.Style.STROKE);
        paintLeveling.setColor(Color.GREEN);
        canvas.drawCircle(centerX, centerY,
                levelingHalfWidth, paintLeveling);

        if (Math.abs(pitch) < 2 && Math.abs(roll) < 0.9f) {
            paintLeveling.setColor(Color.GREEN);
        }
        else if (Math.abs(roll) <= 2 && Math.abs(pitch) < 5) {
            paintLeveling.setColor(Color.YELLOW);
        }
        else {
            paintLeveling.setColor(Color.RED);
        }

        canvas.save();
        // Same pivot as the line and square versions.
        canvas.rotate(pitch, centerX, centerY - roll * 5);
        canvas.drawCircle(centerX, centerY + roll * 10,
                levelingHalfWidth, paintLeveling);
        canvas.restore();
    }



    /**
     * Resets paintRecticle to the reticle colour, FILL style and configured thickness, which
     * colour-detector drawing may have changed. It then dispatches on the style string. Any value
     * other than "2" to "8" falls back to style 1.
     */
    public void drawReticle(Canvas myCanvas, String reticleStyle) {
        if (!isSet || paintText == null) {
            System.out.println("RETICLE CRASH drawReticle() isSet " + isSet + ", paintText " + paintText);
            return;
        }
        paintRecticle.setColor(colorReticle);
        paintRecticle.setStyle(Paint.Style.FILL);
        paintRecticle.setStrokeWidth(thincknessReticle);

        switch (reticleStyle) {

            case "2": drawReticle2(myCanvas);
                break;

            case "3": drawReticle3(myCanvas);
                break;

            case "4": drawReticle4(myCanvas);
                break;

            case "5": drawReticle5(myCanvas);
                break;

            case "6": drawReticle6(myCanvas);
                break;

            case "7": drawReticle7(myCanvas);
                break;

            case "8": drawReticle8(myCanvas);
                break;

            default:  drawReticle1(myCanvas);
                break;
        }
    }

    // Simple Spotting scope reticle
    public void drawReticle1(Canvas canvas) {
        // Full-length cross hairs with a gap at the center: the horizontal gap reaches
        // levelingHalfWidth + 5*ratioX on each side, and the vertical gap reaches
        // levelingHalfHeight. With ratios of 1, that is 55 and 50 pixels.
        canvas.drawLine(0, centerY, centerX - (5 * ratioX + levelingHalfWidth), centerY,
                paintRecticle);
        canvas.drawLine(centerX + (5 * ratioX + levelingHalfWidth), centerY,
                centerX * 2, centerY, paintRecticle);

        canvas.drawLine(centerX, centerY - levelingHalfHeight,
                centerX, 0, paintRecticle);
        canvas.drawLine(centerX, levelingHalfHeight + centerY,
                centerX, centerY * 2, paintRecticle);
    }


    // Short cross hairs
    public void drawReticle2(Canvas canvas) {
        canvas.drawLine(centerX - 100 * ratioX, centerY,
                centerX + 100 * ratioX, centerY, paintRecticle);
        canvas.drawLine(centerX, centerY - 100 * ratioY,
                centerX, centerY + 100 * ratioY, paintRecticle);
    }


    // Full-screen cross hairs
    public void drawReticle3(Canvas canvas) {
        // centerX*2 and 2*centerY are the canvas edges, so both lines span the whole screen.
        canvas.drawLine(0, this.centerY, centerX * 2,
                this.centerY, paintRecticle);
        canvas.drawLine(this.centerX, 0, this.centerX,
                2 * centerY, paintRecticle);
    }


    // Simple cross hairs
    public void drawReticle4(Canvas canvas) {
        // A full-width horizontal line crossed by a short vertical line that reaches 100*ratioY
        // above and below the center.
        canvas.drawLine(0, this.centerY, 2 * this.centerX,
                this.centerY, paintRecticle);
        canvas.drawLine(this.centerX, this.centerY - 100 * ratioY,
                this.centerX, this.centerY + 100 * ratioY, paintRecticle);
    }

    // Simple hash-line cross hairs
    public void drawReticle5(Canvas canvas) {
        // Four segments from 100 to 250 scaled units out from the center, leaving the middle open.
        canvas.drawLine(this.centerX - 250 * ratioX, this.centerY,
                this.centerX - 100 * ratioX, this.centerY, paintRecticle);
        canvas.drawLine(this.centerX + 250 * ratioX, this.centerY,
                this.centerX + 100 * ratioX, this.centerY, paintRecticle);

        canvas.drawLine(this.centerX, this.centerY - 250 * ratioY,
                this.centerX, this.centerY - 100 * ratioY, paintRecticle);
        canvas.drawLine(this.centerX, this.centerY + 250 * ratioY,
                this.centerX, this.centerY + 100 * ratioY, paintRecticle);
    }


    // Simple hash-line cross hairs with dot
    public void drawReticle6(Canvas myCanvas) {
        // Reuses style 5 and then adds a filled center dot of radius 4*ratioY. This leaves
        // paintRecticle in FILL style.
        drawReticle5(myCanvas);
        paintRecticle.setStyle(Paint.Style.FILL);
        myCanvas.drawCircle(centerX, centerY, 4 * ratioY, paintRecticle);
    }


    // Rectangle and Hash line cross hairs
    public void drawReticle7(Canvas canvas) {
        // Four segments from 75 to 150 units out from the center. Then the same paint is switched
        // to STROKE for an outline square at 150 units, so it is left in STROKE style.
        paintRecticle.setStyle(Paint.Style.FILL);
        canvas.drawLine(centerX - 150 * ratioX, centerY, centerX - 75 * ratioX, centerY,
                paintRecticle);
        canvas.drawLine(centerX + 150 * ratioX, centerY, centerX + 75 * ratioX, centerY,
                paintRecticle);
        canvas.drawLine(centerX, centerY - 150 * ratioY, centerX, centerY - 75 * ratioY,
                paintRecticle);
        canvas.drawLine(centerX, centerY + 150 * ratioY, centerX, centerY + 75 * ratioY,
                paintRecticle);

        paintRecticle.setStyle(Paint.Style.STROKE);
        canvas.drawRect(centerX - 150 * ratioX, centerY - 150 * ratioY,
                centerX + 150 * ratioX, centerY + 150 * ratioY, paintRecticle);
    }


    // Corner brackets around the center
    public void drawReticle8(Canvas canvas) {
        // Same corner-bracket layout as drawColorReticle, but with a 150-unit offset and no
        // circle. With ratios of 1, each leg runs from 37.5 to 150 pixels out.
        float offsetX = 150 * ratioX;
        float insetY = 150 * ratioY;
        canvas.drawLine(centerX - offsetX, centerY + insetY / 4,
                centerX - offsetX, centerY + insetY, paintRecticle);
        canvas.drawLine(centerX - offsetX, centerY + insetY,
                centerX - offsetX / 4, centerY + insetY, paintRecticle);

        canvas.drawLine(centerX - offsetX, centerY - insetY / 4,
                centerX - offsetX, centerY - insetY, paintRecticle);
        canvas.drawLine(centerX - offsetX, centerY - insetY,
                centerX - offsetX / 4, centerY - insetY, paintRecticle);

        canvas.drawLine(centerX + offsetX, centerY + insetY / 4,
                centerX + offsetX, centerY + insetY, paintRecticle);
        canvas.drawLine(centerX + offsetX, centerY + insetY,
                centerX + offsetX / 4, centerY + insetY, paintRecticle);

        canvas.drawLine(centerX + offsetX, centerY - insetY / 4,
                centerX + offsetX, centerY - insetY, paintRecticle);
        canvas.drawLine(centerX + offsetX, centerY - insetY,
                centerX + offsetX / 4, centerY - insetY, paintRecticle);
    }
}
