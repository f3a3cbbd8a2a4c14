/*
 * Static helpers shared by the tests and by Launch that play the system's part around the app.
 * They register camera infos and parameters in ShadowCamera, grant permissions on the
 * application's shadow, push location fixes and sensor events, bind and start LocationService,
 * idle the main looper and reset the DatabaseManager singleton. Order matters: cameras,
 * permissions and the service binder must be in place before an activity is built. Started-service
 * intents are delivered after setup, and idle() runs whatever those steps posted. startCamera
 * chains all of this into one call for the camera screen tests.
 */
package com.zalbetia.travelerscampro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zalbetia.databases.DatabaseManager;
import com.zalbetia.location.LocationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Plays the host's part for the start and the tests: cameras, permissions, location and sensors. */
public final class Host
{
    private Host() {}

    public static Application app() { return RuntimeEnvironment.getApplication(); }

    /** A back camera (0) and a front one (1), the back one with the parameters a real device reports. */
    public static void registerCameras()
    {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // Each camera is opened just to store parameters; ShadowCamera keeps them per id after
        // release, so the activity later reads these values.
        for (int id = 0; id < 2; id++)
        {
            Camera camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            parameters.set("focal-length", "4.0");
            parameters.set("horizontal-view-angle", "60.0");
            parameters.set("vertical-view-angle", "45.0");
            parameters.set("whitebalance-values", "auto,daylight,cloudy-daylight");
            parameters.set("scene-mode-values", "auto,night,landscape");
            parameters.set("effect-values", "none,mono,sepia");
            parameters.set("iso-values", "auto,100,400");
            parameters.set("zoom-supported", "true");
            // The three zoom ratios (100, 150 and 200) match a max-zoom of 2, since the ratio list
            // has max-zoom + 1 entries.
            parameters.set("max-zoom", "2");
            parameters.set("zoom-ratios", "100,150,200");
            camera.setParameters(parameters);
            camera.release();
        }
    }

    /**
     * Permissions are granted on the application's shadow, so every activity and service checking
     * them sees the grant.
     */
    public static void grant(String... permissions) { shadowOf(app()).grantPermissions(permissions); }

    /**
     * Grants the camera, fine and coarse location, and external storage write permissions
     * together.
     */
    public static void grantAll()
    {
        grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static Location location(double latitude, double longitude, double altitude)
    {
        // A GPS-provider fix with 5 m accuracy, stamped with the current wall-clock time.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    public static void feedLocation(Location location)
    {
        // The shadow LocationManager hands the fix to registered listeners; idling runs any work
        // they post.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    public static SensorManager sensorManager() { return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE); }

    public static void addSensors()
    {
        // Without these sensors, getDefaultSensor returns nothing for the three types, so
        // listeners cannot register and feedSensor has no sensor to attach.
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ROTATION_VECTOR})
            shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(type));
    }

    public static void feedSensor(int type, float... values)
    {
        // Requires addSensors first: the event is built around the default sensor of the given
        // type and sent to every registered listener, timestamped with System.nanoTime.
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager().getDefaultSensor(type)).setValues(values).setTimestamp(System.nanoTime()).build());
    }

    /** Android creates a bound service and hands its binder to whoever binds; Robolectric needs to be told. */
    public static ServiceController<LocationService> serveLocationService()
    {
        // create() runs the service's onCreate. Its binder from onBind is registered for the
        // service's component, so a later bindService connects to this instance; this must be done
        // before the activity binds.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), LocationService.class), service.get().onBind(null));
        return service;
    }

    /** Delivers the startService calls made so far to the service, as Android would. */
    public static void runStartedServices(ServiceController<LocationService> service)
    {
        // Drains every queued startService intent, each delivered with flags 0 and start id 1.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; )
            service.withIntent(intent).startCommand(0, 1);
        idle();
    }

    /**
     * Runs every task that is due now on the main looper without advancing its clock.
     */
    public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** A new process: DatabaseManager's singleton is built again, on this test's application. */
    public static DatabaseManager freshDatabase()
    {
        // The private static field "instance" is cleared so getDatabaseManager constructs a new
        // manager on the current application.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        return DatabaseManager.getDatabaseManager(app());
    }

    /** Taps the drawer item of a started CameraActivity, closes that activity and returns the intent it started. */
    public static Intent startedFromDrawer(int itemId)
    {
        org.robolectric.android.controller.ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        android.support.design.widget.NavigationView drawer = camera.get().findViewById(R.id.navigation_view);
        // performIdentifierAction runs the same handler a tap on that drawer item would.
        drawer.getMenu().performIdentifierAction(itemId, 0);
        Intent started = shadowOf(camera.get()).getNextStartedActivity();
        camera.pause().stop().destroy();
        return started;
    }

    /** The user answers the activity's pending permission request on the system's screen, granting or refusing each in turn;
     * returns the request code. */
    public static int answerPermissions(Activity activity, boolean... grants)
    {
        Intent request;
        while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals((request = shadowOf(activity).getNextStartedActivity()).getAction())) ;
        // grants is read in step with the requested names and must have at least that many
        // entries; each true also grants that permission for later checks.
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++)
        {
            if (grants[i]) grant(names[i]);
            results[i] = grants[i] ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The request code is taken from the last recorded request; receiveResult then delivers
        // the names and results back to the activity.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return code;
    }

    /** A camera that, as a device does, hands takePicture a real JPEG (mid grey) of its picture size; current is the last opened. */
    @org.robolectric.annotation.Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera
    {
        /**
         * The last camera opened through this shadow; tests read parameters and invoke callbacks
         * through it.
         */
        public static Camera current;
        @org.robolectric.annotation.RealObject private Camera self;

        @org.robolectric.annotation.Implementation
        protected static Camera open(int id) { return current = ShadowCamera.open(id); }

        @org.robolectric.annotation.Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
        {
            // The image is as large as the current picture size, so a photo decoded later has the
            // width reported by getPictureSize.
            Camera.Size size = self.getParameters().getPictureSize();
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(size.width, size.height, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < size.width; x++) for (int y = 0; y < size.height; y++) image.setRGB(x, y, 0x808080);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            // A write into a memory stream is not expected to fail; any IOException fails the test
            // as an AssertionError.
            try { javax.imageio.ImageIO.write(image, "jpg", out); } catch (java.io.IOException e) { throw new AssertionError(e); }
            // Only the JPEG callback is called; the shutter and raw callbacks are never invoked.
            jpeg.onPictureTaken(out.toByteArray(), self);
        }
    }

    /**
     * CameraActivity as the launcher builds it, drawer closed: both cameras (Robolectric would keep their parameters
     * from an earlier test), the back one also reporting the given keys and values; every permission; the location service.
     */
    public static org.robolectric.android.controller.ActivityController<CameraActivity> startCamera(String... back)
    {
        // Clears ShadowCamera's static parameter map, so values set by a previous test or an
        // earlier startCamera call do not carry over.
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(ShadowCamera.class, "cameraParameters").clear();
        registerCameras();
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // back holds key, value pairs, such as "flash-mode-values", "auto,on,off,torch"; an odd
        // count makes back[i + 1] go out of range.
        for (int i = 0; i < back.length; i += 2) parameters.set(back[i], back[i + 1]);
        camera.setParameters(parameters);
        camera.release();
        // Permissions and the service binder come before setup so the activity's start finds both;
        // the service's start commands are delivered only after the activity has issued them.
        grantAll();
        ServiceController<LocationService> service = serveLocationService();
        org.robolectric.android.controller.ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        runStartedServices(service);
        ((android.support.v4.widget.DrawerLayout) controller.get().findViewById(R.id.drawer_layout)).closeDrawer(android.view.Gravity.LEFT, false);
        idle();
        return controller;
    }
}
