/*
 * Holds one colour as separate red, green and blue ints, plus a name, title, note, date and id,
 * and renders the colour as RGB, hex or HSV text on request. Each text is built from the three
 * ints at call time, so it always follows the last setColor.
 */
package com.zalbetia.customviews.colordetector;

import android.graphics.Color;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A detected or stored colour with its name and record details.
 */
public class ColorItem {

    /**
     * Taken as 0..255 by the hex and HSV formats.
     */
    private int red, green, blue;
    private String colorNameString = "";
    private String title = "";
    private String note = "";
    private long date;
    private long id;

    public ColorItem() {
    }

    public ColorItem(int red, int green, int blue) {
        setColor(red, green, blue);
    }

    public void setColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed() { return red; }
    public int getGreen() { return green; }
    public int getBlue() { return blue; }

    public String getColorNameString() { return colorNameString; }
    public void setColorNameString(String colorNameString) { this.colorNameString = colorNameString; }

    public String getColorNameRGB() {
        return red + ", " + green + ", " + blue;
    }

    public String getColorNameHex() {
        // Two upper-case hex digits per channel, so 255, 128, 0 gives #FF8000.
        return String.format("#%02X%02X%02X", red, green, blue);
    }

    /**
     * Hue in degrees, saturation and value in percent.
     */
    public String getColorNameHSV() {
        float[] hsv = new float[3];
        Color.RGBToHSV(red, green, blue, hsv);
        // RGBToHSV gives hue in 0..360 and the other two in 0..1, hence the factor 100; pure red
        // gives 0, 100%, 100%.
        return String.format(Locale.US, "%.0f, %.0f%%, %.0f%%", hsv[0], hsv[1] * 100, hsv[2] * 100);
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }

    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getFormattedDate() {
        // date is read as milliseconds since the epoch and formatted in the device's default
        // locale and time zone.
        return DateFormat.getDateTimeInstance().format(new Date(date));
    }
}
