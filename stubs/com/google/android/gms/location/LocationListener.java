/*
 * Stand-in for Play services' fused LocationListener (play-services-location), which needs the
 * Play services app, missing on this host. FusedLocationProviderApi forwards platform fixes to it.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
