/*
 * Plain mutable record of one saved angle measurement: title, note, creation time, four angles,
 * bearing text, coordinates and address, with a getter and a setter for each. Nothing is validated
 * or converted on the way in or out.
 */
package com.zalbetia.data;

import java.text.DateFormat;
import java.util.Date;

/**
 * One stored angle measurement with the orientation and location it was taken at.
 */
public class Measure {

    private long id;
    /**
     * Text fields start as empty strings rather than null, so a new record's text getters never
     * return null until a setter passes one.
     */
    private String title = "";
    private String note = "";
    private long date;
    /**
     * Stored exactly as given; the class applies no unit or range.
     */
    private double anglePhoto, angleAzimuth, anglePitch, angleRoll;
    private String bearing = "";
    /**
     * Latitude and longitude both 0 is what ActivityMapSurvey takes as a measure saved without a
     * location fix.
     */
    private double latitude, longitude, altitude;
    private String address = "";

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }

    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }

    public String getFormattedDate() {
        // date is taken as milliseconds since the epoch; the text follows the device's default
        // locale and time zone.
        return DateFormat.getDateTimeInstance().format(new Date(date));
    }

    public double getAnglePhoto() { return anglePhoto; }
    public void setAnglePhoto(double anglePhoto) { this.anglePhoto = anglePhoto; }

    public double getAngleAzimuth() { return angleAzimuth; }
    public void setAngleAzimuth(double angleAzimuth) { this.angleAzimuth = angleAzimuth; }

    public double getAnglePitch() { return anglePitch; }
    public void setAnglePitch(double anglePitch) { this.anglePitch = anglePitch; }

    public double getAngleRoll() { return angleRoll; }
    public void setAngleRoll(double angleRoll) { this.angleRoll = angleRoll; }

    public String getBearing() { return bearing; }
    public void setBearing(String bearing) { this.bearing = bearing; }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }

    public double getAltitude() { return altitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
}
