/*
 * Holds the survey and camera menu controllers and the drawing surface, and on a qualifying fling
 * flips all three together: the survey menu goes, the camera menu shows and the surface mode
 * becomes MODE_CAMERA. The detector is built in the constructor with this object as its listener.
 */
package com.zalbetia.ui;

import android.app.Activity;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zalbetia.drawsurface.DrawSurfaceView;

/**
 * Swaps from the survey menu back to the camera menu on a fast vertical fling, the reverse of
 * CameraMenuController.onFling. The activity feeds every touch to mDetector.
 */
public class GestureDetectorMenuSwap extends GestureDetector.SimpleOnGestureListener {

    public GestureDetectorCompat mDetector;
    private SurveyMenuController surveyMenuController;
    private DrawSurfaceView mDrawSurfaceView;
    private CameraMenuController cameraMenuController;

    public GestureDetectorMenuSwap(Activity activity, SurveyMenuController surveyMenuController,
                                   DrawSurfaceView drawSurfaceView, CameraMenuController cameraMenuController) {
        this.surveyMenuController = surveyMenuController;
        this.mDrawSurfaceView = drawSurfaceView;
        this.cameraMenuController = cameraMenuController;
        mDetector = new GestureDetectorCompat(activity, this);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Velocity is in pixels per second, and either direction counts. Below 1700, or with the
        // survey menu hidden, nothing changes.
        if (Math.abs(velocityY) > 1700 && surveyMenuController.isVisible()) {
            surveyMenuController.setVisibility(View.GONE);
            cameraMenuController.setVisibility(View.VISIBLE);
            mDrawSurfaceView.mode = DrawSurfaceView.MODE_CAMERA;
        }
        // The fling is reported as not handled, even after a swap.
        return false;
    }
}
