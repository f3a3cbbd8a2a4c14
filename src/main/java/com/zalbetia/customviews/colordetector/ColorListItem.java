/*
 * Mutable record of one colour entry; the constructor sets only the RGB values, leaving the name
 * null and the id 0.
 */
package com.zalbetia.customviews.colordetector;

/**
 * One named entry of the colour data set.
 */
public class ColorListItem {

    public int red, green, blue;
    public String colorNameString;
    public int id;

    public ColorListItem(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
