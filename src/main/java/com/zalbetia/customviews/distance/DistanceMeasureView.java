/*
 * Draws measurement overlays onto a caller-supplied Canvas, using paints built once in the
 * constructor and sizes scaled by ratioX and ratioY. The two distance methods dim the screen
 * outside a pair of green lines, mark the span between them with a dashed yellow dimension line
 * and arrowheads, and print the distance and target size. drawMeasureLaserAngle draws a fixed
 * green crosshair and a red copy rotated by the pitch. The paints are shared between calls, so
 * each method sets the colour, alpha and text size it needs before drawing. isReady is only set
 * once the constructor has finished, and every draw method checks it first.
 */
package com.zalbetia.customviews.distance;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class DistanceMeasureView {
	private Paint paintDistance;
	private Paint paintGold;
	private Paint paintDistanceTransparent;
	private Paint paintMeasurementLaser;
	/**
	 * Scale factors applied to every pixel size below. For example, ratioX 2 makes lengthArrow 50
	 * px and the yellow stroke 10 px.
	 */
	public float ratioX;
	public float ratioY;
	public float canvasWidth;
	public float canvasHeight;
	public float centerX;
	public float centerY;
	public float lengthArrow;
	/**
	 * Set true only as the constructor's last step; each draw method does nothing while it is
	 * false.
	 */
	private boolean isReady = false;
	private String degreeSign;
	/**
	 * Replaced by the constructor argument; only the pitch label uses it.
	 */
	private int colorText = Color.parseColor("#FFFFFF");

	public DistanceMeasureView(float width, float height,
							   float ratioX, float ratioY, int colorText,
							   String degreeSign) {
		this.degreeSign = degreeSign;
		this.canvasWidth = width;
		this.canvasHeight = height;
		this.ratioX = ratioX;
		this.ratioY = ratioY;
		this.colorText = colorText;

		// The centre anchors the text rows and is the pivot for the rotated crosshair.
		centerX = width / 2;
		centerY = height / 2;
		// Each arrowhead leg moves lengthArrow along both axes, so it sits at 45 degrees to the
		// dimension line.
		lengthArrow = 25 * ratioX;
		paintDistance = new Paint();
		paintDistance.setStyle(Paint.Style.FILL);
		paintDistance.setStrokeWidth(3);
		paintDistance.setColor(Color.GREEN);
		paintDistance.setTextSize(46 * ratioY);
		paintGold = new Paint();
		paintGold.setStyle(Paint.Style.STROKE);
		paintGold.setColor(Color.YELLOW);
		paintGold.setStrokeWidth(5 * ratioX);
		// Dashes of 10 px on and 10 px off, not scaled by ratioX.
		paintGold.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

		paintDistanceTransparent = new Paint();
		paintDistanceTransparent.setStyle(Paint.Style.FILL);
		paintDistanceTransparent.setStrokeWidth(3);
		paintDistanceTransparent.setAntiAlias(false);
		paintDistanceTransparent.setColor(Color.BLACK);
		// An alpha of 145 out of 255 gives a black wash of about 57 percent, which dims the area
		// outside the measured band.
		paintDistanceTransparent.setAlpha(145);

		paintMeasurementLaser = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintMeasurementLaser.setStyle(Paint.Style.FILL);
		paintMeasurementLaser.setColor(Color.GREEN);
		paintMeasurementLaser.setStrokeWidth(2 * ratioX);
		paintMeasurementLaser.setTextSize(60 * ratioY);

		isReady = true;
	}

	public void drawDistanceMeasureWidth(Canvas canvas, float firstX, float secondX,
										 float distance, float objectWidth, String measureUnit,
										 String measureUnitObject) {
		if (isReady) {
			// Swap so firstX is the left edge. The shading rectangles below need left < right
			// to leave the band between the lines clear.
			if (firstX > secondX) {
				float tempX = firstX;
				firstX = secondX;
				secondX = tempX;
			}
			// Colour and alpha are reset because paintDistanceTransparent is shared with
			// drawDistanceMeasureHeight.
			paintDistanceTransparent.setColor(Color.BLACK);
			paintDistanceTransparent.setAlpha(145);
			canvas.drawRect(0, 0, firstX, canvasHeight, paintDistanceTransparent);
			canvas.drawRect(secondX, 0, canvasWidth, canvasHeight, paintDistanceTransparent);

			paintDistance.setColor(Color.GREEN);
			canvas.drawLine(firstX, 0, firstX, canvasHeight, paintDistance);
			canvas.drawLine(secondX, 0, secondX, canvasHeight, paintDistance);

			// Dimension line sits 130*ratioY below centre. Each arrowhead's tip touches a green
			// line and its legs open inward.
			canvas.drawLine(firstX, centerY + 130 * ratioY, secondX, centerY + 130 * ratioY, paintGold);
			canvas.drawLine(firstX, centerY + 130 * ratioY, firstX + lengthArrow, centerY + 130 * ratioY - lengthArrow,
					paintGold);
			canvas.drawLine(firstX, centerY + 130 * ratioY, firstX + lengthArrow, centerY + 130 * ratioY + lengthArrow,
					paintGold);
			canvas.drawLine(secondX, centerY + 130 * ratioY, secondX - lengthArrow, centerY + 130 * ratioY - lengthArrow,
					paintGold);
			canvas.drawLine(secondX, centerY + 130 * ratioY, secondX - lengthArrow, centerY + 130 * ratioY + lengthArrow,
					paintGold);

			// The text size is restored to 46 here because the second label below leaves
			// paintDistance at 24 for the next call.
			paintDistance.setTextSize(46 * ratioY);
			// The float is concatenated with Java's default formatting; for example, 12.5 with
			// unit "m" prints "Distance 12.5m".
			canvas.drawText("Distance " + distance + measureUnit, 50 * ratioX, centerY - 100 * ratioY, paintDistance);
			paintDistance.setTextSize(24 * ratioY);
			canvas.drawText("Target width " + objectWidth + measureUnitObject,
					50 * ratioX, centerY - 70 * ratioY, paintDistance);
		}
	}

	public void drawDistanceMeasureHeight(Canvas canvas, float firstY, float secondY,
										  float distance, float objectHeight, String measureUnit,
										  String measureUnitObject) {
		if (isReady) {
			// Swap so firstY is the upper edge. The shading above firstY and below secondY relies on
			// this.
			if (firstY > secondY) {
				float tempY = firstY;
				firstY = secondY;
				secondY = tempY;
			}
			paintDistanceTransparent.setColor(Color.BLACK);
			paintDistanceTransparent.setAlpha(145);
			canvas.drawRect(0, 0, canvasWidth, firstY, paintDistanceTransparent);
			canvas.drawRect(0, secondY, canvasWidth, canvasHeight, paintDistanceTransparent);

			paintDistance.setColor(Color.GREEN);
			canvas.drawLine(0, firstY, canvasWidth, firstY, paintDistance);
			canvas.drawLine(0, secondY, canvasWidth, secondY, paintDistance);

			// Two dashed vertical dimension lines, inset 30*ratioX from the left and right edges.
			canvas.drawLine(30 * ratioX, firstY, 30 * ratioX, secondY, paintGold);
			canvas.drawLine(canvasWidth - 30 * ratioX, firstY, canvasWidth - 30 * ratioX, secondY, paintGold);

			// Arrowheads at firstY open downward, toward the band; the ones at secondY mirror them
			// and open upward.
			canvas.drawLine(30 * ratioX, firstY, 30 * ratioX + lengthArrow, firstY + lengthArrow, paintGold);
			canvas.drawLine(30 * ratioX, firstY, 30 * ratioX - lengthArrow, firstY + lengthArrow, paintGold);

			canvas.drawLine(30 * ratioX, secondY, 30 * ratioX + lengthArrow, secondY - lengthArrow, paintGold);
			canvas.drawLine(30 * ratioX, secondY, 30 * ratioX - lengthArrow, secondY - lengthArrow, paintGold);

			canvas.drawLine(canvasWidth - 30 * ratioX, firstY,
					canvasWidth - 30 * ratioX + lengthArrow, firstY + lengthArrow, paintGold);
			canvas.drawLine(canvasWidth - 30 * ratioX, firstY,
					canvasWidth - 30 * ratioX - lengthArrow, firstY + lengthArrow, paintGold);

			canvas.drawLine(canvasWidth - 30 * ratioX, secondY,
					canvasWidth - 30 * ratioX + lengthArrow, secondY - lengthArrow, paintGold);
			canvas.drawLine(canvasWidth - 30 * ratioX, secondY,
					canvasWidth - 30 * ratioX - lengthArrow, secondY - lengthArrow, paintGold);

			paintDistance.setTextSize(46 * ratioY);
			canvas.drawText("Distance " + distance + measureUnit, 50 * ratioX, centerY - 100 * ratioY, paintDistance);
			paintDistance.setTextSize(24 * ratioY);
			canvas.drawText("Target height " + objectHeight + measureUnitObject,
					50 * ratioX, centerY - 70 * ratioY, paintDistance);
		}
	}

	public void drawMeasureLaserAngle(Canvas canvas, float pitch) {
		if (isReady) {
			paintMeasurementLaser.setColor(Color.GREEN);
			// The ends reach ±2000 scaled px so the lines cross the whole canvas, and the rotated
			// copy still reaches the edges after turning.
			canvas.drawLine(-2000 * ratioX, centerY, 2000 * ratioX, centerY, paintMeasurementLaser);
			canvas.drawLine(centerX, -2000 * ratioY, centerX, 2000 * ratioY, paintMeasurementLaser);
			// save and restore bracket the rotation so drawing after this method is not rotated.
			canvas.save();
			// Canvas.rotate turns clockwise for positive angles, so negating the pitch turns the
			// red cross counterclockwise; for example, pitch 10 tilts it 10 degrees anticlockwise
			// about the centre.
			canvas.rotate(-pitch, centerX, centerY);
			paintMeasurementLaser.setColor(Color.RED);
			canvas.drawLine(-2000 * ratioX, centerY, 2000 * ratioX, centerY, paintMeasurementLaser);
			canvas.drawLine(centerX, -2000 * ratioY, centerX, 2000 * ratioY, paintMeasurementLaser);
			paintMeasurementLaser.setColor(colorText);
			// The label is drawn inside the rotated frame, so it tilts with the cross. Math.abs
			// drops the sign, so -7.5 shows as 7.5 followed by degreeSign.
			canvas.drawText(Math.abs(pitch) + degreeSign, centerX, centerY, paintMeasurementLaser);
			canvas.restore();
		}
	}
}
