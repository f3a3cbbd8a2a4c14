/*
 * Stand-in for Play services' LocationServices (play-services-location), which needs the Play
 * services app, missing on this host. Its fused provider hands on to the platform LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
