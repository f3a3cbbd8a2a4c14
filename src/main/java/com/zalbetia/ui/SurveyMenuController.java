/*
 * Connects the survey screen's floating menus and buttons to a shared DrawSurfaceView, the camera
 * and the measurement store. The constructor looks up every widget in the activity's layout,
 * attaches click and touch listeners, and sets up pinch zoom only when the camera reports zoom
 * support. Measuring and colour detection are driven through public boolean flags on
 * DrawSurfaceView: each mode button sets its own flag and clears the others, and finishMeasureMode
 * clears them all. The save buttons read the colour flag to pick a colour path or an
 * angle/location path. Each path either opens a record activity with a Bundle or writes straight
 * to DatabaseManager.
 */
package com.zalbetia.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.zalbetia.customviews.colordetector.ColorItem;
import com.zalbetia.data.Measure;
import com.zalbetia.databases.DatabaseManager;
import com.zalbetia.dialogedittext.AlertEditText;
import com.zalbetia.drawsurface.DrawSurfaceView;
import com.zalbetia.location.LocationActivity;
import com.zalbetia.maps.travelerscampro.ActivityMapSurvey;
import com.zalbetia.permissions.PermissionsUtils;
import com.zalbetia.photography.camera.CameraHandler;
import com.zalbetia.travelerscampro.ActivityRecordAngle;
import com.zalbetia.travelerscampro.ActivityRecordColor;
import com.zalbetia.travelerscampro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * It extends View only so the constructor can pass the activity as context; setVisibility is
 * overridden to act on the menu container, not on this view.
 */
public class SurveyMenuController extends View {
    private Activity activity;
    private RelativeLayout layoutSurveyMenuContainer;
    private FloatingActionButton fabClose;

    /**
     * Used only to post the delayed task that re-enables the capture controls after a picture is
     * taken.
     */
    private Handler handler;

    private FloatingActionMenu fabMenuSave;
    private FloatingActionMenu fabMenuCapture;
    private FloatingActionMenu fabMenuMeasure;
    private FloatingActionMenu fabMenuMap;

    private FloatingActionButton fabSave;
    private FloatingActionButton fabQuickSave;

    private FloatingActionButton fabAddNote;
    private FloatingActionButton fabClearNote;

    private FloatingActionButton fabCapturePlain;

    private FloatingActionButton fabMeasureAngleLaser;
    private FloatingActionButton fabMeasureAngleTouch;
    private FloatingActionButton fabMeasureWidth;
    private FloatingActionButton fabMeasureHeight;
    private FloatingActionButton fabMeasureDistanceReference;
    private FloatingActionButton fabDetectColor;

    private EditText etAddNote;
    public DrawSurfaceView mDrawSurfaceView;

    /**
     * Holds the save, map, capture and measure menus in that order; every loop over it skips null
     * entries.
     */
    private List<FloatingActionMenu> menus;

    private ScaleGestureDetector mScaleDetector;
    private ProgressBar progressBar;
    /**
     * Scale factor from the previous onScale callback, compared with touchDist to decide the zoom
     * direction; it starts at 0f.
     */
    private float touchDistPrev;
    private float touchDist;
    private int zoom = 0;
    /**
     * Zoom ratios from the camera, indexed by zoom step and stored in hundredths; a value of 250
     * becomes a DrawSurfaceView zoomRatio of 2.5f.
     */
    private List<Integer> zoomRatios;
    /**
     * These two flags make each hint toast appear only once per controller instance.
     */
    private boolean isAngleTouchHelpDisplayed = false;
    private boolean isMeasureHelpDisplayed = false;
    /**
     * Starts true but is overwritten by setZoomAvailability during construction.
     */
    private boolean isZoomSupported = true;
    private CameraHandler cameraHandler;
    /**
     * Read from shared preferences here and read again on every capture, so a settings change
     * applies to the next picture.
     */
    private boolean isCaptureAndSave = false;
    private DatabaseManager mDatabaseManager;

    /**
     * The call order matters: every listener setup below dereferences widgets found by
     * initializeViews, and setZoomAvailability writes into the draw surface assigned just above.
     */
    public SurveyMenuController(CameraHandler cameraHandler, DrawSurfaceView drawSurfaceView, DatabaseManager databaseManager,
                                Activity activity, Handler handler) {
        super(activity);
        this.cameraHandler = cameraHandler;
        this.mDrawSurfaceView = drawSurfaceView;
        this.handler = handler;
        this.activity = activity;
        this.mDatabaseManager = databaseManager;

        initializeViews();
        setFABMenuListeners();
        setFABListeners();
        setViewListeners();
        setZoomAvailability(cameraHandler, activity);

        //Save captured photo and the angle measured
        isCaptureAndSave = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
                activity.getString(R.string.key_capture_and_save), false);
    }

    /**
     * If the camera supports zoom, it copies the ratio list and sets the draw surface's ratio for
     * the current step. The scale detector is created only when the list and the entry for that
     * step are non-null; otherwise mScaleDetector stays null and pinch gestures are ignored.
     */
    public void setZoomAvailability(CameraHandler cameraHandler, Activity activity) {

        isZoomSupported = cameraHandler.isZoomSupported();
        if (isZoomSupported) {
            zoomRatios = cameraHandler.getZoomRatios();

            int zoom = cameraHandler.getZoom();
            if (zoomRatios != null && zoomRatios.get(zoom) != null) {
                // Example: a current step whose ratio is 150 gives 150 / 100f = 1.5f.
                mDrawSurfaceView.zoomRatio = zoomRatios.get(zoom) / 100f;
                setZoomGestureDetector();
            }
        }
    }

    /**
     * super is never called, so only the container changes visibility. Hiding it also leaves any
     * measuring mode and snaps the capture, save and measure menus shut without animation.
     */
    @Override
    public void setVisibility(int visibility) {
        layoutSurveyMenuContainer.setVisibility(visibility);

        if (visibility != View.VISIBLE) {
            finishMeasureMode();
            fabMenuCapture.close(false);
            fabMenuSave.close(false);
            fabMenuMeasure.close(false);
        }
    }

    /**
     * Reports the container's state, matching what setVisibility changes.
     */
    public boolean isVisible() {
        return layoutSurveyMenuContainer.getVisibility() == View.VISIBLE;
    }


    /**
     * Every lookup goes through the activity, so its content view must already be set when this
     * runs; any id missing from the layout yields null.
     */
    public void initializeViews() {
        layoutSurveyMenuContainer = (RelativeLayout) activity.findViewById(R.id.layoutSurveyMenuContainer);
        etAddNote = (EditText) activity.findViewById(R.id.etAddNote);

        fabMenuSave = (FloatingActionMenu) activity.findViewById(R.id.fabMenuSave);
        fabMenuMap = (FloatingActionMenu) activity.findViewById(R.id.fabMap);
        fabMenuCapture = (FloatingActionMenu) activity.findViewById(R.id.fabMenuCapture);
        fabMenuMeasure = (FloatingActionMenu) activity.findViewById(R.id.fabMenuMeasure);
        fabMeasureDistanceReference = (FloatingActionButton) activity.findViewById(R.id.fabMeasureReference);
        fabClose = (FloatingActionButton) activity.findViewById(R.id.fabClose);
        menus = new ArrayList<FloatingActionMenu>();
        menus.add(fabMenuSave);
        menus.add(fabMenuMap);
        menus.add(fabMenuCapture);
        menus.add(fabMenuMeasure);

        //Register all menu FABs to close if the user clicks away from its bounds
        for (FloatingActionMenu m : menus) {
            // Lets each menu close itself when the user touches outside its bounds.
            if (m != null) m.setClosedOnTouchOutside(true);
        }

        fabSave = (FloatingActionButton) activity.findViewById(R.id.fabSave);
        fabQuickSave = (FloatingActionButton) activity.findViewById(R.id.fabQuickSave);

        fabAddNote = (FloatingActionButton) activity.findViewById(R.id.fabAddNote);
        fabClearNote = (FloatingActionButton) activity.findViewById(R.id.fabClearNote);

        fabCapturePlain = (FloatingActionButton) activity.findViewById(R.id.fabCapturePlain);
        fabDetectColor = (FloatingActionButton) activity.findViewById(R.id.fabDetectColor);

        fabMeasureAngleLaser = (FloatingActionButton) activity.findViewById(R.id.fabMeasureAngleLaser);
        fabMeasureAngleTouch = (FloatingActionButton) activity.findViewById(R.id.fabMeasureAngleTouch);
        fabMeasureWidth = (FloatingActionButton) activity.findViewById(R.id.fabMeasureWidth);
        fabMeasureHeight = (FloatingActionButton) activity.findViewById(R.id.fabMeasureHeight);
    }

    private void setViewListeners() {
        // Any touch on the container closes all menus and hides the note editor. It also hides the
        // reference-distance button unless width or height is being measured, then forwards the
        // event to pinch zoom.
        layoutSurveyMenuContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                for (FloatingActionMenu m : menus) {
                    if (m != null) m.close(true);
                }

                if (!mDrawSurfaceView.isMeasureWidth && !mDrawSurfaceView.isMeasureHeight)
                    fabMeasureDistanceReference.setVisibility(View.INVISIBLE);

                etAddNote.setVisibility(View.INVISIBLE);

                v.performClick();

                // Within the onTouch event handler, pass the event to the
                // ScaleGestureDetector.
                // It will analyze the touch events and inform you if any
                // scaling occurred.

                // filter out touch events if in measuring mode - easier to
                // measure and draw
                if (!mDrawSurfaceView.isMeasureMode && isZoomSupported && mScaleDetector != null) {
                    mScaleDetector.onTouchEvent(event);
                    return true;
                }
                return false;
            }
        });

        // Only the Done action is handled. It copies the typed note onto the draw surface, empties
        // the field, closes the save menu and hides the keyboard. Any other action returns false
        // so the default IME behaviour runs.
        etAddNote.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    etAddNote.setVisibility(View.INVISIBLE);
                    mDrawSurfaceView.stringAddedNote = etAddNote.getText().toString();
                    etAddNote.setText("");
                    fabMenuSave.close(true);

                    handled = true;

                    // Check if no view has focus:
                    View view = activity.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                return handled;
            }
        });
    }

    /**
     * The progress bar's range is the camera's zoom steps, from 0 to getMaxZoom, so its progress
     * always shows the current step while pinching.
     */
    private void setZoomGestureDetector() {
        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar1);
        progressBar.setMax(cameraHandler.getMaxZoom());

        mScaleDetector = new ScaleGestureDetector(
                activity,
                new ScaleGestureDetector.OnScaleGestureListener() {
                    // At gesture end the ratio is reread from the camera's final step and shown. A
                    // ratio entry of 200 gives a toast such as "Zoom 2.0x".
                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        progressBar.setVisibility(View.INVISIBLE);

                        int zoom = cameraHandler.getZoom();
                        mDrawSurfaceView.zoomRatio = zoomRatios.get(zoom) / 100f;

                        showToast(
                                "Zoom " + mDrawSurfaceView.zoomRatio + "x",
                                Toast.LENGTH_SHORT);
                    }

                    // Returning true tells the detector to keep sending onScale for this gesture.
                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        progressBar.setVisibility(View.VISIBLE);
                        return true;
                    }

                    // Returning false means the detector treats the event as unhandled and keeps
                    // accumulating. getScaleFactor therefore stays relative to the gesture start,
                    // so it grows steadily as fingers spread and touchDistPrev comparisons see a
                    // running total.
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        setZoomTouch(detector);
                        return false;
                    }

                    // Each callback moves the zoom by at most one step. With fewer than 45 steps,
                    // the factor must change by more than 0.04 since the last callback: 1.00 then
                    // 1.03 does nothing, 1.00 then 1.05 zooms in one step. With 45 or more steps,
                    // any rise or fall moves one step.
                    private void setZoomTouch(ScaleGestureDetector detector) {
                        touchDist = detector.getScaleFactor();

                        if (cameraHandler.getMaxZoom() < 45) {
                            // fewer zoom steps: require a scale change of
                            // more than 0.04 per step
                            if (touchDist > touchDistPrev + 0.04f) {
                                cameraHandler.setZoom(1);
                            } else if (touchDist < touchDistPrev - 0.04f) {
                                cameraHandler.setZoom(-1);
                            }
                        } else {
                            // 45+ zoom steps: step on any scale change
                            if (touchDist > touchDistPrev) {
                                cameraHandler.setZoom(1);
                            } else if (touchDist < touchDistPrev) {
                                cameraHandler.setZoom(-1);
                            }
                        }

                        progressBar.setProgress(cameraHandler.getZoom());

                        // Updated on every callback, even when no step was taken, so the 0.04
                        // threshold applies between consecutive callbacks rather than to a running
                        // change.
                        touchDistPrev = touchDist;
                    }
                });
    }

    private void setFABMenuListeners() {
        // A long press on the capture menu button takes a merged picture directly, without opening
        // the menu.
        fabMenuCapture.setOnMenuButtonLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                captureImage(true);
                return true;
            }
        });

        // The click opens the menu, then captures a merged picture only if the menu reports itself
        // open; captureImage closes it again.
        fabMenuCapture.setOnMenuButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenuCapture.open(true);
                if (fabMenuCapture.isOpened()) {
                    captureImage(true);
                }
            }
        });

        // The map menu never opens; its button just starts the map activity.
        fabMenuMap.setOnMenuButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentMap = new Intent(activity, ActivityMapSurvey.class);
                activity.startActivity(intentMap);
            }
        });

        // Clicking the measure menu button opens it and, if it reports itself open, leaves any
        // measuring mode and closes it.
        fabMenuMeasure.setOnMenuButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenuMeasure.open(true);
                if (fabMenuMeasure.isOpened()) {
                    finishMeasureMode();
                    fabMenuMeasure.close(true);
                }
            }
        });

        // The boolean selects width (true) or height (false), and the surface's current object
        // size for that dimension is passed along to the dialog.
        fabMeasureDistanceReference.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawSurfaceView.isMeasureWidth)
                    AlertEditText.crateDialogEdittext(activity, mDrawSurfaceView, true, mDrawSurfaceView.objectWidth);
                else
                    AlertEditText.crateDialogEdittext(activity, mDrawSurfaceView, false, mDrawSurfaceView.objectHeight);
            }
        });

        fabClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishMeasureMode();
            }
        });

    }

    /**
     * Clears all six mode flags and hides the reference and close buttons. It is called from
     * hiding the menu, from the close button and from the measure menu button.
     */
    private void finishMeasureMode() {
        //Parameters for an active measuring routine
        mDrawSurfaceView.isMeasureMode = false;
        mDrawSurfaceView.isMeasureAngleLaser = false;
        mDrawSurfaceView.isMeasureAngleTouch = false;
        mDrawSurfaceView.isMeasureWidth = false;
        mDrawSurfaceView.isMeasureHeight = false;
        mDrawSurfaceView.isDetectColor = false;

        //Visibility of the fab
        fabMeasureDistanceReference.setVisibility(View.INVISIBLE);
        fabClose.setVisibility(View.INVISIBLE);
    }

    private void setFABListeners() {

        //FabCapture
        fabCapturePlain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                captureImage(false);
            }
        });


        //FabMeasure
        fabDetectColor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                fabMenuCapture.close(true);

                mDrawSurfaceView.isMeasureAngleLaser = false;
                mDrawSurfaceView.isMeasureAngleTouch = false;
                mDrawSurfaceView.isMeasureWidth = false;
                mDrawSurfaceView.isMeasureHeight = false;
                mDrawSurfaceView.isDetectColor = true;

                fabClose.setVisibility(View.VISIBLE);
            }
        });


        //FabSave
        fabSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!mDrawSurfaceView.isDetectColor)
                    saveMeasure();
                else
                    saveColor();

                fabMenuSave.close(true);
            }
        });

        // Quick save writes straight to the database instead of opening a record screen.
        fabQuickSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!mDrawSurfaceView.isDetectColor)
                    quickSaveMeasure();
                else
                    quickSaveColor();

                fabMenuSave.close(true);
            }
        });

        //FabAddNote
        fabAddNote.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                etAddNote.setVisibility(View.VISIBLE);
                etAddNote.requestFocus();
            }
        });

        // Clearing sets the note to an empty string rather than null.
        fabClearNote.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                mDrawSurfaceView.stringAddedNote = "";
                fabMenuSave.close(true);
            }
        });

        // Each mode button below sets isMeasureMode, turns on its own flag and clears the other
        // four. The reference button is shown only for width and height.
        fabMeasureAngleLaser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                fabMenuMeasure.close(true);
                fabClose.setVisibility(View.VISIBLE);

                mDrawSurfaceView.isMeasureMode = true;
                mDrawSurfaceView.isMeasureAngleLaser = true;
                mDrawSurfaceView.isMeasureAngleTouch = false;
                mDrawSurfaceView.isMeasureWidth = false;
                mDrawSurfaceView.isMeasureHeight = false;
                mDrawSurfaceView.isDetectColor = false;

                fabMeasureDistanceReference.setVisibility(View.INVISIBLE);
            }
        });

        fabMeasureAngleTouch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                fabMenuMeasure.close(true);
                fabClose.setVisibility(View.VISIBLE);

                mDrawSurfaceView.isMeasureMode = true;
                mDrawSurfaceView.isMeasureAngleLaser = false;
                mDrawSurfaceView.isMeasureAngleTouch = true;
                mDrawSurfaceView.isMeasureWidth = false;
                mDrawSurfaceView.isMeasureHeight = false;
                mDrawSurfaceView.isDetectColor = false;

                fabMeasureDistanceReference.setVisibility(View.INVISIBLE);

                // Shown on the first touch-angle selection only.
                if (!isAngleTouchHelpDisplayed) {
                    showToast(activity.getString(R.string.hint_touch_angle),
                            Toast.LENGTH_LONG);
                    isAngleTouchHelpDisplayed = true;
                }
            }
        });

        fabMeasureWidth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                fabClose.setVisibility(View.VISIBLE);
                fabMenuMeasure.close(true);

                mDrawSurfaceView.isMeasureMode = true;
                mDrawSurfaceView.isMeasureAngleLaser = false;
                mDrawSurfaceView.isMeasureAngleTouch = false;
                mDrawSurfaceView.isMeasureWidth = true;
                mDrawSurfaceView.isMeasureHeight = false;
                mDrawSurfaceView.isDetectColor = false;

                fabMeasureDistanceReference
                        .setVisibility(View.VISIBLE);

                // isMeasureHelpDisplayed is shared with the height button, so only whichever of
                // width or height is chosen first shows its two queued hints.
                if (!isMeasureHelpDisplayed) {
                    showToast(activity.getString(R.string.hint_measure_distance), Toast.LENGTH_LONG);
                    showToast(activity.getString(R.string.hint_distance_width), Toast.LENGTH_LONG);

                    isMeasureHelpDisplayed = true;
                }
            }
        });

        fabMeasureHeight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                fabClose.setVisibility(View.VISIBLE);
                fabMenuMeasure.close(true);

                mDrawSurfaceView.isMeasureMode = true;
                mDrawSurfaceView.isMeasureAngleLaser = false;
                mDrawSurfaceView.isMeasureAngleTouch = false;
                mDrawSurfaceView.isMeasureWidth = false;
                mDrawSurfaceView.isMeasureHeight = true;
                mDrawSurfaceView.isDetectColor = false;

                fabMeasureDistanceReference
                        .setVisibility(View.VISIBLE);

                if (!isMeasureHelpDisplayed) {
                    showToast(activity.getString(R.string.hint_measure_distance), Toast.LENGTH_LONG);
                    showToast(activity.getString(R.string.hint_distance_height), Toast.LENGTH_LONG);

                    isMeasureHelpDisplayed = true;
                }
            }
        });
    }

    /**
     * Disables the capture controls, then takes the picture if write-storage permission is
     * granted, otherwise requests it and explains why. The quick save of the angle data at the end
     * runs in both cases.
     */
    private void captureImage(boolean isMergeImage) {
        fabMenuCapture.close(true);
        fabCapturePlain.setEnabled(false);
        fabMenuCapture.setLongClickable(false);
        fabMenuCapture.setClickable(false);

        // Check for required write permission
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionsUtils.requestWriteExternalPermission(activity);
            Toast.makeText(activity, R.string.application_needs_write_permission_to_save_captured_image, Toast.LENGTH_LONG).show();
        } else {
            cameraHandler.takePicture(isMergeImage);
        }

        // Give a delay and enable the FAB_capture button again
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fabCapturePlain.setEnabled(true);
                fabMenuCapture.setLongClickable(true);
                fabMenuCapture.setClickable(true);
            }
        }, 2000);

        // The preference is re-read on every capture, so toggling it in settings needs no new
        // controller.
        isCaptureAndSave = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
                activity.getString(R.string.key_capture_and_save), false);
        if (isCaptureAndSave)
            quickSaveMeasure();
    }

    /**
     * Packs the current readings into a Bundle under plain string keys and opens the angle record
     * screen with it under "data intent". Any rename here has to be mirrored where the bundle is
     * read. Location values come from LocationActivity's static fields.
     */
    private void saveMeasure() {
        Bundle data = new Bundle();
        // The stored angle is always non-negative; -12.5 is saved as 12.5.
        data.putFloat("Angle Photo", Math.abs(mDrawSurfaceView.angle));
        data.putFloat("Azimuth", mDrawSurfaceView.azimuth);
        data.putFloat("Pitch", mDrawSurfaceView.pitch);
        data.putFloat("Roll", mDrawSurfaceView.roll);
        data.putString("Address", LocationActivity.addressSingleLine);
        data.putString("Bearing", mDrawSurfaceView.bearing);
        data.putDouble("Latitude", LocationActivity.latitude);
        data.putDouble("Longitude", LocationActivity.longitude);
        data.putDouble("Altitude", LocationActivity.altitude);

        Intent intentRecord = new Intent(activity, ActivityRecordAngle.class);
        intentRecord.putExtra("data intent", data);
        activity.startActivity(intentRecord);
    }

    /**
     * Builds a Measure stamped with the current time, with the default title and a placeholder
     * note, copies the same readings saveMeasure uses, stores it, and confirms with a short toast.
     */
    private void quickSaveMeasure() {
        Measure measure = new Measure();
        measure.setDate(System.currentTimeMillis());
        measure.setTitle(activity.getString(R.string.title));
        measure.setNote(activity.getString(R.string.note_is_not_available));
        measure.setAnglePhoto(Math.abs(mDrawSurfaceView.angle));
        measure.setAngleAzimuth(mDrawSurfaceView.azimuth);
        measure.setAnglePitch(mDrawSurfaceView.pitch);
        measure.setAngleRoll(mDrawSurfaceView.roll);
        measure.setBearing(mDrawSurfaceView.bearing);

        measure.setLatitude(LocationActivity.latitude);
        measure.setLongitude(LocationActivity.longitude);
        measure.setAltitude(LocationActivity.altitude);
        measure.setAddress(LocationActivity.addressSingleLine);

        mDatabaseManager.addMeasureAnglePhoto(measure);
        Toast.makeText(activity,
                R.string.measurement_saved,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends only the selected colour's red, green and blue values and its name to the colour
     * record screen.
     */
    private void saveColor() {
        Bundle data = new Bundle();

        ColorItem colorItem = mDrawSurfaceView.colorSelected;
        data.putInt("Color Red", colorItem.getRed());
        data.putInt("Color Green", colorItem.getGreen());
        data.putInt("Color Blue", colorItem.getBlue());
        data.putString("Color Name", colorItem.getColorNameString());

        Intent intentRecord = new Intent(activity, ActivityRecordColor.class);
        intentRecord.putExtra("data intent", data);
        activity.startActivity(intentRecord);
    }

    /**
     * Sets title, note and timestamp on the draw surface's selected ColorItem object itself before
     * storing it. The toast then shows its RGB text and colour name.
     */
    private void quickSaveColor() {
        ColorItem colorItem = mDrawSurfaceView.colorSelected;
        colorItem.setTitle(activity.getString(R.string.title));
        colorItem.setNote(activity.getString(R.string.note_is_not_available));
        colorItem.setDate(System.currentTimeMillis());

        mDatabaseManager.addColor(colorItem);
        Toast.makeText(
                activity,
                activity.getString(R.string.color_saved)
                        + ", RGB: " + colorItem.getColorNameRGB()
                        + "=>"
                        + colorItem.getColorNameString(),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Shared by the zoom and hint code.
     */
    private void showToast(String msg, int length) {
        Toast.makeText(activity, msg, length).show();
    }

}
