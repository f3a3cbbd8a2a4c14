/*
 * Stand-in for the Google Maps SDK (play-services-maps), which needs the Play services app that
 * this host lacks. See MapView.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    final List<MarkerOptions> markers = new ArrayList<>();
    CameraUpdate camera;
    private final MapView view;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        view.invalidate();
    }

    /**
     * Returns nothing, where the SDK returns the new Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
    }
}
