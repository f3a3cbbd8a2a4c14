/*
 * Tests the saved-records screen by opening it through the camera activity's drawer, so the
 * activity gets the same intent a real tap would give it. Each test first resets the
 * DatabaseManager singleton and fills it through its own add methods. The tests then check the
 * formatted rows, the Yes/No dialogs for clearing and deleting, the colour name lookup and the
 * spreadsheet export. The export is read back with Apache POI. Exports run their AsyncTask on the
 * calling thread, and the main looper is idled after each dialog answer or tap, so every assertion
 * sees finished work.
 */
package com.zalbetia.travelerscampro;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalbetia.customviews.colordetector.ColorItem;
import com.zalbetia.data.Measure;
import com.zalbetia.databases.DatabaseManager;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class ActivityMeasurementListTest
{
    /**
     * Builds a record where only the title, photo angle and latitude vary. Azimuth, pitch, roll,
     * bearing, longitude, altitude, address, note and date are fixed, so the assertions on rows
     * and export cells can name exact values.
     */
    private static Measure measure(String title, double angle, double latitude)
    {
        Measure m = new Measure();
        m.setTitle(title);
        m.setAnglePhoto(angle);
        m.setAngleAzimuth(181.5);
        m.setAnglePitch(-3.25);
        m.setAngleRoll(0.5);
        m.setBearing("S");
        m.setLatitude(latitude);
        m.setLongitude(23.32191234);
        m.setAltitude(550.123);
        m.setAddress("Sofia");
        m.setNote("n");
        m.setDate(1_500_000_000_000L);
        return m;
    }

    /**
     * The activity is built with the intent captured from the drawer tap, so whether it lists
     * angles or colours comes from that intent's extra, not from anything set here.
     */
    private static ActivityController<ActivityMeasurementList> open(int drawerItem)
    {
        Intent intent = Host.startedFromDrawer(drawerItem);
        return Robolectric.buildActivity(ActivityMeasurementList.class, intent).setup();
    }

    /**
     * Reads a laid-out child of the RecyclerView, so it only works for rows that setup() has
     * actually bound and placed on screen; row is the child position, not an adapter id.
     */
    private static String rowText(ActivityMeasurementList list, int row, int id)
    {
        RecyclerView rows = list.findViewById(R.id.recyclerViewPrevMeasure);
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void answer(int button)
    {
        // Clicks the chosen button on the newest dialog, then idles the main looper so any work
        // the click posts (clearing the table, refreshing the adapter) has run before the caller
        // asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.idle();
    }

    @Test
    public void angleRecordsListFormattedMeasuresAndClearOnlyOnYes() throws Exception
    {
        // A fresh singleton per test keeps records written by another test out of this one's
        // counts.
        DatabaseManager db = Host.freshDatabase();
        db.openDatabase();
        db.addMeasureAnglePhoto(measure("Tower", 30.256, 42.69771234));
        db.addMeasureAnglePhoto(measure("Bridge", 12, 42.5));
        ActivityController<ActivityMeasurementList> controller = open(R.id.records_angle);
        ActivityMeasurementList list = controller.get();
        RecyclerView rows = list.findViewById(R.id.recyclerViewPrevMeasure);

        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Tower", rowText(list, 0, R.id.tvDisplayTitle));
        // 30.256 is shown as 30.26, so the row rounds the angle to two decimals; pitch -3.25
        // already has two.
        assertEquals("Angle: 30.26°", rowText(list, 0, R.id.tvDisplayAngle));
        assertEquals("Pitch: -3.25°", rowText(list, 0, R.id.tvDisplayPitch));

        // The first attempt is refused with No; both the table and the adapter must still hold two
        // rows.
        list.findViewById(R.id.fabClearDB).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, db.getMeasureListAnglePhoto().size());
        assertEquals(2, rows.getAdapter().getItemCount());

        list.findViewById(R.id.fabClearDB).performClick();
        // Only Yes empties the table and the list together.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, db.getMeasureListAnglePhoto().size());
        assertEquals(0, rows.getAdapter().getItemCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void colourRecordsDeleteOnYesAndLookUpTheName() throws Exception
    {
        DatabaseManager db = Host.freshDatabase();
        db.openDatabase();
        for (String name : new String[] {"Red", "Olive"})
        {
            // Red is (255, 0, 0) and Olive is (128, 128, 0); 128 is 0x80, which is why Olive's hex
            // shows as #808000.
            ColorItem colour = name.equals("Red") ? new ColorItem(255, 0, 0) : new ColorItem(128, 128, 0);
            colour.setColorNameString(name);
            colour.setTitle("t " + name);
            db.addColor(colour);
        }
        ActivityController<ActivityMeasurementList> controller = open(R.id.records_color);
        ActivityMeasurementList list = controller.get();
        RecyclerView rows = list.findViewById(R.id.recyclerViewPrevMeasure);
        // Olive was added second and is read from row 1, so rows follow insertion order.
        assertEquals("Olive", rowText(list, 1, R.id.tvColorName));
        assertEquals("#808000", rowText(list, 1, R.id.tvColorHex));

        // The info button starts an ACTION_VIEW intent whose URI ends with the colour's name.
        rows.getChildAt(1).findViewById(R.id.ibInfo).performClick();
        Intent search = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals(true, search.getData().toString().endsWith("Olive"));

        // Deleting row 0 (Red) after Yes leaves Olive as the only record, and the list shifts it
        // up to row 0.
        rows.getChildAt(0).findViewById(R.id.ibDelete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, db.getColorList().size());
        assertEquals("Olive", db.getColorList().get(0).getColorNameString());
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Olive", rowText(list, 0, R.id.tvColorName));
        controller.pause().stop().destroy();
    }

    /** Taps fabLog with the export run at once, and returns the files in the export folder. */
    private static File[] export(ActivityMeasurementList list)
    {
        // With the executor replaced by Runnable::run, the background part of the task runs inside
        // the click. Host.idle then delivers whatever the task posted back to the main looper,
        // such as the toast.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        list.findViewById(R.id.fabLog).performClick();
        Host.idle();
        // listFiles returns null while the folder does not exist yet; an empty array is returned
        // instead, so a refused or empty export reads as length 0.
        File[] files = new File(android.os.Environment.getExternalStorageDirectory(), "Example Labs/Travelers Cam").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void exportWritesTheAngleTableRoundedExceptLatitudeAndLongitude() throws Exception
    {
        // Granting write access up front makes the tap export at once instead of asking for
        // permission.
        Host.grant(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two accuracy digits is the setting that turns 30.256 into 30.26 and 550.123 into 550.12
        // in the sheet.
        android.preference.PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("key_accuracy_digits", "2").commit();
        DatabaseManager db = Host.freshDatabase();
        db.openDatabase();
        Measure tower = measure("Tower", 30.256, 42.69771234);
        // GregorianCalendar months start at 0, so 6 is July; the date cell is expected as
        // 14.07.2017 15:40:05.
        tower.setDate(new java.util.GregorianCalendar(2017, 6, 14, 15, 40, 5).getTimeInMillis());
        db.addMeasureAnglePhoto(tower);
        Measure noNote = measure("Bridge", 12, 42.5);
        // A record with a null note must still be written as its own row.
        noNote.setNote(null);
        db.addMeasureAnglePhoto(noNote);
        ActivityController<ActivityMeasurementList> controller = open(R.id.records_angle);
        File[] files = export(controller.get());

        assertEquals(1, files.length);
        // The name is record, eight digits, an underscore, six digits and .xls.
        assertEquals(true, files[0].getName().matches("record\\d{8}_\\d{6}\\.xls"));
        HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(files[0])).getSheetAt(0);
        // getLastRowNum is zero-based: the header plus the two records give 2.
        assertEquals(2, sheet.getLastRowNum());
        for (int c = 0; c < 13; c++)
            assertEquals(com.zalbetia.databases.TableConstants.SELECTED_COLUMNS_ANGLE_PHOTO[c], sheet.getRow(0).getCell(c).getStringCellValue());
        // Cells 2 to 5 hold the photo angle, azimuth, pitch and roll after rounding to two digits;
        // only 30.256 actually changes.
        double[] expected = {30.26, 181.5, -3.25, 0.5};
        for (int c = 2; c < 6; c++) assertEquals(expected[c - 2], sheet.getRow(1).getCell(c).getNumericCellValue(), 0);
        // Latitude and longitude keep all eight decimals even with two accuracy digits, while the
        // altitude in cell 9 is rounded.
        assertEquals(42.69771234, sheet.getRow(1).getCell(7).getNumericCellValue(), 0);
        assertEquals(23.32191234, sheet.getRow(1).getCell(8).getNumericCellValue(), 0);
        assertEquals(550.12, sheet.getRow(1).getCell(9).getNumericCellValue(), 0);
        assertEquals("14.07.2017 15:40:05", sheet.getRow(1).getCell(12).getStringCellValue());
        assertEquals("Bridge", sheet.getRow(2).getCell(1).getStringCellValue());
        assertEquals("Measure log is created successfully.", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void exportAsksForStorageFirstWritesColoursAndNothingForAnEmptyTable() throws Exception
    {
        // No storage permission is granted yet, so the first export must ask for it and write
        // nothing.
        DatabaseManager db = Host.freshDatabase();
        db.openDatabase();
        ColorItem olive = new ColorItem(128, 128, 0);
        olive.setColorNameString("Olive");
        db.addColor(olive);
        ActivityController<ActivityMeasurementList> colours = open(R.id.records_color);
        assertEquals(0, export(colours.get()).length);
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, org.robolectric.Shadows.shadowOf(colours.get()).getLastRequestedPermission().requestedPermissions[0]);

        // Once granted, the same activity's export writes the colour sheet.
        Host.grant(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File[] files = export(colours.get());
        assertEquals(1, files.length);
        HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(files[0])).getSheetAt(0);
        assertEquals("hex", sheet.getRow(0).getCell(6).getStringCellValue());
        // Cell 3 of the Olive row holds 128 as a number and cell 5 its name; the header's cell 6
        // is hex.
        assertEquals(128, sheet.getRow(1).getCell(3).getNumericCellValue(), 0);
        assertEquals("Olive", sheet.getRow(1).getCell(5).getStringCellValue());
        colours.pause().stop().destroy();
        // The colour file is removed so the next count only sees what the angle export writes.
        files[0].delete();

        ActivityController<ActivityMeasurementList> angles = open(R.id.records_angle);
        // The fresh database has only a colour, so the angle table is empty: no file is written
        // and the failure toast is shown.
        assertEquals(0, export(angles.get()).length);
        assertEquals("Failed to create measure log!", ShadowToast.getTextOfLatestToast());
        angles.pause().stop().destroy();
    }
}
