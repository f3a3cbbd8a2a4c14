/*
 * Shows a captured photo-angle reading with its orientation, compass bearing, location and
 * address, all taken from the launching intent, and lets the user save it with a title and a note.
 * onCreate copies the intent bundle into a Measure stamped with the current time, then fills the
 * labels from the same values. The record button adds the typed text and stores the Measure
 * through the shared DatabaseManager, which is open only between onStart and onStop. The screen
 * finishes once the save confirmation is dismissed.
 */
package com.zalbetia.travelerscampro;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbetia.data.Measure;
import com.zalbetia.databases.DatabaseManager;

public class ActivityRecordAngle extends AppCompatActivity
{
    /**
     * Obtained in onCreate and used by the record button while the database is open, between
     * onStart and onStop.
     */
    private DatabaseManager mDBManager;

    private Toolbar toolbar;
    private Button btnRecord;
    private EditText etNote;
    private EditText etTitle;
    private TextView tvAnglePhoto;
    private TextView tvCompass;
    private TextView tvLocation;
    private TextView tvDate;
    private TextView tvAddress;

    private float anglePhoto;
    private float azimuth;
    private float pitch;
    private float roll;
    private String address;
    private String bearing;
    private double latitude;
    private double longitude;
    private double altitude;

    /**
     * Built once in onCreate; the record button sets its title and note just before storing it.
     */
    private Measure measure;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The launching intent must carry a bundle under this key. If it is absent the bundle is
        // null, and the first get call below throws a NullPointerException.
        final Bundle intentData = getIntent().getBundleExtra("data intent");

        // Runs before the labels are filled, because it inflates the layout and binds the text
        // views written at the end of this method.
        setViews();
        addListeners();

        mDBManager = DatabaseManager.getDatabaseManager(getApplicationContext());

        // Missing numeric keys fall back to zero, so an absent reading is stored and shown as 0.0.
        anglePhoto = intentData.getFloat("Angle Photo", 0.0f);
        azimuth = intentData.getFloat("Azimuth", 0.0f);
        pitch = intentData.getFloat("Pitch", 0.0f);
        roll = intentData.getFloat("Roll", 0.0f);
        // The address falls back to a localized placeholder, but bearing has no fallback and stays
        // null when its key is missing.
        address = intentData.getString("Address", getString(R.string.no_address_info_available));
        bearing = intentData.getString("Bearing");
        latitude = intentData.getDouble("Latitude", 0.0);
        longitude = intentData.getDouble("Longitude", 0.0);
        altitude = intentData.getDouble("Altitude", 0.0);

        measure = new Measure();
        // The timestamp is taken when this screen is created, not when the button is pressed.
        measure.setDate(System.currentTimeMillis());
        measure.setAnglePhoto(anglePhoto);
        measure.setAngleAzimuth(azimuth);
        measure.setAnglePitch(pitch);
        measure.setAngleRoll(roll);
        measure.setBearing(bearing);
        measure.setLongitude(longitude);
        measure.setLatitude(latitude);
        measure.setAltitude(altitude);
        measure.setAddress(address);

        tvDate.setText(measure.getFormattedDate());
        // Each value gets a degree sign after it; for example, a pitch of -3.5 shows as the pitch
        // label followed by ": -3.5°".
        tvAnglePhoto.setText(getString(R.string.angle) + ": " + anglePhoto + "\u00B0" + ", " + getString(R.string.pitch) + ": " + pitch + "\u00B0" + ", " + getString(R.string.roll) + ": " + roll + "\u00B0");
        tvCompass.setText(getString(R.string.azimuth) + ": " + azimuth + "\u00B0" + ", " + getString(R.string.bearing) + ": " + bearing);
        tvLocation.setText(getString(R.string.lat) + ": " + latitude + "\u00B0" + ", " + getString(R.string.lon) + ": " + longitude + "\u00B0" + ", " + getString(R.string.alt) + ": " + altitude + "m");
        tvAddress.setText(address);
    }

    /**
     * Inflates the layout and installs the toolbar as the action bar with an up arrow, whose press
     * reaches onOptionsItemSelected as android.R.id.home.
     */
    private void setViews()
    {
        setContentView(R.layout.activity_record_angle_photo);

        toolbar = findViewById(R.id.toolbarRecord);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etNote = findViewById(R.id.etNote);
        tvAnglePhoto = findViewById(R.id.tvAnglePhoto);
        tvCompass = findViewById(R.id.tvCompass);
        tvLocation = findViewById(R.id.tvLocation);
        tvAddress = findViewById(R.id.tvAddress);
        etTitle = findViewById(R.id.etTitle);
        tvDate = findViewById(R.id.tvDate);
        btnRecord = findViewById(R.id.btnRecord);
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
                    measure.setTitle(etTitle.getText().toString());
                }

                if(etNote.getText().toString() != null)
                {
                    measure.setNote(etNote.getText().toString());
                }

                // Depends on the database opened in onStart. The button stays disabled until the
                // screen closes, so the measure is stored once.
                btnRecord.setEnabled(false);
                mDBManager.addMeasureAnglePhoto(measure);

                // Anchored to the activity's content root. The screen closes only in onDismissed,
                // so the confirmation stays visible until it times out or is swiped away.
                final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.measurement_saved), Snackbar.LENGTH_SHORT);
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

                        ActivityRecordAngle.this.finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Paired with closeDatabase in onStop, so each return to the screen reopens the database.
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
            // Up navigation closes the screen without saving; every other item goes to the default
            // handling.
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
