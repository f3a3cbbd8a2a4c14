/*
 * Shows a map centred on the last fix held in LocationActivity and adds one titled marker for each
 * stored photo angle measure that has coordinates. The map arrives asynchronously, so all map work
 * happens in onMapReady.
 */
package com.zalbetia.maps.travelerscampro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalbetia.data.Measure;
import com.zalbetia.databases.DatabaseManager;
import com.zalbetia.location.LocationActivity;
import com.zalbetia.travelerscampro.R;

/**
 * Map centred on the current position with a marker for each stored angle measure that has
 * coordinates, titled with the measure's title.
 */
public class ActivityMapSurvey extends AppCompatActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_survey);
        ((MapView) findViewById(R.id.map_view)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Zoom level 14 on LocationActivity's static fields; before any fix these are 0, 0, so the
        // map then opens at that point.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LocationActivity.latitude, LocationActivity.longitude), 14));
        DatabaseManager dbManager = DatabaseManager.getDatabaseManager(this);
        // The database is opened only for the single read below and closed again before returning.
        dbManager.openDatabase();
        // Measures saved without a location fix have 0, 0.
        for (Measure measure : dbManager.getMeasureListAnglePhoto()) {
            // One non-zero coordinate is enough, so a measure on the equator or on the prime
            // meridian still gets a marker.
            if (measure.getLatitude() != 0 || measure.getLongitude() != 0)
                map.addMarker(new MarkerOptions().position(new LatLng(measure.getLatitude(), measure.getLongitude())).title(measure.getTitle()));
        }
        dbManager.closeDatabase();
    }
}
