/*
 * Exports one SQLite table to an .xls spreadsheet on external storage, off the main thread. The
 * constructor takes the shared DatabaseManager and opens it. onPreExecute shows a progress dialog.
 * doInBackground maps its first argument to exportDB. exportDB reads every row, turns each one
 * into typed cells with selectExportColumns, and buffers them after a header row in cellsToExport.
 * createXLSFile then writes that buffer with Apache POI's HSSF workbook. onPostExecute dismisses
 * the dialog, releases the constructor's database open and shows a success or failure toast.
 */
package com.zalbetia.databases;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.zalbetia.travelerscampro.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;

public class AyncDBExportXLSTask extends AsyncTask<Integer, Void, Boolean> {

    /**
     * "2" or "3" selects that many decimal places for rounded cells; any other value rounds to
     * one.
     */
    private String accuracyDigits = "1";
    private DatabaseManager mDBManager;
    /**
     * The first entry holds the column names; each later entry holds one row's cells in column
     * order.
     */
    private List<Object[]> cellsToExport;
    private Context mContext;
    /**
     * Shown in onPreExecute and dismissed in onPostExecute, both of which AsyncTask runs on the
     * main thread.
     */
    private final ProgressDialog dialog;

    public AyncDBExportXLSTask(Context context,
                               String accuracyDigits) {
        this.accuracyDigits = accuracyDigits;
        mContext = context;
        dialog = new ProgressDialog(mContext);
        mDBManager = DatabaseManager.getDatabaseManager(mContext);
        // This adds one to the manager's open counter, given back in onPostExecute. exportDB opens
        // and closes its own.
        mDBManager.openDatabase();
        cellsToExport = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage("Log is being crated...");
        dialog.show();
    }

    @Override
    protected Boolean doInBackground(Integer... args) {
        boolean success = false;

        // args[0] is the table index. Any value without a case leaves success false, and nothing
        // is exported.
        switch (args[0]) {
            case 0:
                if (exportDB(0)) {
                    success = true;
                }
                break;
            case 1:
                if (exportDB(1)) {
                    success = true;
                }
                break;
            case 2:
                if (exportDB(2)) {
                    success = true;
                }
                break;
        }

        return success;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // Balances the openDatabase made in the constructor.
        mDBManager.closeDatabase();
        if (success) {
            Toast.makeText(mContext, "Measure log is created successfully.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "Failed to create measure log!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only after the workbook is written. An empty table or any exception returns
     * false, and finally still closes the cursor and releases the open made inside this method.
     */
    @SuppressWarnings("resource")
    public boolean exportDB(int table) {

        boolean exported = false;
        File file = setWritableFile();

        if (file != null) {
            System.out.println("File dir: " + file.getAbsolutePath());
            // Stays null for any table other than 0 and 1.
            String sheetName = null;
            switch (table){
                case 0:
                    sheetName = mContext.getString(R.string.app_name);
                    break;
                case 1:
                    sheetName = mContext.getString(R.string.app_name) + " Colors";
                    break;
            }
            Cursor cursor = null;
            try {
                // This open is paired with the closeDatabase in finally.
                SQLiteDatabase db = mDBManager.openDatabase();
                cursor = db.rawQuery("SELECT * FROM "
                        + selectExportTable(table), null);

                // With zero rows no workbook is written, although setWritableFile may already have
                // created the directory.
                if ( (null == cursor) || (0 == cursor.getCount())) {
                    return exported;
                }

                // Column names go in first, so the header lands in sheet row 0.
                cellsToExport.add(cursor.getColumnNames());
                while (cursor.moveToNext()) {
                    cellsToExport.add(selectExportColumns(cursor, table));
                }

                createXLSFile(file, sheetName, table);

            } catch (Exception sqlEx) {
                Log.e("AyncDBExportCSVTask", sqlEx.getMessage(), sqlEx);
                return exported;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                mDBManager.closeDatabase();
            }
            // Asks the media scanner to index the new file so that other apps can see it.
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            exported = true;
        }

        return exported;
    }

    /**
     * Writes one sheet row per buffered array, in order, and one cell per element. Long, Double,
     * String and Integer set typed values; any other element, including null, leaves its cell
     * blank.
     */
    private void createXLSFile(File file, String sheetName, int table) throws IOException, FileNotFoundException {
        file.createNewFile();
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet spreadsheet = workbook.createSheet(sheetName);

        int rowId = 0;
        for (Object[] rowCells : cellsToExport) {
            HSSFRow row = spreadsheet.createRow(rowId++);
            int cellId = 0;
            for (Object o : rowCells) {
                System.out.println("Object " + o);
                Cell cell = row.createCell(cellId++);

                if (o instanceof Long) {
                    cell.setCellValue((long) o);
                } else if (o instanceof Double) {
                    // cellId has already been advanced, so excluding 8 and 9 leaves the cells at
                    // column indexes 7 and 8 unrounded.
                    if(table == 0
                            && cellId != 8 && cellId != 9){
                        System.out.println("ADB accuracyDigits " + accuracyDigits);
                        switch (accuracyDigits){
                            default:
                                // Rounds to one decimal: 12.345 * 10 = 123.45, which rounds to 123
                                // and gives 12.3. With "2", the same value becomes 1234.5, rounds
                                // to 1235 and gives 12.35.
                                o = Math.round((Double) o * 10.0) / 10.0;
                                break;
                            case "2":
                                o = Math.round((Double) o * 100.0) / 100.0;
                                break;
                            case "3":
                                o = Math.round((Double) o * 1000.0) / 1000.0;
                                break;
                        }
                    }
                    cell.setCellValue((double) o);
                } else if (o instanceof String) {
                    cell.setCellValue((String) o);
                }else if (o instanceof Integer) {
                    cell.setCellValue((int) o);
                }
            }
        }
        // try-with-resources closes the stream even if write throws; the IOException then reaches
        // exportDB's catch.
        try (FileOutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        }
    }

    /**
     * Maps the index to a table name; any other index yields null.
     */
    private String selectExportTable(int table) {
        String tableExport = null;
        switch (table) {
            case 0:
                tableExport = "table_diopthrace";
                break;
            case 1:
                tableExport = "table_color_detector";
                break;
            default:
                break;
        }
        return tableExport;
    }

    /**
     * Reads columns by position, so the queried table's column order must match. The last column
     * is a millisecond timestamp, formatted as dd.MM.yyyy HH:mm:ss. Table 0 gives 13 cells; any
     * other table gives 10.
     */
    private Object[] selectExportColumns(Cursor cursor, int table) {
        Object[] arrStr;
        if (table == 0) {
            arrStr = new Object[]{cursor.getString(0),
                    cursor.getString(1),
                    cursor.getDouble(2),
                    cursor.getDouble(3),
                    cursor.getDouble(4),
                    cursor.getDouble(5),
                    cursor.getString(6),
                    cursor.getDouble(7),
                    cursor.getDouble(8),
                    cursor.getDouble(9),
                    cursor.getString(10),
                    cursor.getString(11),
                    new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ROOT).format(new Date(cursor.getLong(12)))
            };
        } else {
            System.out.println("");
            arrStr = new Object[]{cursor.getString(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getInt(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ROOT).format(new Date(cursor.getLong(9)))
            };
        }
        return arrStr;
    }

    /**
     * The name is "record" plus a yyyyMMdd_HHmmss stamp plus ".xls", so two exports within the
     * same second get the same path.
     */
    private File setWritableFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.ROOT).format(new Date());
        File exportDir = new File(Environment.getExternalStorageDirectory(),
                "Example Labs/Travelers Cam");
        System.out.println("Export dir: " + exportDir);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        File file = new File(exportDir, "record" + timeStamp + ".xls");
        return file;
    }
}
