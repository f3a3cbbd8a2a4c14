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
    @Test
    public void versionThreeDatabaseKeepsItsAnglesAndGainsTheColourTable() throws Exception
    {
        java.io.File file = Host.app().getDatabasePath("diopthrace.sqlite3");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL(TableConstants.CREATE_TABLE_ANGLE_PHOTO);
        ContentValues row = new ContentValues();
        row.put("title", "Tower");
        row.put("angle", 30.5);
        old.insert(TableConstants.TABLE_ANGLE_PHOTO, null, row);
        old.setVersion(3);
        old.close();

        DatabaseManager manager = Host.freshDatabase();
        assertEquals(4, manager.openDatabase().getVersion());
        assertEquals(1, manager.getMeasureListAnglePhoto().size());
        assertEquals("Tower", manager.getMeasureListAnglePhoto().get(0).getTitle());
        assertEquals(30.5, manager.getMeasureListAnglePhoto().get(0).getAnglePhoto(), 0);
        ColorItem red = new ColorItem(255, 0, 0);
        red.setColorNameString("Red");
        manager.addColor(red);
        assertEquals("Red", manager.getColorList().get(0).getColorNameString());
    }
}
