/*
 * Runs the main camera screen. It opens the database, loads camera, image and overlay settings
 * from shared preferences and, once camera permission is granted, builds one CameraHandler shared
 * by a DrawSurfaceView overlay, the survey and camera menu controllers and a gesture detector. The
 * lifecycle drives the preview: onResume calls startCameraPreview, which adds the preview and
 * overlay views to the frame and pushes the stored settings into the handler. onPause tears them
 * down so the next resume rebuilds them. A navigation drawer opens the other screens and web
 * pages, and permission and location callbacks keep the preview and the location indicator in
 * step.
 */
package com.zalbetia.travelerscampro;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.zalbetia.battery.BatteryLevelManager;
import com.zalbetia.databases.DatabaseManager;
import com.zalbetia.drawsurface.DrawSurfaceView;
import com.zalbetia.location.LocationActivity;
import com.zalbetia.permissions.PermissionsUtils;
import com.zalbetia.photography.camera.CameraHandler;
import com.zalbetia.photography.camera.CameraPreview;
import com.zalbetia.preferences.SettingsActivity;
import com.zalbetia.smartruler.ActivityRuler;
import com.zalbetia.ui.CameraMenuController;
import com.zalbetia.ui.GestureDetectorMenuSwap;
import com.zalbetia.ui.SurveyMenuController;
import com.zalbetia.weather.ActivityWeather;

/**
 * Also acts as the handler's PreviewRefresher, so CameraHandler can call back here to refresh,
 * stop or start the preview.
 */
public class CameraActivity extends LocationActivity implements CameraHandler.PreviewRefresher
{
    //<editor-fold desc="VARIABLES">
    private static final String TAG = CameraActivity.class.getSimpleName();
    private RelativeLayout layoutContainer;

    /**
     * Fed every touch by dispatchTouchEvent; it is built in initializePreview with both menu
     * controllers and the overlay.
     */
    private GestureDetectorMenuSwap gestureDetectorFlipper;
    private DrawSurfaceView mDrawSurfaceView;
    private SurveyMenuController surveyMenuController;
    private CameraMenuController cameraMenuController;

    /**
     * Null whenever the preview is torn down; startCameraPreview treats null as the signal to
     * rebuild the preview and reapply all settings.
     */
    private CameraPreview mCameraPreview;
    /**
     * Created once in initializePreview and shared with the overlay and both controllers; it stays
     * null while camera permission is missing.
     */
    private CameraHandler cameraHandler;
    private FrameLayout preview;
    private Handler handler;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private DatabaseManager mDatabaseManager;
    BatteryLevelManager batteryManager;

    /**
     * Read from "first_start" with default true; onCreate stores false after the first launch, so
     * the drawer opens on its own only once.
     */
    private boolean isFirstStart = true;
    /**
     * Loaded from "key_update_displayed"; the dialog in displayUpdateNote is shown only while the
     * stored value is still false.
     */
    private  boolean isUpdateDisplayed = false;
    /**
     * Chooses which chart screen the drawer opens: line chart when true, bar chart when false.
     */
    private boolean isLineChart = true;
    /**
     * These camera mode values are only defaults until getCameraAndImageSettings overwrites them
     * from preferences; startCameraPreview hands them to the handler.
     */
    private String focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
    private String sceneMode = Camera.Parameters.SCENE_MODE_AUTO;
    private String whiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO;
    private String colorEffect = Camera.Parameters.EFFECT_NONE;
    private String antiBanding = Camera.Parameters.ANTIBANDING_AUTO;
    private int exposureCompensationIndex = 0;
    /**
     * Stored as "WIDTHxHEIGHT" and split into imageWidth and imageHeight.
     */
    private String imageSize;
    private boolean isWhiteBalanceLock = false;
    private boolean isExposureLock = false;
    private boolean isForceFocusedCapture = false;
    private boolean isFocusBeforeCapture = true;
    private boolean isWaitContinuousfocusEnd = true;

    private int imageWidth = 1920;
    private int imageHeight = 1080;
    private String imageFormat = "jpg";
    private String imageJPEGQuality = "100";
    /**
     * Parsed from imageJPEGQuality; it falls back to 100 when that text is not a number.
     */
    private int imageQuality = 100;
    private String imagePrefix = "IMG_";
    private String imageDateFormat = "yyyyMMdd_HHmmss";
    private String imageFolder = "Example Studio/Travelers Cam";
    private String imageLastCaptured = "";
    private boolean imageGPSDateAdd = false;
    private String unitWeather = "metric";
    //</editor-fold>

    //<editor-fold desc="ACTIVITY STARTING METHODS">
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this runs ahead of
        // the layout being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The database is opened here and reopened in onResume after onPause closes it.
        mDatabaseManager = DatabaseManager.getDatabaseManager(this);// open database
        mDatabaseManager.openDatabase();

        handler = new Handler();

        // cameraHandler is still null at this point, so the focus default stays auto and no
        // picture size is pushed; this call mainly loads the first-start and update flags read
        // just below.
        getCameraAndImageSettings();
        setContentView(R.layout.activity_main);
        setNavigationView();
        displayUpdateNote();

        // The preview is built here only if permission was already granted; otherwise
        // onRequestPermissionsResult builds it after the user answers.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            initializePreview();
        PermissionsUtils.checkAndRequestPermissions(this);

        // Runs after setNavigationView has already opened the drawer; only the stored flag is
        // cleared, and the in-memory field stays true for this instance.
        if(isFirstStart)
        {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("first_start", false);
            editor.commit();
        }
    }

    /**
     * Shows the update dialog at most once, guarded both by the field and by the persisted key.
     */
    private void displayUpdateNote()
    {
        if(!isUpdateDisplayed)
        {
            isUpdateDisplayed = true;
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("New Update");
            alert.setMessage(R.string.alert_rate);
            alert.setPositiveButton("GOT IT", null);
            // The RATE button opens the app's store page with an ACTION_VIEW intent, and GOT IT
            // just dismisses the dialog.
            alert.setNegativeButton("RATE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    String url = "https://play.google.com/store/apps/details?id=com.zalbetia.travelerscampro";
                    Intent intentWeb = new Intent(Intent.ACTION_VIEW);
                    intentWeb.setData(Uri.parse(url));
                    startActivity(intentWeb);
                }
            });
            alert.show();

            // Persisting the flag makes getCameraAndImageSettings load true on later launches, so
            // the dialog is not shown again.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("key_update_displayed", true);
            editor.commit();
        }
    }

    /**
     * Builds the camera objects in dependency order: the handler first, then the overlay and
     * controllers that take it, and finally the gesture detector that takes all of them.
     */
    private void initializePreview()// set camera preview
    {
        // The permission is checked again here because this runs both from onCreate and from
        // onRequestPermissionsResult.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            Toast.makeText(this, "CAMERA PERMISSON NOT GRANTED", Toast.LENGTH_LONG).show();
        else
        {
            preview = (FrameLayout) findViewById(R.id.camera_preview);
            cameraHandler = new CameraHandler(this);
            cameraHandler.setPreviewRefresher(this);
            mDrawSurfaceView =  new DrawSurfaceView(this, cameraHandler, DrawSurfaceView.MODE_CAMERA);
            // This needs mDrawSurfaceView to exist, so it must come after the overlay is
            // constructed.
            getDrawingSettings();
            layoutContainer = (RelativeLayout) findViewById(R.id.layout_container);

            surveyMenuController = new SurveyMenuController(cameraHandler, mDrawSurfaceView, mDatabaseManager, this, handler);

            cameraMenuController = new CameraMenuController(this, cameraHandler);
            // The camera menu gets a reference to the survey menu, which starts hidden.
            cameraMenuController.setSurveyMenuController(surveyMenuController);
            surveyMenuController.setVisibility(View.GONE);

            batteryManager =  new BatteryLevelManager(getApplicationContext());
            // This only attaches the listener; receiving battery updates starts with
            // registerBatteryLevel in onResume or after permission is granted.
            batteryManager.setBatteryListener(cameraMenuController);

            gestureDetectorFlipper = new GestureDetectorMenuSwap(this, surveyMenuController, mDrawSurfaceView,cameraMenuController);
        }
    }

    /**
     * Every touch goes to the gesture detector first, even ones a child view consumes.
     * gestureDetectorFlipper is assigned only in initializePreview; until then touches go only to
     * the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) { if (gestureDetectorFlipper != null) gestureDetectorFlipper.mDetector.onTouchEvent(event); return super.dispatchTouchEvent(event);}

    /**
     * Loads every camera and image preference into fields. On each call from startCameraPreview,
     * with the handler present, it also sets the picture size on the handler and the overlay
     * bitmap.
     */
    private void getCameraAndImageSettings()
    {
        isUpdateDisplayed = mSharedPreferences.getBoolean("key_update_displayed",false);
        isFirstStart = mSharedPreferences.getBoolean("first_start", true);
        isLineChart = mSharedPreferences.getBoolean(getResources().getString(R.string.key_chart_type), true);

        String focusModeDefault = Camera.Parameters.FOCUS_MODE_AUTO;
        // Continuous-picture focus becomes the default only when a handler exists and reports
        // support for it; a stored focus preference overrides either default.
        if(cameraHandler != null && cameraHandler.getSupportedFocusModes() != null && cameraHandler.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            focusModeDefault = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        focusMode = mSharedPreferences.getString(getResources().getString(R.string.key_cam_focus_mode), focusModeDefault);
        sceneMode = mSharedPreferences.getString(getResources().getString(R.string.key_cam_scene_mode),  Camera.Parameters.SCENE_MODE_AUTO);
        whiteBalance = mSharedPreferences.getString(getResources().getString(R.string.key_cam_white_balance),  Camera.Parameters.WHITE_BALANCE_AUTO);
        colorEffect = mSharedPreferences.getString(getResources().getString(R.string.key_cam_color_effect),  Camera.Parameters.EFFECT_NONE);
        antiBanding = mSharedPreferences.getString(getResources().getString(R.string.key_cam_antibanding), Camera.Parameters.ANTIBANDING_AUTO);
        isWhiteBalanceLock = mSharedPreferences.getBoolean(getResources().getString(R.string.key_cam_auto_white_balance_lock), false);
        isExposureLock = mSharedPreferences.getBoolean(getResources().getString(R.string.key_cam_auto_exposure_lock), false);
        exposureCompensationIndex = mSharedPreferences.getInt(getResources().getString(R.string.key_cam_exposure_compensation_index), 0);
        isFocusBeforeCapture = mSharedPreferences.getBoolean(getResources().getString(R.string.key_cam_focus_before_capture), true);
        isForceFocusedCapture = mSharedPreferences.getBoolean(getResources().getString(R.string.key_cam_force_focus), false);
        isWaitContinuousfocusEnd = mSharedPreferences.getBoolean(getResources().getString(R.string.key_cam_wait_continuous_focus_end), false);
        imageSize = mSharedPreferences.getString(getResources().getString(R.string.key_image_resolution), "1920x1080");

        // The stored size must contain an 'x'. For example, with "1920x1080" indexOf('x') is 4, so
        // the width is substring(0,4) = 1920 and the height is substring(5,9) = 1080.
        imageWidth = Integer.parseInt(imageSize.substring(0,imageSize.indexOf('x')));
        imageHeight = Integer.parseInt(imageSize.substring(imageSize.indexOf('x')+1, imageSize.length()));
        // This is skipped on the onCreate call, where the handler does not exist yet.
        if(cameraHandler != null)
        {
            cameraHandler.setPictureSize(imageWidth, imageHeight);
            mDrawSurfaceView.bitmapWitdh = imageWidth;
            mDrawSurfaceView.bitmapHeight = imageHeight;
        }

        imageFormat = mSharedPreferences.getString("key_image_format", imageFormat);
        imageJPEGQuality = mSharedPreferences.getString("key_image_jpg_quality", imageJPEGQuality);
        // Resetting to 100 before parsing means a non-numeric quality string leaves 100 in place
        // and only prints the stack trace.
        imageQuality = 100;
        try{imageQuality = Integer.parseInt(imageJPEGQuality);} catch (NumberFormatException e) { e.printStackTrace();}
        imagePrefix = mSharedPreferences.getString("key_image_prefix", imagePrefix);
        imageDateFormat = mSharedPreferences.getString("key_image_date_format", imageDateFormat);
        imageFolder = mSharedPreferences.getString("key_image_folder", imageFolder);
        imageGPSDateAdd = mSharedPreferences.getBoolean("key_image_geo_tagging", true);
    }

    /**
     * Copies overlay preferences onto DrawSurfaceView fields. It reassigns mSharedPreferences to
     * the default preferences first and reads the weather unit into both this activity and the
     * overlay.
     */
    private void getDrawingSettings()
    {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String colorText = mSharedPreferences.getString(getResources().getString(R.string.key_font_color),"#FFFF00");
        String colorReticle = mSharedPreferences.getString(getResources().getString(R.string.key_reticle_color),"#FF0000");

        // Color.parseColor throws on text it cannot parse, so the stored colors must be values
        // such as the "#FFFF00" default.
        mDrawSurfaceView.colorText = Color.parseColor(colorText);
        mDrawSurfaceView.colorReticle = Color.parseColor(colorReticle);
        mDrawSurfaceView.reticleStyle = mSharedPreferences.getString(getResources().getString(R.string.key_reticle_type),"2");
        mDrawSurfaceView.reticleThickness = mSharedPreferences.getString(getResources().getString(R.string.key_reticle_thickness),"normal");
        unitWeather = mSharedPreferences.getString(getResources().getString(R.string.key_weather_unit),"metric");
        mDrawSurfaceView.unitWeather = unitWeather;
        mDrawSurfaceView.isDrawDirectionAndElevation = mSharedPreferences.getBoolean(getResources().getString(R.string.key_direction_displayed),true);
        mDrawSurfaceView.isDrawReticle = mSharedPreferences.getBoolean(getResources().getString(R.string.key_reticle_displayed),true);
        mDrawSurfaceView.isDrawLocation = mSharedPreferences.getBoolean(getResources().getString(R.string.key_location_displayed),true);
        mDrawSurfaceView.levelingType = mSharedPreferences.getString(getResources().getString(R.string.key_leveling_displayed),"Square");
        mDrawSurfaceView.isDrawCompass = mSharedPreferences.getBoolean(getResources().getString(R.string.key_compass_displayed), true);
        mDrawSurfaceView.isCaptureDirectionElevation = mSharedPreferences.getBoolean(getResources().getString(R.string.key_direction_captured), true);
        mDrawSurfaceView.isCaptureReticle = mSharedPreferences.getBoolean(getResources().getString(R.string.key_reticle_captured), true);
        mDrawSurfaceView.isCaptureLocation = mSharedPreferences.getBoolean(getResources().getString(R.string.key_location_captured), true);
        mDrawSurfaceView.isCaptureLeveling = mSharedPreferences.getBoolean(getResources().getString(R.string.key_leveling_captured), true);
        mDrawSurfaceView.isCaptureCompass = mSharedPreferences.getBoolean(getResources().getString(R.string.key_compass_captured), true);
        mDrawSurfaceView.isLatLonDegree = mSharedPreferences.getBoolean(getResources().getString(R.string.key_latlong_type), true);
        mDrawSurfaceView.accuracyDigit = mSharedPreferences.getString(getResources().getString(R.string.key_accuracy_digits), "1");
    }

    private void setNavigationView()
    {
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        // The get_pro_version entry is hidden, so its case in the listener below cannot be reached
        // from this menu.
        mNavigationView.getMenu().findItem(R.id.get_pro_version).setVisible(false);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // On the very first launch the drawer opens by itself.
        if (isFirstStart) mDrawerLayout.openDrawer(Gravity.LEFT);
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem)
            {
                // Toggles the tapped item's checked state before handling it.
                if (menuItem.isChecked()) menuItem.setChecked(false);
                else menuItem.setChecked(true);

                // The drawer is closed before any screen is started, and the one shared
                // ACTION_VIEW intent serves the web cases.
                mDrawerLayout.closeDrawers();
                Intent intentWeb = new Intent(Intent.ACTION_VIEW);

                switch (menuItem.getItemId())
                {
                    case R.id.weather:
                        // The weather screen opens only with fine location permission; otherwise
                        // the permission request is made again and nothing opens.
                        if(ActivityCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        {
                            Intent intentWeather = new Intent(CameraActivity.this, ActivityWeather.class);
                            startActivity(intentWeather);
                        }
                        else PermissionsUtils.checkAndRequestPermissions(CameraActivity.this);
                        break;
                    case R.id.ruler:
                            Intent intentRuler = new Intent(CameraActivity.this, ActivityRuler.class);
                            startActivity(intentRuler);
                            break;
                    case R.id.charts:
                            Intent intentChart;
                            // isLineChart, loaded from preferences, picks line or bar charts.
                            if (isLineChart) intentChart = new Intent(CameraActivity.this, ActivityChartLine.class);
                            else intentChart = new Intent(CameraActivity.this, ActivityChartBar.class);
                            startActivity(intentChart);
                            break;
                    case R.id.records_angle:
                            Intent intentAngle = new Intent(CameraActivity.this, ActivityMeasurementList.class);
                            // The same list activity serves both record types, told apart by the
                            // "data intent" extra: 0 here, 1 for colors.
                            intentAngle.putExtra("data intent", 0);
                            startActivity(intentAngle);
                            break;
                    case R.id.records_color:
                            Intent intentColor = new Intent(CameraActivity.this, ActivityMeasurementList.class);
                            intentColor.putExtra("data intent", 1);
                            startActivity(intentColor);
                            break;
                    case R.id.preferences:
                        Intent intentPrefrences = new Intent(CameraActivity.this, SettingsActivity.class);
                        startActivity(intentPrefrences);
                        break;
                    case R.id.zalbetia:
                        intentWeb.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                        startActivity(intentWeb);
                        break;
                    case R.id.rate:
                        intentWeb.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zalbetia.travelerscampro"));
                        startActivity(intentWeb);
                        break;
                    case R.id.get_pro_version:
                        intentWeb.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zalbetia.travelerscampro"));
                        startActivity(intentWeb);
                        break;
                    case R.id.contact:
                        // The email intent is addressed through a mailto URI and carries the app
                        // name as its subject.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setType("text/plain");
                        emailIntent.setData(Uri.parse("mailto:" + getString(R.string.email_thracian_software)));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // With no app able to handle the chooser, ActivityNotFoundException is
                        // caught and a toast is shown instead.
                        try { startActivity(Intent.createChooser(emailIntent, "Send email using...")); }
                        catch (ActivityNotFoundException ex) { Toast.makeText(CameraActivity.this, "No email clients installed.", Toast.LENGTH_SHORT).show(); }
                        break;
                    case R.id.privacy_policy:
                        intentWeb.setData(Uri.parse("https://privacy-policy.example/home"));
                        startActivity(intentWeb);
                        break;
                    default:
                        // Any menu id not listed above only shows a toast.
                        Toast.makeText(getApplicationContext(), "Under Construction", Toast.LENGTH_SHORT).show();
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Resources are released in this order: the database, then the camera and views, then the
        // battery listener. The null checks cover the case where initializePreview never ran.
        if(mDatabaseManager != null) mDatabaseManager.closeDatabase();
        stopCameraPreview();
        if(batteryManager != null) batteryManager.unRegisterBatteryLevel();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reverses onPause: the battery listener is registered and the database is reopened before
        // the preview restarts.
        if(batteryManager != null) batteryManager.registerBatteryLevel();
        if(mDatabaseManager != null) mDatabaseManager.openDatabase();
        startCameraPreview();
    }

    /**
     * Delegates to the current CameraPreview, which exists only between startCameraPreview and
     * stopCameraPreview.
     */
    @Override
    public void refreshCameraPreview() { mCameraPreview.refreshPreview(); }

    @Override
    public void stopCameraPreview()
    {
        // Without camera permission none of the camera objects were built, so nothing is released.
        if(ActivityCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) // if there is a permission for camera
        {
            // The camera is released before the views are detached. The drawing thread is then
            // paused so it stops rendering into a surface that is being removed.
            cameraHandler.releaseCamera();
            mDrawSurfaceView.pause();
            preview.removeView(mCameraPreview); // remove camera preview from screen
            preview.removeView(mDrawSurfaceView); // remove canvas from screen
            // Removing the surface callback stops the detached preview from getting more surface
            // events. Setting the field to null then makes the next startCameraPreview rebuild
            // everything.
            mCameraPreview.getHolder().removeCallback(mCameraPreview);
            mCameraPreview = null;
        }
    }

    @Override
    public void startCameraPreview()
    {
        if(ActivityCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) // if there is a permission for camera
        {
            // The preview is rebuilt only after stopCameraPreview or on the first start; otherwise
            // only the menu lists and indicator below are refreshed.
            if (mCameraPreview == null)
            {
                // The camera must be reopened before CameraPreview is constructed, because the
                // preview is given cameraHandler.mCamera.
                cameraHandler.onResume();
                mCameraPreview = new CameraPreview(this, cameraHandler.mCamera); // set surface holder
                // Marks the overlay as a media overlay so its surface stays above the camera
                // preview surface added first.
                mDrawSurfaceView.setZOrderMediaOverlay(true);
                preview.addView(mCameraPreview); // add surface holder
                preview.addView(mDrawSurfaceView);// add canvas
                mDrawSurfaceView.resume(); // start thread of drawing loop

                // Settings are read again now that the handler exists, so changes made in the
                // settings screen apply on return. The focus default can then be continuous
                // picture and the picture size reaches the handler.
                getCameraAndImageSettings();
                cameraHandler.setCameraModesParameters(antiBanding, focusMode, sceneMode, colorEffect, whiteBalance, exposureCompensationIndex, isWhiteBalanceLock, isExposureLock, isFocusBeforeCapture,  isForceFocusedCapture, isWaitContinuousfocusEnd);
                cameraHandler.setImageParameters(imageFormat, imageQuality, imagePrefix, imageDateFormat, imageFolder, imageGPSDateAdd);
                // The setters above only store values; this call applies them to the camera.
                cameraHandler.setCameraParameters();
                getDrawingSettings();
            }

            // These run on every call, even when the preview already exists.
            cameraMenuController.setCameraMenuLists();
            if(isLocationConnectionOn) cameraMenuController.setLocationIndicator(true);
            else cameraMenuController.setLocationIndicator(false);
        }
    }
    //</editor-fold>

    //<editor-fold desc="PERMISSIONS"> FINISH ACTIVITY IF CAMERA PERMISSION NOT GRANTED
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // For request codes 0 and 1 the first result decides everything: if granted, the camera
        // objects are built, the preview starts and battery updates begin; if denied or empty, the
        // activity finishes.
        if(requestCode == 1 || requestCode == 0)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                initializePreview();
                startCameraPreview();
                if(batteryManager != null) batteryManager.registerBatteryLevel();
            }else finish();
        }
        // For request codes 0 and 2, a granted second result starts location updates.
        if((requestCode == 2 || requestCode == 0) && grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)
            startLocationTransmission();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1501 with RESULT_OK is handled; it tells the camera menu that the image was
        // deleted.
        if(requestCode == 1501 && resultCode == Activity.RESULT_OK) cameraMenuController.setImageDeleted();
    }

    @Override public void onConnected(Bundle connectionHint)
    {
        super.onConnected(connectionHint);
        // Connection callbacks can arrive before initializePreview has built the controller, hence
        // the null check.
        if(cameraMenuController != null)cameraMenuController.setLocationIndicator(true);
    }

    @Override public void onConnectionFailed(ConnectionResult result)
    {
        super.onConnectionFailed(result);
        // Same null guard as onConnected; a failed connection turns the location indicator off.
        if(cameraMenuController != null)cameraMenuController.setLocationIndicator(false);
    }
    //</editor-fold>
}
