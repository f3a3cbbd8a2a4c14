/*
 * Acts as a launcher running inside Robolectric for one activity chosen by the activity system
 * property. It prepares the camera, permissions, sensors and a location fix through Host, builds
 * the activity through its lifecycle, and feeds sensor readings and a newer fix. It then closes
 * the first-start drawer, renders the decor view into a PNG under target/screens and prints the
 * written path. Native graphics mode and the landscape 640x360 dp xhdpi qualifiers make the drawn
 * bitmap a real picture of that screen size.
 */
package com.zalbetia.travelerscampro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.location.Location;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.zalbetia.location.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: Robolectric is the host here. Registers the cameras, grants the permissions, feeds a location fix
 * and sensor readings, builds the activity through its lifecycle and writes target/screens/NAME.png.
 * Run: mvn -q test -Dtest=Launch [-Dactivity=ActivityRuler or a full class name]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class Launch
{
    @Test
    public void start() throws Exception
    {
        String name = System.getProperty("activity", "CameraActivity");
        // A name without a dot is taken as a class in this package; for example, CameraActivity
        // becomes com.zalbetia.travelerscampro.CameraActivity. asSubclass throws if the class is
        // not an Activity.
        Class<? extends Activity> activityClass = Class.forName(name.contains(".") ? name : "com.zalbetia.travelerscampro." + name).asSubclass(Activity.class);
        Host.registerCameras();
        Host.grantAll();
        Host.addSensors();
        // This fix is pushed before the activity exists, so it is already the provider's last
        // location when the activity starts.
        Host.feedLocation(Host.location(42.6977, 23.3219, 550));
        ServiceController<LocationService> locationService = Host.serveLocationService();
        Activity activity = Robolectric.buildActivity(activityClass).setup().get();
        Host.runStartedServices(locationService);
        // Five rounds of identical accelerometer and magnetic readings, each followed by an idle
        // so the listeners' posted work runs between rounds.
        for (int i = 0; i < 5; i++)
        {
            Host.feedSensor(Sensor.TYPE_ACCELEROMETER, 0.5f, 9.6f, 1.2f);
            Host.feedSensor(Sensor.TYPE_MAGNETIC_FIELD, 20f, -5f, -40f);
            Host.idle();
        }
        Location fix = Host.location(42.6977, 23.3219, 550);
        // The elapsed-realtime stamp is put 60 seconds past now, so this fix is newer than the one
        // fed before the build.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + 60_000_000_000L);
        Host.feedLocation(fix);
        // The first start opens the drawer; the user closes it to see the camera screen.
        View drawer = activity.findViewById(R.id.drawer_layout);
        if (drawer instanceof DrawerLayout) ((DrawerLayout) drawer).closeDrawer(Gravity.LEFT, false);
        Thread.sleep(500);
        // After a real half-second pause, the main looper clock is advanced by one second, running
        // posts delayed up to that long before the screen is drawn.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; drawing it into a canvas produces real
        // pixels only because of the native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activityClass.getSimpleName() + ".png");
        // target/screens is created if missing before the file is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}
