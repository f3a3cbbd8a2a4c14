/*
 * Stand-in for Play services' FusedLocationProviderApi (play-services-location), which needs the
 * Play services app, missing on this host. It hands on to the platform LocationManager: updates
 * come from the GPS provider (high accuracy only) and the network provider at the request's
 * interval, merged so that fixes reach the listener no faster than the fastest interval.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Play services declares this as an interface whose request and remove methods return
 * PendingResult<Status>, not void.
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The most recent of the providers' last known locations, or null when none has one.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location last = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) last = location;
        }
        return last;
    }

    /**
     * Must be called on a looper thread, which then receives the updates.
     */
    public void requestLocationUpdates(GoogleApiClient client, final LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            private Location lastSent;

            @Override
            public void onLocationChanged(Location location) {
                if (lastSent == null || location.getTime() - lastSent.getTime() >= request.getFastestInterval()) {
                    lastSent = location;
                    listener.onLocationChanged(location);
                }
            }

            // Needed before API 30, where these have no default; the fused API reports none of them.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        LocationManager manager = manager(client);
        for (String provider : manager.getAllProviders()) {
            // && binds tighter than ||, so the network provider is asked at every priority, even
            // the no-power one under which Play services makes no request of its own, and GPS only
            // at high accuracy.
            if (provider.equals(LocationManager.NETWORK_PROVIDER) || provider.equals(LocationManager.GPS_PROVIDER)
                    && request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                manager.requestLocationUpdates(provider, request.getInterval(), 0, forwarder);
            }
        }
        forwarders.put(listener, forwarder);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) manager(client).removeUpdates(forwarder);
    }
}
