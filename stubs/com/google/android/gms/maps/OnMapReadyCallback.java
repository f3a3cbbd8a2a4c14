/*
 * Stand-in for the Google Maps SDK (play-services-maps), which needs the Play services app that
 * this host lacks. See MapView.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
