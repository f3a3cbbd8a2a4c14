/*
 * Creates and upgrades the app's local SQLite file, building both tables from the SQL strings in
 * TableConstants. getHelper hands out one shared helper, so callers all open the same database.
 */
package com.zalbetia.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Helper to handle the database methods offline
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static DatabaseOpenHelper instance;
    private static final String DATABASE_NAME = "diopthrace.sqlite3";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onCreate for a
     * new file or onUpgrade for an older one.
     */
    private static final int DATABASE_VERSION = 4;

    public static String LOGTAG = "DatabaseOpenHelper";

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads asking at once cannot build two helpers; the helper keeps the
     * application context rather than the caller's.
     */
    public static synchronized DatabaseOpenHelper getHelper(Context context)
    {
        if (instance == null) {
            // if needed, instance is initialised and will be returned
            instance = new DatabaseOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("DatabaseOpenHelper onCreate()");
        db.execSQL(TableConstants.CREATE_TABLE_ANGLE_PHOTO);
        db.execSQL(TableConstants.CREATE_TABLE_COLORS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("DatabaseOpenHelper onUpgrade() " + "oldVersion " + oldVersion + ", newVersion " + newVersion);

        // From version 3 to 4 only the color table is added and photo rows stay; any other pair,
        // such as 2 to 4, drops both tables and rebuilds them, losing stored rows.
        if (oldVersion == 2 && newVersion == 3) { //v2
            db.execSQL("DROP DATABASE laserlevelcapture.db");
            db.execSQL("DROP TABLE IF EXISTS " + TableConstants.TABLE_ANGLE_PHOTO);
            onCreate(db);
        } else if (oldVersion == 3 && newVersion == 4) {
            //newer version of db added NOT overwrite
            db.execSQL(TableConstants.CREATE_TABLE_COLORS);
        } else {
            //for now lets just create a fresh database.
            db.execSQL("DROP TABLE IF EXISTS " + TableConstants.TABLE_ANGLE_PHOTO);
            db.execSQL("DROP TABLE IF EXISTS " + TableConstants.TABLE_COLOR);
            onCreate(db);
        }
    }
}
