/*
 * Holds the table names, column names and CREATE TABLE statements for the photo-angle and color
 * tables. DatabaseOpenHelper runs the two statements, and each column array lists its table's
 * columns in declaration order.
 */
package com.zalbetia.databases;

/**
 * Database Static Constants
 */
public interface TableConstants {

    /* Angle Photo Table */
    String TABLE_ANGLE_PHOTO = "table_diopthrace";
    /**
     * All 13 columns in the same order as CREATE_TABLE_ANGLE_PHOTO, so a query passing this array
     * gets cursor columns 0 to 12 in that order.
     */
    String[] SELECTED_COLUMNS_ANGLE_PHOTO = { "id", "title", "angle", "azimuth", "pitch", "roll", "bearing", "latitude", "longitude", "altitude", "address", "note", "date" };

    String COLUMN_ANGLE_ID_PHOTO = "id";
    String COLUMN_TITLE_PHOTO = "title";
    String COLUMN_ANGLE_PHOTO = "angle";
    String COLUMN_ANGLE_AZIMUTH = "azimuth";
    String COLUMN_ANGLE_PITCH = "pitch";
    String COLUMN_ANGLE_ROLL = "roll";
    /**
     * Unlike the numeric angle columns, bearing is declared as text of up to three characters.
     */
    String COLUMN_BEARING = "bearing";
    String COLUMN_LATITIUDE = "latitude";
    String COLUMN_LONGITUDE = "longitude";
    String COLUMN_ALTITIUDE = "altitude";
    String COLUMN_ADDRESS = "address";
    String COLUMN_NOTE_PHOTO = "note";
    String COLUMN_ANGLE_DATE_PHOTO = "date";

    /**
     * The id is assigned by SQLite on insert, so rows are written without it. SQLite accepts
     * VARCHAR(n) but does not enforce the length.
     */
    final static String CREATE_TABLE_ANGLE_PHOTO = "CREATE TABLE " + TABLE_ANGLE_PHOTO + " (" +
            COLUMN_ANGLE_ID_PHOTO + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_TITLE_PHOTO + " VARCHAR(255), " +
            COLUMN_ANGLE_PHOTO + " REAL, " +
            COLUMN_ANGLE_AZIMUTH + " REAL, " +
            COLUMN_ANGLE_PITCH + " REAL, " +
            COLUMN_ANGLE_ROLL + " REAL, " +
            COLUMN_BEARING + " VARCHAR(3), " +
            COLUMN_LATITIUDE + " REAL, " +
            COLUMN_LONGITUDE + " REAL, " +
            COLUMN_ALTITIUDE + " REAL, " +
            COLUMN_ADDRESS + " VARCHAR(255), " +
            COLUMN_NOTE_PHOTO + " VARCHAR(255), " +
            COLUMN_ANGLE_DATE_PHOTO + " INTEGER);";


    /* Color Table */
    String TABLE_COLOR = "table_color_detector";
    /**
     * All 10 color columns, in the order of CREATE_TABLE_COLORS, so cursor columns 0 to 9 follow
     * this array.
     */
    String[] SELECTED_COLUMNS_COLORS = { "id", "title", "red", "green", "blue", "name", "hex", "hsv", "note", "date" };

    String COLUMN_COLOR_ID = "id";
    String COLUMN_COLOR_TITLE = "title";
    String COLUMN_COLOR_RED = "red";
    String COLUMN_COLOR_GREEN = "green";
    String COLUMN_COLOR_BLUE = "blue";
    String COLUMN_COLOR_NAME = "name";
    String COLUMN_COLOR_HEX = "hex";
    String COLUMN_COLOR_HSV = "hsv";
    String COLUMN_COLOR_NOTE = "note";
    String COLUMN_COLOR_DATE = "date";

    /**
     * Runs on a fresh install and on its own when upgrading from version 3 to 4. The TINYINT
     * channels get SQLite's INTEGER affinity, so no 0 to 255 range is enforced here.
     */
    final static String CREATE_TABLE_COLORS = "CREATE TABLE " + TABLE_COLOR + " (" +
            COLUMN_COLOR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_COLOR_TITLE + " VARCHAR(255), " +
            COLUMN_COLOR_RED + " TINYINT, " +
            COLUMN_COLOR_GREEN + " TINYINT, " +
            COLUMN_COLOR_BLUE + " TINYINT, " +
            COLUMN_COLOR_NAME + " VARCHAR(50), " +
            COLUMN_COLOR_HEX + " VARCHAR(20), " +
            COLUMN_COLOR_HSV + " VARCHAR(20), " +
            COLUMN_COLOR_NOTE + " VARCHAR(255), " +
            COLUMN_COLOR_DATE + " INTEGER);";
}
