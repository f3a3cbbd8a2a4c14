/*
 * Shows a camera's live preview on this surface. The constructor registers the view for its own
 * surface callbacks. When the surface is created, the holder is attached and the preview starts.
 * Any later size or format change stops the preview and starts it again. The caller opens the
 * camera and releases it, so the camera must stay open while the surface exists.
 */
package com.zalbetia.photography.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Surface that shows the camera preview.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    public void refreshPreview() {
        mCamera.stopPreview();
        startPreview();
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        refreshPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // CameraActivity releases the camera before this surface goes away.
    }
}
