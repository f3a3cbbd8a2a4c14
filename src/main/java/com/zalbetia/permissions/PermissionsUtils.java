/*
 * Asks only for what is missing among camera and fine location, using a different request code for
 * each combination, and requests nothing when both are granted. Storage is requested separately.
 */
package com.zalbetia.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * Permission requests. The request codes are the ones CameraActivity.onRequestPermissionsResult
 * reads: 0 camera and location, 1 camera only, 2 location only, 3 storage (not handled there).
 */
public class PermissionsUtils {

    public static void checkAndRequestPermissions(Activity activity) {
        boolean camera = isGranted(activity, Manifest.permission.CAMERA);
        boolean location = isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        // The case where both are missing is tested first, so each single-permission branch below
        // means the other permission is already granted.
        if (!camera && !location) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        } else if (!camera) {
            // Code 1: location is already granted.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
        } else if (!location) {
            // Fine location is second, where the result handler reads it.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        }
    }

    public static void requestWriteExternalPermission(Activity activity) {
        // Requested without checking, even when already granted.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
    }

    private static boolean isGranted(Activity activity, String permission) {
        return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
