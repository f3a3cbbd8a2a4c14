/*
 * Stand-in for the Google Maps SDK (play-services-maps), which needs the Play services app that
 * this host lacks. See MapView.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    /**
     * Works without map initialisation, unlike the SDK, which throws.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
