/*
 * Holds one process-wide instance that wraps a SQLiteOpenHelper and shares a single SQLiteDatabase
 * among callers. openDatabase and closeDatabase keep a count of opens: the first open fetches the
 * writable database, and the close that brings the count back to zero closes it. Callers must pair
 * the two calls. The measure and colour methods work on that shared handle. The add and get
 * methods reopen it if it is closed, while the delete methods use it as it is, so they need a
 * prior openDatabase.
 */
package com.zalbetia.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalbetia.customviews.colordetector.ColorItem;
import com.zalbetia.data.Measure;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
	/**
	 * The first factory call creates the instance and the helper; later calls return it and ignore
	 * their arguments.
	 */
	private static DatabaseManager instance;
	private static SQLiteOpenHelper mDatabaseHelper;
	private SQLiteDatabase mDatabase;
	/**
	 * The number of openDatabase calls not yet matched by closeDatabase.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();
	private static Context mContext;

	private DatabaseManager() {
	}

	public static synchronized DatabaseManager getDatabaseManager(SQLiteOpenHelper helper) {
		if (instance == null) {
			instance = new DatabaseManager();
			mDatabaseHelper = helper;
		}
		return instance;
	}

	public static synchronized DatabaseManager getDatabaseManager(Context context) {
		if (instance == null) {
			// Keeps the application context rather than the caller's context.
			mContext = context.getApplicationContext();
			instance = new DatabaseManager();
			mDatabaseHelper = new DatabaseOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		// The count moving from 0 to 1 fetches the database; a move from 1 to 2 returns the same
		// handle.
		if (mOpenCounter.incrementAndGet() == 1) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		// A drop from 2 to 1 keeps the handle open; a drop from 1 to 0 closes it.
		if (mOpenCounter.decrementAndGet() == 0) {
			mDatabase.close();
		}
	}

	/**
	 * MAIN MEASURE OPERATIONS
	 */

	public long addMeasureAnglePhoto(Measure measure) {
		// The reopen leaves the counter alone, as no caller closes it again.
		if (!mDatabase.isOpen()) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		ContentValues values = new ContentValues();
		values.put("title", measure.getTitle());
		values.put("angle", measure.getAnglePhoto());
		values.put("azimuth", measure.getAngleAzimuth());
		values.put("pitch", measure.getAnglePitch());
		values.put("roll", measure.getAngleRoll());
		values.put("bearing", measure.getBearing());
		values.put("latitude", measure.getLatitude());
		values.put("longitude", measure.getLongitude());
		values.put("altitude", measure.getAltitude());
		values.put("address", measure.getAddress());
		values.put("note", measure.getNote());
		values.put("date", measure.getDate());

		// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value is stored
		// on the measure as given.
		long insertId = mDatabase.insert("table_diopthrace", null, values);
		measure.setId(insertId);
		return insertId;
	}

	public List<Measure> getMeasureListAnglePhoto() {
		if (!mDatabase.isOpen()) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		List<Measure> measureList = new ArrayList<>();
		// With no orderBy, rows come back in whatever order SQLite returns them.
		Cursor cursor = mDatabase.query(
				"table_diopthrace",
				TableConstants.SELECTED_COLUMNS_ANGLE_PHOTO, // selectedColumns
				null, // selection
				null, // selectionArgs
				null, // groupBy
				null, // having
				null, // orderBy
				null // limit
				);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				Measure measure = new Measure();
				// Columns are looked up by name, so each name must appear in
				// SELECTED_COLUMNS_ANGLE_PHOTO.
				measure.setId(cursor.getLong(cursor.getColumnIndex("id")));
				measure.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				measure.setAnglePhoto(cursor.getDouble(cursor.getColumnIndex("angle")));
				measure.setAngleAzimuth(cursor.getDouble(cursor.getColumnIndex("azimuth")));
				measure.setAnglePitch(cursor.getDouble(cursor.getColumnIndex("pitch")));
				measure.setAngleRoll(cursor.getDouble(cursor.getColumnIndex("roll")));
				measure.setBearing(cursor.getString(cursor.getColumnIndex("bearing")));
				measure.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
				measure.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
				measure.setAltitude(cursor.getDouble(cursor.getColumnIndex("altitude")));
				measure.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				measure.setNote(cursor.getString(cursor.getColumnIndex("note")));
				measure.setDate(cursor.getLong(cursor.getColumnIndex("date")));
				measureList.add(measure);
			}
		}
		cursor.close();
		return measureList;
	}

	public boolean deleteMeasureAnglePhoto(long id) {
		// The id is formatted into the where clause. The method reports true only when exactly one
		// row is removed.
		String where = "id = " + id;
		int deleted = mDatabase.delete("table_diopthrace", where, null);
		return deleted == 1;
	}

	public boolean deleteAllMeasuresPhoto() {
		// A null where clause deletes every row; the method returns true if at least one row was
		// removed.
		int deleted = mDatabase.delete("table_diopthrace", null, null);
		return deleted > 0;
	}

	/**
	 * COLOR OPERATIONS
	 */

	public long addColor(ColorItem colorItem) {
		if (!mDatabase.isOpen()) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		ContentValues values = new ContentValues();
		values.put("title", colorItem.getTitle());
		values.put("red", colorItem.getRed());
		values.put("red", colorItem.getRed());
		values.put("green", colorItem.getGreen());
		values.put("blue", colorItem.getBlue());
		values.put("name", colorItem.getColorNameString());
		values.put("hex", colorItem.getColorNameHex());
		values.put("hsv", colorItem.getColorNameHSV());
		values.put("date", colorItem.getDate());
		values.put("note", colorItem.getNote());

		// The row id, or -1 on failure, is stored on the item.
		long insertId = mDatabase.insert("table_color_detector", null, values);
		colorItem.setId(insertId);
		return insertId;
	}

	public List<ColorItem> getColorList() {
		if (!mDatabase.isOpen()) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		List<ColorItem> colorList = new ArrayList<>();
		Cursor cursor = mDatabase.query(
				"table_color_detector",
				TableConstants.SELECTED_COLUMNS_COLORS, // selectedColumns
				null, // selection
				null, // selectionArgs
				null, // groupBy
				null, // having
				null, // orderBy
				null // limit
		);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ColorItem colorItem = new ColorItem();
				colorItem.setId(cursor.getLong(cursor.getColumnIndex("id")));
				colorItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				int red = cursor.getInt(cursor.getColumnIndex("red"));
				int green = cursor.getInt(cursor.getColumnIndex("green"));
				int blue = cursor.getInt(cursor.getColumnIndex("blue"));
				// The colour is rebuilt from the stored red, green and blue integers.
				colorItem.setColor(red, green, blue);
				colorItem.setColorNameString(cursor.getString(cursor.getColumnIndex("name")));
				colorItem.setNote(cursor.getString(cursor.getColumnIndex("note")));
				colorItem.setDate(cursor.getLong(cursor.getColumnIndex("date")));
				colorList.add(colorItem);
			}
		}
		cursor.close();
		return colorList;
	}

	public boolean deleteColor(long id) {
		String where = "id = " + id;
		// Returns true only when exactly one row with this id is deleted.
		int deleted = mDatabase.delete("table_color_detector", where, null);
		return deleted == 1;
	}

	public boolean deleteAllColors() {
		// Deletes every colour row; the method returns false when the table was already empty.
		int deleted = mDatabase.delete("table_color_detector", null, null);
		return deleted > 0;
	}
}
