/*
 * Opens camera cameraId, records its focal length and view angles, and wraps reads and writes of
 * Camera.Parameters. Settings chosen elsewhere are stored by setCameraModesParameters and
 * setImageParameters and pushed to the camera together by setCameraParameters. A capture runs
 * takePicture, may wait in onAutoFocus or onAutoFocusMoving, then shoot, then onPictureTaken,
 * which decodes, may merge, writes the file with GPS EXIF from LocationActivity, restarts the
 * preview and notifies listeners. isCapturingImage and isWaitingFocus carry that sequence across
 * camera callbacks. The listener setters must be called before the first capture or error.
 */
package com.zalbetia.photography.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.media.ExifInterface;
import android.os.Environment;

import com.zalbetia.location.LocationActivity;
import com.zalbetia.photography.autofocusmanager.FocusManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Owns the android.hardware.Camera: reads and applies its parameters, runs focus and captures
 * pictures to files.
 */
public class CameraHandler implements Camera.AutoFocusMoveCallback, Camera.ErrorCallback,
        Camera.AutoFocusCallback, Camera.PictureCallback {

    /**
     * Implemented by the owner of the preview surface; switchCamera and onError call it, so it
     * must be set before either can run.
     */
    public interface PreviewRefresher {
        void refreshCameraPreview();
        void stopCameraPreview();
        void startCameraPreview();
    }

    /**
     * Receives the path of each picture written; not called when decoding or writing fails.
     */
    public interface OnImageFileWritten {
        void onImageFileWritten(String path);
    }

    /**
     * Called after every completed capture once the preview has restarted, whether or not a file
     * was written.
     */
    public interface OnPictureTaken {
        void onPictureTaken();
    }

    /**
     * Returns the bitmap to save in place of the capture when takePicture was called with merge
     * true.
     */
    public interface PhotoCanvasMerger {
        Bitmap mergeImageAndCanvas(Bitmap capture);
    }

    /**
     * Null between releaseCamera and the next openCamera; the null checks below cover callers that
     * run in that gap.
     */
    public Camera mCamera;
    /**
     * Toggled between 0 and 1 by switchCamera; openCamera opens whichever id it holds.
     */
    public int cameraId = 0;
    public FocusManager mFocusManager;
    /**
     * Picture size chosen by setPictureSize; both stay 0 until then, and setCameraParameters
     * leaves the camera's own size while the width is 0.
     */
    public int imageWidth;
    public int imageHeight;
    /**
     * Read on each openCamera; if the read throws, they keep the previous camera's values, or 0.
     */
    public float focalLength;
    public float horizontalViewAngle;
    public float verticalViewAngle;
    /**
     * True from takePicture until onPictureTaken, or until a forced focus fails; while true,
     * further takePicture calls are ignored.
     */
    public boolean isCapturingImage = false;

    private PreviewRefresher previewRefresher;
    private OnImageFileWritten imageWrittenListener;
    private OnPictureTaken pictureTakenListener;
    private PhotoCanvasMerger merger;

    /**
     * Last values given to setCameraModesParameters, kept so setCameraParameters can apply them
     * again to whichever camera is open.
     */
    private String antiBanding, focusMode, sceneMode, colorEffect, whiteBalance;
    private int exposureCompensationIndex;
    private boolean isWhiteBalanceLock, isExposureLock;
    /**
     * Choose the path in takePicture: focus first in auto or macro mode, wait for continuous focus
     * to settle, and whether a failed focus cancels the shot.
     */
    private boolean isFocusBeforeCapture, isForceFocusedCapture, isWaitContinuousFocusEnd;

    /**
     * Read by writeImage to name, encode and geotag each file.
     */
    private String imageFormat, imagePrefix, imageDateFormat, imageFolder;
    private int imageQuality;
    private boolean isGeoTag;

    /**
     * Merge flag of the capture in progress, read in onPictureTaken.
     */
    private boolean isMergeImage;
    // A capture waits for autofocus (auto, macro) or for continuous focus to stop moving.
    private boolean isWaitingFocus;
    /**
     * Last state reported by onAutoFocusMoving; cleared on release.
     */
    private boolean isFocusMoving;

    /**
     * The camera is opened at once, so construction fails with Camera.open's RuntimeException when
     * the camera cannot be opened; FocusManager receives this handler.
     */
    public CameraHandler(Activity activity) {
        openCamera();
        mFocusManager = new FocusManager(activity, this);
    }

    private void openCamera() {
        mCamera = Camera.open(cameraId);
        Camera.Parameters p = mCamera.getParameters();
        // Cameras that do not report these keys leave the values unparsable.
        try {
            focalLength = p.getFocalLength();
            horizontalViewAngle = p.getHorizontalViewAngle();
            verticalViewAngle = p.getVerticalViewAngle();
        } catch (NullPointerException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        if (mCamera == null)
            openCamera();
    }

    /**
     * Requires an open camera; mCamera is null afterwards, so onResume reopens it. The flags are
     * cleared so a capture left unfinished does not block the next takePicture.
     */
    public void releaseCamera() {
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        isCapturingImage = isWaitingFocus = isFocusMoving = false;
    }

    /**
     * Only flips cameraId between 0 and 1; openCamera reads that field, so any camera opened after
     * this call is the other one.
     */
    public void switchCamera() {
        previewRefresher.stopCameraPreview();
        cameraId = cameraId == 0 ? 1 : 0;
        previewRefresher.startCameraPreview();
    }

    @Override
    public void onError(int error, Camera camera) {
        // The camera died: reopen it with a new preview.
        previewRefresher.stopCameraPreview();
        previewRefresher.startCameraPreview();
    }

    /**
     * Camera.getParameters returns a new copy on each call, so every setter below must pass its
     * changed copy back through setParameters, or the change is lost.
     */
    private Camera.Parameters params() {
        return mCamera.getParameters();
    }

    /**
     * A null list, which Camera.Parameters returns for unsupported features, counts as
     * unsupported.
     */
    private static boolean isSupported(List<String> values, String value) {
        return values != null && values.contains(value);
    }

    //<editor-fold desc="GETTERS">
    public int getCameraCount() { return Camera.getNumberOfCameras(); }

    public List<String> getSupportedFlashModes() { return params().getSupportedFlashModes(); }

    public List<String> getSupportedWhiteBalance() { return params().getSupportedWhiteBalance(); }

    public List<String> getSupportedFocusModes() { return params().getSupportedFocusModes(); }

    public List<String> getSupportedScenesModes() { return params().getSupportedSceneModes(); }

    public List<String> getSupportedColorEffects() { return params().getSupportedColorEffects(); }

    /**
     * Reads the raw "iso-values" key, or returns null when the camera does not report it; the
     * split does not trim, so "100, 200" gives "100" and " 200".
     */
    public List<String> getSupportedISOValues() {
        String values = params().get("iso-values");
        return values == null ? null : Arrays.asList(values.split(","));
    }

    public String getWhiteBalance() { return params().getWhiteBalance(); }

    // Also read by FocusManager's delayed reset, which may run after the camera is released.
    public String getFocusMode() { return mCamera == null ? null : params().getFocusMode(); }

    public String getSceneMode() { return params().getSceneMode(); }

    public String getColorEffect() { return params().getColorEffect(); }

    /**
     * An index, not EV: the offset in EV is the index times getExposureCompensationStep, so index
     * 2 with step 0.5 is +1 EV.
     */
    public int getExposureComensationIndex() { return params().getExposureCompensation(); }

    public int getMaxExposureCompensation() { return params().getMaxExposureCompensation(); }

    public int getMinExposureCompensation() { return params().getMinExposureCompensation(); }

    public float getExposureCompensationStep() { return params().getExposureCompensationStep(); }

    public int getMaxNumMeteringAreas() { return params().getMaxNumMeteringAreas(); }

    public int getMaxFocusAreas() { return params().getMaxNumFocusAreas(); }

    public List<Area> getMeteringAreas() { return params().getMeteringAreas(); }

    public List<Area> getFocusAreas() { return params().getFocusAreas(); }

    public boolean isAutoWhiteBalanceLockSupported() { return params().isAutoWhiteBalanceLockSupported(); }

    public boolean isAutoExposureLockSupported() { return params().isAutoExposureLockSupported(); }

    public boolean isZoomSupported() { return params().isZoomSupported(); }

    /**
     * Ratios in hundredths, indexed by zoom step; the entry at getZoom() is the current
     * magnification, and 150 means 1.5x.
     */
    public List<Integer> getZoomRatios() { return params().getZoomRatios(); }

    public int getZoom() { return params().getZoom(); }

    public int getMaxZoom() { return params().getMaxZoom(); }

    public int getPreviewWidth() { return params().getPreviewSize().width; }

    public int getPreviewHeight() { return params().getPreviewSize().height; }
    //</editor-fold>

    //<editor-fold desc="SETTERS">
    public void setWhiteBalance(String value) {
        // Like the setters that follow, it passes the value unchecked; setParameters throws a
        // RuntimeException when the camera rejects it.
        Camera.Parameters p = params();
        p.setWhiteBalance(value);
        mCamera.setParameters(p);
    }

    public void setFocusMode(String value) {
        Camera.Parameters p = params();
        p.setFocusMode(value);
        mCamera.setParameters(p);
    }

    public void setISO(String value) {
        Camera.Parameters p = params();
        // Raw key paired with the "iso-values" list read above.
        p.set("iso", value);
        mCamera.setParameters(p);
    }

    public void setSceneMode(String value) {
        Camera.Parameters p = params();
        p.setSceneMode(value);
        mCamera.setParameters(p);
    }

    public void setColorEffect(String value) {
        Camera.Parameters p = params();
        p.setColorEffect(value);
        mCamera.setParameters(p);
    }

    public void setExposureCompensation(int index) {
        Camera.Parameters p = params();
        p.setExposureCompensation(index);
        mCamera.setParameters(p);
    }

    public void setAutoWhiteBalanceLock(boolean lock) {
        Camera.Parameters p = params();
        p.setAutoWhiteBalanceLock(lock);
        mCamera.setParameters(p);
    }

    public void setAutoExposureLock(boolean lock) {
        Camera.Parameters p = params();
        p.setAutoExposureLock(lock);
        mCamera.setParameters(p);
    }

    // The menu also sends "off" to a front camera that may have no flash.
    public void setFlashMode(String mode) {
        Camera.Parameters p = params();
        if (isSupported(p.getSupportedFlashModes(), mode)) {
            p.setFlashMode(mode);
            mCamera.setParameters(p);
        }
    }

    public void setZoom(int step) {
        Camera.Parameters p = params();
        // Moves the zoom relative to its current step; results outside 0..getMaxZoom are dropped
        // rather than clamped, so at step 0 a step of -1 does nothing.
        int zoom = p.getZoom() + step;
        if (zoom >= 0 && zoom <= p.getMaxZoom()) {
            p.setZoom(zoom);
            mCamera.setParameters(p);
        }
    }

    public void setMeteringAreas(List<Area> areas) {
        Camera.Parameters p = params();
        p.setMeteringAreas(areas);
        mCamera.setParameters(p);
    }

    public void setFocusAreas(List<Area> areas) {
        Camera.Parameters p = params();
        p.setFocusAreas(areas);
        mCamera.setParameters(p);
    }

    // The three callback setters run from DrawSurfaceView.pause, after the camera is released.
    public void setPreviewCallback(Camera.PreviewCallback callback) {
        if (mCamera != null)
            mCamera.setPreviewCallback(callback);
    }

    public void setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback callback) {
        if (mCamera != null)
            mCamera.setAutoFocusMoveCallback(callback);
    }

    public void setErrorCallback(Camera.ErrorCallback callback) {
        if (mCamera != null)
            mCamera.setErrorCallback(callback);
    }

    public void autoFocus() {
        mCamera.autoFocus(this);
    }

    // FocusManager's delayed reset may come after release, or while a capture waits for focus.
    public void cancelAutoFocus() {
        if (mCamera != null && !isWaitingFocus)
            mCamera.cancelAutoFocus();
    }

    public void setPictureSize(int width, int height) {
        // Picks the supported size with the smallest sum of width and height differences, the
        // first one winning ties. Asking for 4000x3000 among 4032x3024 (distance 56) and 3264x2448
        // (distance 1288) picks 4032x3024. Only the fields change; setCameraParameters applies
        // them. With no sizes listed, the previous values stay.
        int best = Integer.MAX_VALUE;
        for (Camera.Size size : params().getSupportedPictureSizes()) {
            int distance = Math.abs(size.width - width) + Math.abs(size.height - height);
            if (distance < best) {
                best = distance;
                imageWidth = size.width;
                imageHeight = size.height;
            }
        }
    }

    public void setCameraModesParameters(String antiBanding, String focusMode, String sceneMode,
            String colorEffect, String whiteBalance, int exposureCompensationIndex,
            boolean isWhiteBalanceLock, boolean isExposureLock, boolean isFocusBeforeCapture,
            boolean isForceFocusedCapture, boolean isWaitContinuousFocusEnd) {
        // Only stores the values; nothing reaches the camera until setCameraParameters runs.
        this.antiBanding = antiBanding;
        this.focusMode = focusMode;
        this.sceneMode = sceneMode;
        this.colorEffect = colorEffect;
        this.whiteBalance = whiteBalance;
        this.exposureCompensationIndex = exposureCompensationIndex;
        this.isWhiteBalanceLock = isWhiteBalanceLock;
        this.isExposureLock = isExposureLock;
        this.isFocusBeforeCapture = isFocusBeforeCapture;
        this.isForceFocusedCapture = isForceFocusedCapture;
        this.isWaitContinuousFocusEnd = isWaitContinuousFocusEnd;
    }

    public void setImageParameters(String format, int quality, String prefix, String dateFormat,
            String folder, boolean geoTag) {
        // format serves both as the file extension and as the encoder choice: "png" in any case
        // means PNG, and anything else means JPEG.
        imageFormat = format;
        imageQuality = quality;
        imagePrefix = prefix;
        imageDateFormat = dateFormat;
        imageFolder = folder;
        isGeoTag = geoTag;
    }

    /**
     * Applies the stored settings. Values the opened camera does not list are skipped, since the
     * other camera may support fewer modes.
     */
    public void setCameraParameters() {
        // All changes go to one copy and reach the camera in a single setParameters at the end, so
        // the camera never holds a half-applied set.
        Camera.Parameters p = params();
        if (isSupported(p.getSupportedAntibanding(), antiBanding)) p.setAntibanding(antiBanding);
        if (isSupported(p.getSupportedFocusModes(), focusMode)) p.setFocusMode(focusMode);
        if (isSupported(p.getSupportedSceneModes(), sceneMode)) p.setSceneMode(sceneMode);
        if (isSupported(p.getSupportedColorEffects(), colorEffect)) p.setColorEffect(colorEffect);
        if (isSupported(p.getSupportedWhiteBalance(), whiteBalance)) p.setWhiteBalance(whiteBalance);
        if (p.isAutoWhiteBalanceLockSupported()) p.setAutoWhiteBalanceLock(isWhiteBalanceLock);
        if (p.isAutoExposureLockSupported()) p.setAutoExposureLock(isExposureLock);
        // Kept in range for the open camera: index 3 with a range of -2..2 is skipped, and the
        // camera keeps its current value.
        if (exposureCompensationIndex >= p.getMinExposureCompensation()
                && exposureCompensationIndex <= p.getMaxExposureCompensation())
            p.setExposureCompensation(exposureCompensationIndex);
        if (imageWidth > 0) p.setPictureSize(imageWidth, imageHeight);
        mCamera.setParameters(p);
    }

    public void setPreviewRefresher(PreviewRefresher refresher) { previewRefresher = refresher; }

    public void setOnImageWrittenListener(OnImageFileWritten listener) { imageWrittenListener = listener; }

    public void setOnPictureTakenListener(OnPictureTaken listener) { pictureTakenListener = listener; }

    public void setMerger(PhotoCanvasMerger photoCanvasMerger) { merger = photoCanvasMerger; }
    //</editor-fold>

    //<editor-fold desc="FOCUS AND CAPTURE">
    @Override
    public void onAutoFocusMoving(boolean moving, Camera camera) {
        // Continuous focus reports start and stop; a capture that takePicture left waiting for the
        // lens to settle is shot on the stop event.
        isFocusMoving = moving;
        mFocusManager.onAutoFocusMoving(moving);
        if (!moving && isWaitingFocus)
            shoot();
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // With a capture waiting, success shoots, and failure also shoots unless a focused capture
        // is forced; otherwise the capture is abandoned.
        mFocusManager.onAutoFocus(success);
        if (isWaitingFocus) {
            if (success || !isForceFocusedCapture) {
                shoot();
            } else {
                // Abandoned: both flags clear so a new takePicture is accepted, and no listener is
                // told.
                isWaitingFocus = false;
                isCapturingImage = false;
            }
        }
    }

    public void takePicture(boolean merge) {
        // The camera refuses a second capture while one runs; the self-timer may fire while paused.
        if (isCapturingImage || mCamera == null) return;
        isCapturingImage = true;
        isMergeImage = merge;
        // Read before any wait starts, from the camera's current parameters rather than the stored
        // focusMode.
        String mode = getFocusMode();
        if (isFocusBeforeCapture && ("auto".equals(mode) || "macro".equals(mode))) {
            // Only auto and macro use a one-shot autoFocus; its callback calls shoot.
            isWaitingFocus = true;
            mCamera.autoFocus(this);
        } else if (isWaitContinuousFocusEnd && isFocusMoving) {
            // Only entered while the lens is moving, since the stop event in onAutoFocusMoving is
            // the only thing that ends this wait.
            isWaitingFocus = true;
        } else {
            shoot();
        }
    }

    private void shoot() {
        // Cleared first so cancelAutoFocus works again once the shot is under way.
        isWaitingFocus = false;
        mCamera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Mutable so the merger can draw onto the decoded capture.
        options.inMutable = true;
        Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        String path = null;
        if (image != null)
            path = writeImage(isMergeImage ? merger.mergeImageAndCanvas(image) : image);
        // The preview has to be restarted after every takePicture.
        mCamera.startPreview();
        // Cleared before the listener runs, so the listener can start the next capture.
        isCapturingImage = false;
        pictureTakenListener.onPictureTaken();
        if (path != null)
            imageWrittenListener.onImageFileWritten(path);
    }

    private String writeImage(Bitmap image) {
        // Folder relative to the external storage root; if mkdirs fails, the write below fails
        // with an IOException and no path is returned.
        File folder = new File(Environment.getExternalStorageDirectory(), imageFolder);
        folder.mkdirs();
        boolean isPng = "png".equalsIgnoreCase(imageFormat);
        // Name is prefix, formatted time and extension; prefix "IMG_", pattern "HHmmss" and format
        // "jpg" at 14:05:09 give IMG_140509.jpg.
        File file = new File(folder, imagePrefix
                + new SimpleDateFormat(imageDateFormat, Locale.US).format(new Date()) + "." + imageFormat);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG ignores the quality value; JPEG uses it.
            image.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, imageQuality, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // 0, 0 is the location fields' value before any fix.
        if (isGeoTag && !isPng && (LocationActivity.latitude != 0 || LocationActivity.longitude != 0)) {
            try {
                ExifInterface exif = new ExifInterface(file.getPath());
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toRationalDMS(LocationActivity.latitude));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, LocationActivity.latitude < 0 ? "S" : "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toRationalDMS(LocationActivity.longitude));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, LocationActivity.longitude < 0 ? "W" : "E");
                // Altitude in hundredths of a metre as an unsigned rational, so -123.456 becomes
                // 12346/100 with ref "1" for below sea level.
                exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, Math.round(Math.abs(LocationActivity.altitude) * 100) + "/100");
                exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, LocationActivity.altitude < 0 ? "1" : "0");
                exif.saveAttributes();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.getPath();
    }

    /**
     * Degrees as EXIF rationals, for example 42.5125 gives "42/1,30/1,45000/1000".
     */
    private static String toRationalDMS(double value) {
        // For 42.5125 this gives 42 degrees, then 0.5125 times 60 is 30.75, so 30 minutes, and
        // 0.75 times 60000 gives 45000 thousandths of a second.
        value = Math.abs(value);
        int degrees = (int) value;
        value = (value - degrees) * 60;
        int minutes = (int) value;
        return degrees + "/1," + minutes + "/1," + Math.round((value - minutes) * 60000) + "/1000";
    }
    //</editor-fold>
}
