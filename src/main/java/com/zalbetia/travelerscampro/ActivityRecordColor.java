/*
 * Shows a detected colour, passed in as red, green and blue components plus a name, as a swatch
 * and in several notations, and lets the user save it with a title and a note. onCreate builds a
 * ColorItem stamped with the current time before calling setViews, because setViews reads that
 * item to fill its labels. The record button adds the typed text and stores the item through the
 * shared DatabaseManager, which is open only between onStart and onStop. The screen finishes once
 * the save confirmation is dismissed.
 */
package com.zalbetia.travelerscampro;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbetia.customviews.colordetector.ColorItem;
import com.zalbetia.databases.DatabaseManager;

public class ActivityRecordColor extends AppCompatActivity
{
    private DatabaseManager mDBManager;

    private Toolbar toolbar;
    private ImageView ivColor;

    private Button btnRecord;
    private EditText etTitle;
    private EditText etNote;

    private TextView tvColorName;
    private TextView tvColorRGB;
    private TextView tvColorHEX;
    private TextView tvColorHSV;
    private TextView tvDate;

    private ColorItem colorItem;

    private int red;
    private int green;
    private int blue;
    /**
     * Overwritten in onCreate by the intent's name, which is null if that key is missing.
     */
    private String colorNameString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The intent must carry a bundle under this key; without it, the getInt call below throws
        // a NullPointerException.
        final Bundle intentData = getIntent().getBundleExtra("data intent");

        // Missing components default to 0, so a bundle without them gives black.
        red = intentData.getInt("Color Red");
        green = intentData.getInt("Color Green");
        blue = intentData.getInt("Color Blue");
        colorNameString = intentData.getString("Color Name");

        // The item must exist before setViews runs, since setViews reads its name, notations and
        // date.
        colorItem = new ColorItem(red, green, blue);
        colorItem.setColorNameString(colorNameString);
        // Stamped when the screen opens, not when the colour is saved.
        colorItem.setDate(System.currentTimeMillis());

        setViews();
        addListeners();

        mDBManager = DatabaseManager.getDatabaseManager(getApplicationContext());
    }

    private void setViews()
    {
        setContentView(R.layout.activity_record_color);

        toolbar = findViewById(R.id.toolbarRecord);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ivColor = findViewById(R.id.ivColor);
        tvColorName = findViewById(R.id.tvColorName);
        tvColorRGB = findViewById(R.id.tvColorRGB);
        tvColorHEX = findViewById(R.id.tvColorHex);
        tvColorHSV = findViewById(R.id.tvColorHSV);
        tvDate = findViewById(R.id.tvColorDate);

        etTitle = findViewById(R.id.etTitle);
        etNote = findViewById(R.id.etNote);
        btnRecord = findViewById(R.id.btnRecord);

        tvColorName.setText(colorItem.getColorNameString());
        tvColorRGB.setText(colorItem.getColorNameRGB());
        tvColorHEX.setText(colorItem.getColorNameHex());
        tvColorHSV.setText(colorItem.getColorNameHSV());
        // The date line is the localized date label, then a space, then the item's formatted date.
        tvDate.setText(getResources().getString(R.string.date) + " " + colorItem.getFormattedDate());

        // Color.rgb packs the components into an opaque ARGB int; for example, 255, 128, 0 gives
        // 0xFFFF8000.
        ivColor.setBackgroundColor(Color.rgb(red, green, blue));
    }

    private void addListeners()
    {
        btnRecord.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(etTitle.getText().toString() != null)
                {
                    colorItem.setTitle(etTitle.getText().toString());
                }

                if(etNote.getText().toString() != null)
                {
                    colorItem.setNote(etNote.getText().toString());
                }

                // Depends on the database opened in onStart. The button stays disabled until the
                // screen closes, so the colour is stored once.
                btnRecord.setEnabled(false);
                mDBManager.addColor(colorItem);

                // The string resource id is passed directly, and Snackbar resolves it to the same
                // text getString would return.
                final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.measurement_saved, Snackbar.LENGTH_SHORT);
                snackbar.show();
                snackbar.setCallback(new Snackbar.Callback()
                {
                    @Override
                    public void onShown(Snackbar snackbar)
                    {
                        super.onShown(snackbar);
                    }

                    @Override
                    public void onDismissed(Snackbar snackbar, int event)
                    {
                        super.onDismissed(snackbar, event);

                        // Closing waits for the snackbar to be dismissed, whether by timeout,
                        // swipe or any other event.
                        ActivityRecordColor.this.finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Reopened on every start, so the record button, usable only while the screen is shown,
        // writes to an open database.
        mDBManager.openDatabase();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        mDBManager.closeDatabase();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret;
        switch(item.getItemId())
        {
            // The up arrow leaves without saving; other items use the default handling.
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return ret;
    }
}
