/*
 * Stand-in for Play services' GoogleApiAvailability (play-services-base), which checks for the
 * Play services app, missing on this host. The stand-in clients need no such app (location goes to
 * the platform LocationManager), so they are always available and no error needs resolving.
 * showErrorNotification still posts a plain notification naming the error, as the real one posts
 * its resolution notification.
 */
package com.google.android.gms.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * This gives false for every code, even those the library calls resolvable, such as
     * SERVICE_MISSING.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public void showErrorNotification(Context context, int errorCode) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle("Google Play services error " + errorCode);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("play_services", "Google Play services",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("play_services");
        }
        manager.notify(errorCode, builder.build());
    }
}
