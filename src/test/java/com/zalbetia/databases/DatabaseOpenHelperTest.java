/*
 * Checks how the database manager handles a file left by an older install. Each test writes a
 * database straight to the path the app uses, sets an older version number and closes it. It then
 * opens the file through Host.freshDatabase and checks which data survived and that the colour
 * table works.
 */
package com.zalbetia.databases;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zalbetia.customviews.colordetector.ColorItem;
import com.zalbetia.travelerscampro.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOpenHelperTest
{
    private static SQLiteDatabase installed()
    {
        // Opened directly with SQLiteDatabase rather than the app's helper, so no upgrade runs
        // while the old state is being built.
        java.io.File file = Host.app().getDatabasePath("diopthrace.sqlite3");
        // The databases directory may not exist yet on a fresh host.
        file.getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    @Test
    public void versionThreeDatabaseKeepsItsAnglesAndGainsTheColourTable() throws Exception
    {
        SQLiteDatabase old = installed();
        old.execSQL(TableConstants.CREATE_TABLE_ANGLE_PHOTO);
        ContentValues row = new ContentValues();
        row.put("title", "Tower");
        row.put("angle", 30.5);
        old.insert(TableConstants.TABLE_ANGLE_PHOTO, null, row);
        old.setVersion(3);
        old.close();

        DatabaseManager manager = Host.freshDatabase();
        // Opening raises version 3 to 4.
        assertEquals(4, manager.openDatabase().getVersion());
        // Angle rows survive an upgrade from version 3, so the one inserted row is still read.
        assertEquals(1, manager.getMeasureListAnglePhoto().size());
        assertEquals("Tower", manager.getMeasureListAnglePhoto().get(0).getTitle());
        assertEquals(30.5, manager.getMeasureListAnglePhoto().get(0).getAnglePhoto(), 0);
        ColorItem red = new ColorItem(255, 0, 0);
        red.setColorNameString("Red");
        manager.addColor(red);
        assertEquals("Red", manager.getColorList().get(0).getColorNameString());
    }

    @Test
    public void versionTwoDatabaseStartsFreshAndAColourIsStoredAfterTheLastClose() throws Exception
    {
        SQLiteDatabase old = installed();
        old.execSQL("CREATE TABLE table_diopthrace (id INTEGER PRIMARY KEY, angle REAL)");
        old.setVersion(2);
        old.close();

        DatabaseManager manager = Host.freshDatabase();
        manager.openDatabase();
        manager.addMeasureAnglePhoto(new com.zalbetia.data.Measure());
        // The old version 2 table does not get in the way, since a new measure can be stored and
        // read back.
        assertEquals(1, manager.getMeasureListAnglePhoto().size());
        manager.closeDatabase();
        // A colour added after closeDatabase is still stored and listed.
        manager.addColor(new ColorItem(0, 128, 0));
        assertEquals(1, manager.getColorList().size());
    }
}
