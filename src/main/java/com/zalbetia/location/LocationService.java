package com.zalbetia.location;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Background service that tracks the device location through Google Play services
 * and broadcasts each update.
 */

public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Log tag for this service. The output here goes to System.out, so the tag is not used.
     */
    public final static String TAG = "MyService";
    public static final String BROADCAST_OK = "DONE";
    /**
     * These fields are static, so any class can read the latest fix without binding. They keep
     * their values until the next update.
     */
    public static String locationString = "";
    public static String latDegString = "";
    public static String longDegString = "";
    public static String addressInfo = "";
    /**
     * Latitude, longitude and altitude are written only by convertLatLangToDegrees, and only when
     * it has a non-null location.
     */
    public static double latitude = 0.0;
    public static double longitude = 0.0;
    public static double altitude = -500.0;

    /**
     * Holds the altitude from before rounding. A later reading of exactly 0.0 is replaced by this
     * full-precision value.
     */
    public static double altitudePrev = 0.0;


    /**
     * onBind hands out this binder. getService() returns this same object, so clients must be in
     * the same process.
     */
    private final IBinder mBinder = new MyLocalBinder();
    protected static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * Provides the entry point to Google Play services.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private LocationRequest mLocationRequest;
    /**
     * Represents a geographical location.
     */
    private Location mCurrentLocation;

    /**
     * Time when the location was updated
     */
    private String mLastUpdateTime;

    /**
     * Represents a geographical location.
     */
    private Location mLastLocation;

    /**
     * Request code for a Play services error dialog. A service has no activity to show one on,
     * so checkPlayServices posts the error notification, which takes no request code.
     */
    protected static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    public LocationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLastUpdateTime = "";
        // If Play services is unavailable, mGoogleApiClient stays null. The start, stop and update
        // paths all check for that, so the service then runs but never reports a location.
        if (checkPlayServices()) {
            // Build a GoogleApiClient with access to the location services
            // through {@link LocationServices} API.
            buildGoogleApiClient();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((mGoogleApiClient != null) && ((!mGoogleApiClient.isConnecting()) || (!mGoogleApiClient.isConnected()))){
            // connect() is asynchronous, so the printed state right after it is usually false. The
            // location work starts in onConnected.
            mGoogleApiClient.connect();
            System.out.println("LocationService mGoogleApiClient.isConnected(): " + mGoogleApiClient.isConnected());

        }
        Toast.makeText(this.getApplicationContext(),"LocationService onStartCommand()",Toast.LENGTH_LONG).show();
        // START_STICKY lets the system recreate the service after killing it, possibly with a null
        // intent. The intent is never read here.
        return START_STICKY;
    }

    /**
     * Check the device to make sure it has the Google Play services APK. If
     * it doesn't and the error is resolvable, post the error notification (a service has no
     * activity to show a dialog on).
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);

        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.showErrorNotification(this, result);
            }
            // Any result other than SUCCESS disables location tracking, whether or not a
            // notification was posted.
            return false;
        }
        return true;
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the LocationServices API.
     */
    private void buildGoogleApiClient() {
        // This only builds the client. Connecting happens in onStartCommand, and the results
        // arrive in this service's callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // The request is built together with the client, so it is non-null whenever the client
        // exists.
        createLocationRequest();
    }

    /**
     * Sets up the location request with high accuracy priority.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is inexact. You
        // may not receive updates at all if no location sources are available, or you may
        // receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(40000L);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates more frequently than this value.
        mLocationRequest.setFastestInterval(20000L);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void  startLocationUpdates() {
        System.out.println("LocationService: startLocationUpdates()");
        // requestLocationUpdates needs a connected client. Before onConnected this call does
        // nothing.
        if ((mGoogleApiClient !=null) && (mGoogleApiClient.isConnected())){
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        // The caller must make sure the client is non-null and connected. onDestroy checks this
        // first.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        System.out.println("LocationService: stopLocationUpdates()");
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * Reverse-geocodes mCurrentLocation, which must be non-null. The lookup is synchronous.
     * addressInfo is overwritten only when an address is found, so after a failure the previous
     * address stays in place.
     */
    private void getAddressFromCoordinates() {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocation(mCurrentLocation.getLatitude(), mCurrentLocation
                    .getLongitude(), 1);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Service not available", Toast.LENGTH_LONG).show();
        } catch (IllegalArgumentException e) {
            Toast.makeText(this, "Invalid latitude or longitude values", Toast.LENGTH_LONG).show();
        }

        // If the reverse geocode returned an address
        if (addresses != null && addresses.size() != 0) {
            // Get the first address
            Address address = addresses.get(0);

            ArrayList<String> addressFragments = new ArrayList<String>();

            // Fetch the address lines using getAddressLine and join them.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            addressInfo =  TextUtils.join(System.getProperty("line.separator"), addressFragments);
        }
        else {
            Toast.makeText(this, "No address was found", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Copies the fix into the static fields and fills locationString. A null location leaves every
     * field unchanged.
     */
    private void convertLatLangToDegrees() {
        if (mCurrentLocation != null) {
            latitude=mCurrentLocation.getLatitude();
            longitude=mCurrentLocation.getLongitude();
            altitude=mCurrentLocation.getAltitude();
            // Keep the previous altitude when the new reading reports none
            if ((altitude == 0.0) && (altitudePrev != 0.0))
                altitude = altitudePrev;
            altitudePrev = altitude;
            // Rounds to one decimal. For example, 123.456 becomes round(1234.56) = 1235, which
            // gives 123.5. Halves round upward, so -12.35 becomes -12.3.
            altitude = ((double) Math.round(altitude*10))/10;
            locationString = LatLongConverter.getFormattedLocationInDegree(latitude, longitude);
        }
 }
    /**
     * Broadcasts the current location, time and address.
     */
    private void sendLocation() {

        // Requires a non-null mCurrentLocation. The formatted extras read the static latitude and
        // longitude, so convertLatLangToDegrees must run before this.
        Intent broadcastIntent = new Intent();

        // Set the action, the receiving package and the location extras
        broadcastIntent.setAction(BROADCAST_OK);
        // Setting the package delivers the broadcast only to receivers in this app.
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.putExtra("LATITUDE", mCurrentLocation.getLatitude());
        broadcastIntent.putExtra("LONGITUDE", mCurrentLocation.getLongitude());
        // This is the raw altitude from the fix, without the zero substitution or rounding applied
        // to the static field.
        broadcastIntent.putExtra("ALTITUDE", mCurrentLocation.getAltitude());
        broadcastIntent.putExtra("LATITUDE_FORMATTED",LatLongConverter.getFormattedLatitudeInDegree(latitude));
        broadcastIntent.putExtra("LONGITUDE_FORMATTED",LatLongConverter.getFormattedLongitudeInDegree(longitude));
        broadcastIntent.putExtra("TIME",mLastUpdateTime);
        // This may be empty or belong to an earlier fix, because onConnected broadcasts without
        // geocoding.
        broadcastIntent.putExtra("ADDRESS",addressInfo);
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Updates are removed and the client is cleared while it is connected. A client that is
        // still connecting is disconnected too, so it never connects for a destroyed service.
        if ((mGoogleApiClient !=null) && (mGoogleApiClient.isConnected())){
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        } else if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        Toast.makeText(getApplicationContext(), "LocationService onDestroy()", Toast.LENGTH_LONG).show();

    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // Gets the best and most recent location currently available, which may be null
        // in rare cases when a location is not available.
        if (mCurrentLocation == null) {
            // The last known location is fetched only when there is no current fix, so a reconnect
            // keeps the newer location.
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            // This records when the location was read, not when the fix was taken.
            mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());

            convertLatLangToDegrees();
        }

        if (mCurrentLocation != null) {
            System.out.println("LocationService: onConnected() sendLocation()");
            sendLocation();
        } else {
            Toast.makeText(this.getApplicationContext(), "No previous location info is available!", Toast.LENGTH_SHORT).show();
        }
        //Requesting the location updates
        startLocationUpdates();
    }

    /**
     * This is only logged. Nothing here reconnects or retries.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        System.out.println("GoogleApiClient connection has been suspended");
    }

    /**
     * This is only logged. The service keeps running without location updates.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        System.out.println("GoogleApiClient connection has failed");

    }

    /**
     * Callback that fires when the location changes.
     */
    @Override
       public void onLocationChanged(Location location) {
        // A null location still replaces the stored one, and then nothing is broadcast.
        mCurrentLocation = location;
        if (mCurrentLocation != null) {
            mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
            System.out.println("LocationService: onLocationChanged() sendLocation()");
            // The order matters. The statics are filled first and the address is looked up second,
            // so the broadcast carries values from this fix. The address is an exception when the
            // lookup fails.
            convertLatLangToDegrees();
            getAddressFromCoordinates();
            sendLocation();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // Class used for the client Binder.
    public class MyLocalBinder extends Binder {
        public LocationService getService() {
            // Return this instance of LocationService so clients can call public methods
            return LocationService.this;
        }
    }
}
