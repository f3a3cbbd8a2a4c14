/*
 * Picks the color at the middle of camera preview frames and names it. update keeps every third
 * frame while isUpdating is set. detectColor later converts a small square of pixels ending at the
 * frame center from YUV to RGB, averages them, smooths the result over recent detections and looks
 * up the nearest named color through ColorNameParser. Both methods lock the instance, and
 * isDataChanged makes each stored frame be processed at most once. Frames are read as a full-size
 * luma plane followed by interleaved V and U bytes at half resolution.
 */
package com.zalbetia.customviews.colordetector;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CameraColorDetector {

    public int currentState = STATE_READY;
    public boolean isUpdating = false;
    public int pointerRadius = 5;

    private float alpha = 0.15f; // change this depending on how much filtering you want
    private int timer = 0;

    public static final int STATE_READY = 0;
    public static final int STATE_FOCUSING = 1;
    public static final int STATE_FOCUSED = 2;
    public static final int STATE_FOCUS_FAILED = 3;

    private volatile boolean isDataChanged = false;
    private byte[] data;
    public int previewWidth, previewHeight;
    /**
     * Per-frame result buffer. detectColor replaces it with the fresh array from movingAverage, so
     * the next frame is written into an array the history does not hold.
     */
    private int[] mSelectedColor = new int[3];
    private int[] mSelectedColorPrev = new int[3];
    private float[] mSelectedColorFloat;
    private float[] mSelectedColorPrevFloat;
    private ColorItem selectedColorItem;
    private ColorNameParser colorParser;


    private List<int[]> colorsArray;
    private static final int MAX_SAMPLE_SIZE = 10;


    /**
     * The truncated sizes must match the frames given to update, since they fix both the sampled
     * center and every byte offset.
     */
    public CameraColorDetector(Context context, float previewWidth, float previewHeight, float pointRadius) {
        this.previewWidth = (int) previewWidth;
        this.previewHeight = (int) previewHeight;
        System.out.println("COLOR DETECTOR previewWidth " + previewWidth + ", previewHeight " + previewHeight);
        this.selectedColorItem = new ColorItem();
        this.colorParser = new ColorNameParser(context);
        this.colorsArray = new ArrayList<>(MAX_SAMPLE_SIZE);
        this.mSelectedColorFloat = new float[3];
        this.mSelectedColorPrevFloat = new float[3];

    }

    /**
     * The frame is kept by reference, not copied. timer also counts while isUpdating is false, so
     * the first call after it turns true stores its frame at once.
     */
    public synchronized void update(byte[] data) {

        //only take every third frame
        timer++;
        if (isUpdating && timer >= 3) {
            this.data = data;
            this.isDataChanged = true;
            timer = 0;
        }
    }


    /**
     * Returns the same ColorItem on every call; without a new frame it keeps the last result.
     */
    public synchronized ColorItem detectColor() {

        if (this.isUpdating && this.isDataChanged) {

            //middle point
            int x = this.previewWidth / 2;
            int y = this.previewHeight / 2;

            mSelectedColor[0] = 0;
            mSelectedColor[1] = 0;
            mSelectedColor[2] = 0;

            // Visits columns x - pointerRadius to x and rows y - pointerRadius to y, which is 36
            // pixels for radius 5, numbering them 1, 2, 3 and so on for the running mean. x and y
            // minus the radius must stay at or above 0.
            for (int i = 0; i <= this.pointerRadius; i++) {
                for (int j = 0; j <= this.pointerRadius; j++) {
                    addColorFromYUV420(data, mSelectedColor, (this.pointerRadius + 1) * i + j + 1, x - this.pointerRadius + i, y - this.pointerRadius + j, previewWidth, previewHeight);
                }
            }

            //average over the recent samples
            mSelectedColor = this.movingAverage(mSelectedColor);

            //save selected color item
            selectedColorItem.setColor(mSelectedColor[0], mSelectedColor[1], mSelectedColor[2]);
            selectedColorItem.setColorNameString(this.colorParser.getColorNameFromRGB(mSelectedColor[0], mSelectedColor[1], mSelectedColor[2]));
            //wait for the next frame
            isDataChanged = false;

        }

        return selectedColorItem;
    }

    /**
     * Folds one pixel into a running mean: avg += (value - avg) / n, so n = 1 replaces the old
     * value. The integer division truncates; for example avg 50, value 100 and n 2 give 75.
     */
    protected void addColorFromYUV420(byte[] data, int[] averageColor, int sampleCount, int x, int y, int imageWidth, int imageHeight) {

        final int frameSize = imageWidth * imageHeight;

        int Y = data[y * imageWidth + x] & 0xff;
        int xby2 = x / 2;
        int yby2 = y / 2;

        // Each 2x2 pixel block shares one V and one U byte, stored after the luma plane at row y/2
        // and an even column, with V first.
        float V = (data[(frameSize + (xby2 * 2) + (yby2 * imageWidth))] & 0xff) - 128.0f;
        float U = (data[(frameSize + (xby2 * 2) + 1 + (yby2 * imageWidth))] & 0xff) - 128.0f;

        // Each channel is clamped to 0..255 before the cast; Y 128 with U and V at 128 gives gray
        // 132.
        float Y1_164 = 1.164f * Y - 16;
        float R = (Y1_164 + (1.596f * V));
        float G = (Y1_164 - (.813f * V) - (.391f * U));
        float B = (Y1_164 + (2.018f * U));

        // Determine if the pixel values are 'out of bound'
        int red, green, blue;
        if (R < 0)
            red = 0;
        else if (R > 255)
            red = 255;
        else
            red = (int) R;

        if (G < 0)
            green = 0;
        else if (G > 255)
            green = 255;
        else
            green = (int) G;

        if (B < 0)
            blue = 0;
        else if (B > 255)
            blue = 255;
        else
            blue = (int) B;


        averageColor[0] += (red - averageColor[0]) / sampleCount;
        averageColor[1] += (green - averageColor[1]) / sampleCount;
        averageColor[2] += (blue - averageColor[2]) / sampleCount;
    }

    private int[] lowPass(int[] input, int[] output) {
        if (output != null) {
            for (int i = 0; i < input.length; i++) {
                output[i] = (int) (output[i] + alpha * (input[i] - output[i]));
                mSelectedColorPrev[i] = output[i];
            }
            return output;
        }
        return input;
    }

    private float[] lowPass(float[] input, float[] output) {
        if (output != null) {
            for (int i = 0; i < input.length; i++) {
                output[i] = output[i] + alpha * (input[i] - output[i]);
                mSelectedColorPrevFloat[i] = output[i];
            }
            return output;
        }
        return input;
    }

    /**
     * Returns a new array with the truncated mean of the last MAX_SAMPLE_SIZE inputs, this one
     * included, while the input array itself is stored in colorsArray. Red values 100 and 101 give
     * 201 / 2 = 100.
     */
    private int[] movingAverage(int[] inputArray) {
        if (colorsArray.size() == MAX_SAMPLE_SIZE) {
            colorsArray.remove(0);
        }
        colorsArray.add(inputArray);
        int[] finalColor = new int[3];
        for (int[] color: colorsArray) {
            finalColor[0] += color[0];
            finalColor[1] += color[1];
            finalColor[2] += color[2];
        }
        finalColor[0] = finalColor[0] / colorsArray.size();
        finalColor[1] = finalColor[1] / colorsArray.size();
        finalColor[2] = finalColor[2] / colorsArray.size();

        return finalColor;
    }
}
