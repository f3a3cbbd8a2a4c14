/*
 * Splits each coordinate into whole degrees, minutes and tenths of a second after a single
 * rounding. The hemisphere letter comes from the sign, with 0 counted as N or E.
 */
package com.zalbetia.location;

import java.util.Locale;

/**
 * Formats decimal coordinates as degrees, minutes and seconds with the hemisphere letter, for
 * example 48.8567 gives 48°51'24.1"N.
 */
public class LatLongConverter {

    public static String getFormattedLocationInDegree(double latitude, double longitude) {
        return getFormattedLatitudeInDegree(latitude) + ", " + getFormattedLongitudeInDegree(longitude);
    }

    public static String getFormattedLatitudeInDegree(double latitude) {
        return toDegrees(latitude, latitude >= 0 ? "N" : "S");
    }

    public static String getFormattedLongitudeInDegree(double longitude) {
        return toDegrees(longitude, longitude >= 0 ? "E" : "W");
    }

    private static String toDegrees(double value, String hemisphere) {
        // Rounded once to tenths of a second, so seconds never show as 60.
        long tenths = Math.round(Math.abs(value) * 36000);
        // With 48.8567, tenths is 1758841, which gives 48 degrees; the remainder 30841 gives 51
        // minutes, and the remainder 241 gives 24.1 seconds.
        return String.format(Locale.US, "%d\u00B0%d'%.1f\"%s",
                tenths / 36000, tenths % 36000 / 600, tenths % 600 / 10.0, hemisphere);
    }
}
