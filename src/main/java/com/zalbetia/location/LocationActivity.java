/*
 * Starts and binds LocationService when fine location is granted, listens for its BROADCAST_OK
 * broadcasts and copies each fix into public static fields. Any class can read those fields
 * without a reference to the activity. The binding is used only to attach this activity to the
 * service's GoogleApiClient, whose callbacks keep isLocationConnectionOn current. onDestroy undoes
 * the bind and the receiver registration only if startLocationTransmission ran.
 */
package com.zalbetia.location;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Base activity that runs LocationService and keeps the latest fix it broadcasts in static
 * fields, which the drawing and the saved measures read.
 */
public class LocationActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Shared by every instance and kept after the activity is gone; CameraHandler and
     * ActivityMapSurvey treat 0, 0 as no fix yet.
     */
    public static double latitude = 0.0;
    public static double longitude = 0.0;
    public static double altitude = 0.0;
    public static String locationString = "";
    public static String addressInfo = "";
    public static String addressSingleLine = "";

    protected SharedPreferences mSharedPreferences;
    /**
     * True from the client's onConnected until a suspension, a failure or a service disconnect.
     */
    protected boolean isLocationConnectionOn = false;
    /**
     * Guards onDestroy, since unbinding or unregistering something that was never registered
     * throws IllegalArgumentException.
     */
    private boolean isTransmissionStarted = false;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The client is null when Play services is unavailable.
            GoogleApiClient client = ((LocationService.MyLocalBinder) service).getService().getGoogleApiClient();
            if (client != null) {
                // Registering here, after the bind completes, is what lets onConnected and the
                // failure callbacks below reach this activity.
                client.registerConnectionCallbacks(LocationActivity.this);
                client.registerConnectionFailedListener(LocationActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isLocationConnectionOn = false;
        }
    };

    private BroadcastReceiver mLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra keeps the previous value instead of resetting it to 0.
            latitude = intent.getDoubleExtra("LATITUDE", latitude);
            longitude = intent.getDoubleExtra("LONGITUDE", longitude);
            altitude = intent.getDoubleExtra("ALTITUDE", altitude);
            locationString = intent.getStringExtra("LATITUDE_FORMATTED") + ", " + intent.getStringExtra("LONGITUDE_FORMATTED");
            addressInfo = intent.getStringExtra("ADDRESS");
            // The service joins the address lines with line separators.
            addressSingleLine = addressInfo.replace(System.getProperty("line.separator"), ", ");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Without the permission nothing starts here; startLocationTransmission is protected and
        // can be called later, for example once the permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            startLocationTransmission();
    }

    protected void startLocationTransmission() {
        Intent intent = new Intent(this, LocationService.class);
        // Starting the service as well as binding it keeps the service running after onDestroy
        // drops the binding, until it is stopped.
        startService(intent);
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter(LocationService.BROADCAST_OK);
        // From Android 13 a receiver states whether other apps may reach it; the service sends
        // only within this app.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(mLocationReceiver, filter, RECEIVER_NOT_EXPORTED);
        else registerReceiver(mLocationReceiver, filter);
        isTransmissionStarted = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isTransmissionStarted) {
            unbindService(mServiceConnection);
            unregisterReceiver(mLocationReceiver);
            isTransmissionStarted = false;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        isLocationConnectionOn = true;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        isLocationConnectionOn = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        isLocationConnectionOn = false;
    }
}
