/*
 * Paints a translucent overlay above a camera preview and onto captured photos. A background
 * thread repeatedly locks the surface canvas, refreshes orientation, angle, distance and colour
 * readings from sensors, touches and preview frames, and paints the reticle, text, leveling,
 * compass and measurement graphics. mergeImageAndCanvas runs the same render path on a captured
 * bitmap, using a scale matrix that maps surface coordinates to image size. surfaceChanged must
 * run before anything is drawn, because it builds the drawing helpers from the surface size;
 * resume starts the loop and pause stops it and detaches the camera callbacks.
 */
package com.zalbetia.drawsurface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalbetia.customviews.angleview.AngleView;
import com.zalbetia.customviews.colordetector.CameraColorDetector;
import com.zalbetia.customviews.colordetector.ColorItem;
import com.zalbetia.customviews.compass.CompassView;
import com.zalbetia.customviews.distance.DistanceMeasureView;
import com.zalbetia.drawsurface.reticle.ReticleDrawer;
import com.zalbetia.photography.autofocusmanager.FocusManager;
import com.zalbetia.photography.camera.CameraHandler;
import com.zalbetia.sensors.SensorHandler;
import com.zalbetia.travelerscampro.R;

import java.util.Date;

/**
 * Serves as the surface lifecycle callback, the render loop body, the camera handler's photo
 * merger and the receiver of raw preview frames.
 */
public class DrawSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable, CameraHandler.PhotoCanvasMerger, Camera.PreviewCallback {
    /**
     * Selects the full survey overlay or the focus-only camera overlay; update and most drawing
     * run only for MODE_SURVEY.
     */
    public int mode = MODE_SURVEY;
    //Parameters
    private long counter=0;
    private Thread mThread=null;
    /**
     * Loop flag for run: resume sets it and pause clears it, and draw also requires it.
     */
    private boolean isDrawOk=false;
    /**
     * Static, so it is shared by every instance; surfaceChanged sets it, surfaceDestroyed clears
     * it, and the render loop reads it from its own thread.
     */
    private static volatile boolean isSurfaceOk =false;
    public String stringAddedNote = "";
    /**
     * Surface size relative to a 1280x720 reference, used to scale drawn sizes; a 1920x1080
     * surface gives 1.5 on both axes.
     */
    private float ratioX=1,ratioY=1;
    public int colorText= Color.parseColor("#FFFFFF"),colorReticle=Color.parseColor("#FFFFFF");
    public String reticleStyle="1";
    public boolean isDrawReticle=true,isDrawDirectionAndElevation=true,isDrawLocation=true,isDrawCompass=true;
    public String levelingType="Square";
    public boolean isCaptureReticle=true,isCaptureLeveling=true,isCaptureDirectionElevation=true,isCaptureLocation=true,isCaptureCompass=true;
    public boolean isLatLonDegree=true;
    /**
     * Number of decimals ("0" to "3") kept for azimuth, pitch and roll in update; any other value
     * leaves the raw sensor readings.
     */
    public String accuracyDigit="1";
    public boolean isScaled =false;

    public boolean isMeasureMode =false;
    public boolean isMeasureWidth=false,isMeasureHeight=false,isMeasureAngleTouch=false,isMeasureAngleLaser=false;
    public boolean isDetectColor =false;
    /**
     * Captured image size, copied from the camera handler in setCameraHanlerCallbacks and divided
     * by the surface size to build scaleMatrix.
     */
    public int bitmapWitdh =0;
    public int bitmapHeight =0;
    private float scaleXImage=1;
    private  float scaleYImage=1;
    public String unitWeather="metric";
    public String tempreture="";
    public String weatherIcon="";
    public String reticleThickness="normal";
    /**
     * Real object size in metres; measureDistance converts it to km or cm only for display.
     */
    public float objectWidth=1;
    public float objectHeight =1;
    public float objectWidthConverted=1;
    public float objectHeightConverted =1;
    /**
     * Largest pointer count seen in the current gesture; it decides whether move events update two
     * endpoints, one mirrored endpoint, or none.
     */
    public float fingerCount =1;
    private String measureUnit="m";
    private String measureUnitObject="m";
    public float zoomRatio=1;
    public String stringDegreeSign;
    public static final int MODE_SURVEY = 0;
    public static final int MODE_CAMERA = 1;
    private Paint paintDebug;
    private CompassView mCompassView;
    private DistanceMeasureView mDistanceMeasureView;
    //Objects
    private CameraHandler cameraHandler;
    private FocusManager mFocusManager;
    private SurfaceHolder holder;
    private ReticleDrawer mReticleDrawer;
    private Matrix scaleMatrix;
    private Canvas canvas,canvasImage;
    private SensorHandler sensorHandler;
    private Date date;
    private CameraColorDetector colorDetector;
    private AngleView mAngleView;
    public ColorItem colorSelected;

    //Sensors
    public String bearing;
    //angle
    public float pitch , roll ,angle, azimuth;
    //GPS
    public float latitude,longitude,altitude;
    //Camera
    public float focalLength,horizontalViewAngle,verticalViewAngle,sensorWidth,sensorHeight,previewHeight,previewWidth;
    //measure distance
    public float distance,distanceConverted;
    /**
     * Measurement endpoints in surface pixels; touches set them, and the distance formula uses
     * their span.
     */
    public float x1MeasureDistance,x2MeasureDistance,y1MeasureDistance,y2MeasureDistance;
    //Canvas
    private float canvasHeight,canvasWidth;

    /**
     * Registers for surface callbacks and as the camera handler's merger; the reticle, compass and
     * distance helpers stay null until surfaceChanged creates them.
     */
    public DrawSurfaceView(Context context, CameraHandler cameraHandler,int mode) {
        super(context);
        this.mode = mode;
        stringDegreeSign=context.getString(R.string.degre_sign);
        paintDebug = new Paint();
        paintDebug.setStyle(Paint.Style.FILL);
        paintDebug.setColor(Color.RED);
        paintDebug.setTextSize(26);
        this.cameraHandler = cameraHandler;
        this.mFocusManager = cameraHandler.mFocusManager;
        this.holder = getHolder();
        this.holder.addCallback(this);
        // Translucent format lets the camera preview show through wherever the overlay is cleared.
        this.holder.setFormat(PixelFormat.TRANSLUCENT);
        scaleMatrix=new Matrix();
        canvasImage=new Canvas();
        cameraHandler.setMerger(this);
        sensorHandler=new SensorHandler(context);
        date=new Date(System.currentTimeMillis());
        setFocusable(true);
    }

    /**
     * Derives physical sensor size from field of view with size = 2·tan(angle/2)·focal; a 60°
     * angle and focal length 4 give 2·tan30°·4 ≈ 4.62, in focal-length units.
     */
    private void initializeCameraDistanceParameters(CameraHandler cameraHandler) {
        this.previewWidth=cameraHandler.getPreviewWidth();
        this.previewHeight=cameraHandler.getPreviewHeight();
        this.focalLength=cameraHandler.focalLength;
        this.horizontalViewAngle=cameraHandler.horizontalViewAngle;
        this.verticalViewAngle=cameraHandler.verticalViewAngle;
        this.sensorWidth= (float) (2*Math.tan(Math.toRadians(horizontalViewAngle/2))*focalLength);
        this.sensorHeight= (float) (2*Math.tan(Math.toRadians(verticalViewAngle/2))*focalLength);
    }

    @Override
    public void run() {
        // Each pass locks the canvas, renders, posts and sleeps 30 ms, so frames come at most
        // about 33 times a second.
        while (isDrawOk) {
            if (holder.getSurface().isValid() && isSurfaceOk) {
                canvas = holder.lockCanvas();
                render(canvas, false);
                holder.unlockCanvasAndPost(canvas);
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Runs only in survey mode: it copies sensor readings, picks and rounds the angle, updates the
     * clock, computes distance, and manages the colour detector.
     */
    private void update() {
        if (mode==MODE_SURVEY) {
            //Orientation
            azimuth = sensorHandler.azimuth;
            bearing = sensorHandler.bearing;
            pitch = sensorHandler.pitch;
            roll = sensorHandler.roll;
            //Angle
            AngleView angleView = mAngleView;
            // The touch angle tool supplies the angle only in measure mode with angle-touch on; a
            // local copy is used because the touch thread may null the field.
            if (isMeasureMode && angleView!=null && isMeasureAngleTouch){
                angle = angleView.angleMeasure;
            }
            else {
                // Otherwise the angle is the pitch magnitude, so a pitch of -12.34 gives 12.34,
                // which is rounded below to 12.3.
                this.angle = Math.abs(pitch);
            }
            // Scales, rounds and unscales: with "1", 123.456 gives round(1234.56)=1235, then
            // 123.5. With "0", the sensor handler's integer azimuth is used instead.
            switch (accuracyDigit) {
                case "0":
                    this.azimuth = sensorHandler.azimuthInteger;
                    this.pitch = Math.round(pitch);
                    this.roll = Math.round(roll);
                    break;
                case "1":
                    this.azimuth = Math.round(azimuth * 10) / 10f;
                    this.pitch = Math.round(pitch * 10) / 10f;
                    this.roll = Math.round(roll * 10) / 10f;
                    break;
                case "2":
                    this.azimuth = Math.round(azimuth * 100) / 100f;
                    this.pitch = Math.round(pitch * 100) / 100f;
                    this.roll = Math.round(roll * 100) / 100f;
                    break;
                case "3":
                    this.azimuth = Math.round(azimuth * 1000) / 1000f;
                    this.pitch = Math.round(pitch * 1000) / 1000f;
                    this.roll = Math.round(roll * 1000) / 1000f;
                    break;
            }
            // The angle is always kept at one decimal, whatever accuracyDigit says.
            this.angle=Math.round(this.angle*10)/10f;
            if (!isMeasureAngleTouch && mAngleView!=null){
                mAngleView=null;
            }
            //Time
            date.setTime(System.currentTimeMillis());
            //Measure
            measureDistance();
            // The detector is created on the first frame with detection on, and each frame stores
            // its chosen colour for drawing. Turning detection off stops and drops the detector,
            // so onPreviewFrame stops feeding it.
            if (isDetectColor){
                addColorDetector();
                colorSelected = colorDetector.detectColor();
            } else if (!isDetectColor && colorDetector!=null){
                removeColorDetector();
            }
        }
    }

    /**
     * Requires a non-null detector; update calls this only after checking.
     */
    public void removeColorDetector(){
        colorDetector.isUpdating=false;
        colorDetector=null;
    }
    public void addColorDetector(){
        if (colorDetector==null) {
            // Uses the preview size captured in initializeCameraDistanceParameters, so it depends
            // on surfaceChanged having run.
            colorDetector = new CameraColorDetector(getContext(), previewWidth, previewHeight, 5 * ratioX);
        }
        colorDetector.isUpdating=true;
    }
    /**
     * Pinhole estimate: distance = zoom·focal·screenPixels·realSize / (pixelSpan·sensorSize). With
     * zoom 1, focal 4, width 1080, object 2 m, span 540 and sensor 4.62: 8640/2494.8 ≈ 3.46 m.
     * Width wins when both width and height flags are set.
     */
    private void measureDistance() {
        if (isMeasureMode && (isMeasureWidth||isMeasureHeight)) {
            if (isMeasureWidth) {
                // Display conversion of the object size: 1500 becomes 1.5 km and 0.25 becomes 25
                // cm.
                if (objectWidth >= 1000) {
                    objectWidthConverted = objectWidth / 1000;
                    measureUnitObject = "km";
                } else if (objectWidth < 1) {
                    objectWidthConverted = objectWidth * 100;
                    measureUnitObject = "cm";
                } else {
                    objectWidthConverted = objectWidth;
                    measureUnitObject = "m";
                }
                distance = (zoomRatio * focalLength * getWidth() * objectWidth)/(Math.abs(x2MeasureDistance - x1MeasureDistance ) * sensorWidth);
            } else if (isMeasureHeight) {
                if (objectHeight >= 1000) {
                    objectHeightConverted = objectHeight / 1000;
                    measureUnitObject = "km";
                } else if (objectHeight < 1) {
                    objectHeightConverted = objectHeight * 100;
                    measureUnitObject = "cm";
                } else {
                    objectHeightConverted = objectHeight;
                    measureUnitObject = "m";
                }
                // The height branch uses surface height, sensor height and the vertical span, plus
                // a constant factor of 1.2.
                distance = (1.2f*zoomRatio * focalLength * getHeight() * objectHeight )/(Math.abs(y2MeasureDistance - y1MeasureDistance)  * sensorHeight);
            }
            distanceConverted =distance;
            // Picks the display unit and then rounds to one decimal: 0.5 becomes 50 cm, 2500
            // becomes 2.5 km, and 3.456 m becomes 3.5 m.
            if (distance >= 1000) {
                distanceConverted = distance / 1000;
                measureUnit = "km";
            } else if (distance < 1) {
                distanceConverted = distance * 100;
                measureUnit = "cm";
            } else {
                measureUnit = "m";
            }
            distanceConverted = Math.round(distanceConverted * 10) / 10f;
        }
    }

    private void draw(Canvas canvas,boolean isCaptureMode) {
        if (canvas != null && isDrawOk) {
            // Clears only live frames; a capture draws over photo pixels that must survive.
            if (!isCaptureMode)
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // Draw order sets layering: later items paint over the reticle, text and leveling.
            if (mode == MODE_SURVEY) {
                drawReticle(canvas, isCaptureMode);
                drawText(canvas, isCaptureMode);
                drawLeveling(canvas, isCaptureMode);
                drawAngleTouchView(canvas, isCaptureMode);
                drawColorDetector(canvas,isCaptureMode);
                drawCompass(canvas, isCaptureMode);
            } else {
                drawFocusAndMetering(canvas,isCaptureMode);
            }
            drawFocusAndMetering(canvas,isCaptureMode);
        }
    }

    private void drawFocusAndMetering(Canvas canvas, boolean isCaptureMode) {
        // Focus and metering marks appear only on the live overlay, never in captured photos.
        if (mFocusManager!=null && !isCaptureMode) {
            mFocusManager.draw(canvas);
        }
    }

    private void drawAngleTouchView(Canvas canvas, boolean isCaptureMode) {
        // A local copy, since the touch handler may null the field between the check and the draw.
        AngleView angleView = mAngleView;
        if (angleView!=null){
            angleView.draw(canvas);
        }
    }

    private void drawColorDetector(Canvas canvas, boolean isCaptureMode) {
        // Draws only while detection is on and a colour has been picked for at least one frame.
        if (mReticleDrawer != null && isDetectColor && colorDetector != null && colorSelected!=null) {
            mReticleDrawer.drawColorDetector(canvas,colorSelected,colorDetector.pointerRadius);
        }
    }

    private void drawReticle(Canvas canvas,boolean isCaptureMode) {
        // Colour detection hides the reticle. In measure mode the reticle is replaced by
        // measurement graphics, chosen in the order laser angle, width, height.
        if (!isDetectColor) {
            if (!isMeasureMode){
                // The recurring visibility rule: live frames follow the isDraw flags and captures
                // follow the isCapture flags.
                if ((!isCaptureMode && isDrawReticle) || (isCaptureMode && isCaptureReticle)) {
                    if (mReticleDrawer != null)
                        mReticleDrawer.drawReticle(canvas, reticleStyle);
                }
            } else if (isMeasureMode && !isDetectColor){
                if (mDistanceMeasureView!=null) {
                    if (isMeasureAngleLaser) {
                        mDistanceMeasureView.drawMeasureLaserAngle(canvas, pitch);
                    } else if (isMeasureWidth) {
                        mDistanceMeasureView.drawDistanceMeasureWidth(canvas, x1MeasureDistance, x2MeasureDistance, distanceConverted, objectWidthConverted, measureUnit, measureUnitObject);
                    } else if (isMeasureHeight) {
                        mDistanceMeasureView.drawDistanceMeasureHeight(canvas, y1MeasureDistance, y2MeasureDistance, distanceConverted, objectHeightConverted, measureUnit, measureUnitObject);
                    }
                }
            }
        }
    }

    private void drawCompass(Canvas canvas,boolean isCaptureMode) {
        // Compass is drawn with the azimuth already rounded by update.
        if (mCompassView!=null && ((!isCaptureMode && isDrawCompass) || (isCaptureMode && isCaptureCompass))) {
            mCompassView.drawCompass(canvas, azimuth);
        }
    }

    private void drawLeveling(Canvas canvas,boolean isCaptureMode) {
        if (mReticleDrawer != null && !isDetectColor) {
            // Live frames always show leveling; captures show it only with isCaptureLeveling; an
            // unrecognised levelingType draws nothing.
            if (!isCaptureMode || (isCaptureMode && isCaptureLeveling)) {
                switch (levelingType) {
                    case "Square":
                        mReticleDrawer.drawLevelingSquare( canvas, pitch, roll);
                        break;
                    case "Line":
                        mReticleDrawer.drawLevelingLine( canvas, pitch, roll);
                        break;
                    case "Circle":
                        mReticleDrawer.drawLevelingCircle( canvas, pitch, roll);
                        break;
                }
            }
        }
    }

    private void drawText(Canvas canvas,boolean isCaptureMode) {
        if (mReticleDrawer != null){
            // Direction text uses the rounded values from update, and location text uses the date
            // refreshed there.
            if ((!isCaptureMode && isDrawDirectionAndElevation) || (isCaptureMode && isCaptureDirectionElevation)) {
                mReticleDrawer.drawDirectionAndElevationText(canvas, azimuth, bearing, pitch, roll);
                mReticleDrawer.drawNote(canvas, stringAddedNote);
            }
            mReticleDrawer.drawNote(canvas, stringAddedNote);
            if ((!isCaptureMode && isDrawLocation) || (isCaptureMode && isCaptureLocation)) {
                mReticleDrawer.drawLocationText(canvas, date, isLatLonDegree);
            }
        }
    }

    /**
     * Clears the loop flag and then joins the thread, so no frame is in progress when sensors
     * pause and callbacks detach. It requires an earlier resume, since it joins mThread.
     */
    public void pause() {
        isDrawOk=false;
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mThread=null;
        sensorHandler.onPause();
        cameraHandler.setPreviewCallback(null);
        cameraHandler.setAutoFocusMoveCallback(null);
        cameraHandler.setErrorCallback(null);
    }

    /**
     * Starts a fresh render thread on each call and registers sensors at UI delay.
     */
    public void resume() {
        isDrawOk=true;
        isScaled =false;
        mThread=new Thread(this);
        mThread.start();
        sensorHandler.onResume(SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Shared by the loop and the merger, so a capture also advances sensor and measurement state.
     */
    private void render(Canvas canvas, boolean isCapture) {
        update();
        draw(canvas,isCapture);
    }

    //Touch event of canvas
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()){
            // The start of a touch records how many pointers are down.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                    fingerCount=event.getPointerCount();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_UP:
                // In width or height measurement, two fingers set both endpoints directly. One
                // finger sets the first endpoint and mirrors the second about the centre, so x=300
                // on a 1080-wide surface gives x2=780.
                if (isMeasureMode && (isMeasureWidth || isMeasureHeight) ){
                    // The count only rises, capped at 2, so after one of two fingers lifts, the
                    // remaining pointer no longer matches and the endpoints stay where they were.
                    if (event.getPointerCount()>fingerCount && event.getPointerCount()<=2) {
                        fingerCount=event.getPointerCount();
                    }
                    if (fingerCount==event.getPointerCount()&& event.getPointerCount()==2) {
                        x1MeasureDistance = event.getX(0);
                        y1MeasureDistance = event.getY(0);
                        x2MeasureDistance = event.getX(1);
                        y2MeasureDistance = event.getY(1);
                    } else if (fingerCount==event.getPointerCount()&& event.getPointerCount()==1)  {
                        x1MeasureDistance = event.getX();
                        x2MeasureDistance = canvasWidth - x1MeasureDistance;
                        y1MeasureDistance = event.getY();
                        y2MeasureDistance = canvasHeight - y1MeasureDistance;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Outside measure mode, lifting the finger resets the endpoints to a centred
                // default box. On 1280x720 with ratios of 1: x1=590, x2=690, y1=300, y2=400.
                if (!isMeasureMode) {
                    float lenghtX=100*ratioX;
                    float x=(canvasWidth/2)-(lenghtX/2);
                    x1MeasureDistance =x;
                    x2MeasureDistance =x+ratioX *100;

                    float lgnhtY=120*ratioY;
                    float y=(canvasHeight/2)-(lgnhtY/2);

                    y1MeasureDistance = y;
                    y2MeasureDistance = y+ratioY *100;
                }
                break;
        }
        // The angle tool is created at the first touch with angle-touch on and also receives that
        // event; turning the mode off drops it.
        if (isMeasureAngleTouch) {
            if (mAngleView==null) {
                mAngleView = new AngleView(getContext(),ratioX,ratioY, event.getX(), event.getY(),colorText);
                mAngleView.dispatchTouchEvent(event);
            } else {
                mAngleView.dispatchTouchEvent(event);
            }
        } else {
            if (mAngleView!=null) {
                mAngleView = null;
            }
        }
        // Consumes every event.
        return true;
    }
    //Used by camera handler to merge Images and drawings
    @Override
    public Bitmap mergeImageAndCanvas(Bitmap capture) {
        // Draws the overlay in place on the capture through the surface-to-image scale matrix,
        // then detaches the bitmap and returns the same object.
        canvasImage.setBitmap(capture);
        canvasImage.setMatrix(scaleMatrix);
        render(canvasImage, true);
        canvasImage.setBitmap(null);
        return capture;
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Camera parameters and callbacks are read first so the bitmap size is known before
        // setCaptureImageParams; the ratios are set before the helpers that take them.
        isSurfaceOk =true;
        initializeCameraDistanceParameters(cameraHandler);
        setCameraHanlerCallbacks();
        canvasWidth=width;
        canvasHeight=height;
        // Relies on the camera handler's focus manager being non-null.
        mFocusManager.setDrawSurfaceSize(width, height);
        // Initial endpoints use the same centred default as a finger lift outside measure mode.
        ratioX =width/1280f;
        ratioY =height/720f;
        float lenghtX=100*ratioX;
        float x=(canvasWidth/2)-(lenghtX/2);
        x1MeasureDistance =x;
        x2MeasureDistance =x+ratioX *100;

        float lgnhtY=120*ratioY;
        float y=(canvasHeight/2)-(lgnhtY/2);

        y1MeasureDistance = y;
        y2MeasureDistance = y+ratioY *100;
        setViews(width, height);
        setCaptureImageParams(width, height);
    }

    private void setCaptureImageParams(int width, int height) {
        // Maps surface to image size: a 4000-pixel-wide image over a 2000-pixel-wide surface gives
        // 2.0.
        scaleXImage =bitmapWitdh /(float) width;
        scaleYImage=bitmapHeight /(float)height;
        scaleMatrix=new Matrix();
        scaleMatrix.setScale(scaleXImage,scaleYImage);
        canvasImage.setMatrix(scaleMatrix);
    }

    private void setViews(int width,int height) {
        // The helpers are rebuilt on every size change with the current colours and thickness, so
        // changes to those take effect at the next surfaceChanged.
        mReticleDrawer =new ReticleDrawer(width/2f,height/2f, ratioX, ratioY,colorText,colorReticle,stringDegreeSign, reticleThickness);
        mCompassView =new CompassView(canvasWidth,canvasHeight,ratioX,ratioY);
        mDistanceMeasureView =new DistanceMeasureView(canvasWidth,canvasHeight,ratioX,ratioY,colorText,stringDegreeSign);
    }

    private void setCameraHanlerCallbacks() {
        cameraHandler.setPreviewCallback(this);
        // The camera handler receives its own autofocus-move and error callbacks; this view takes
        // only preview frames.
        cameraHandler.setAutoFocusMoveCallback(cameraHandler);
        cameraHandler.setErrorCallback(cameraHandler);
        this.bitmapWitdh = cameraHandler.imageWidth;
        this.bitmapHeight = cameraHandler.imageHeight;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops drawing while the loop keeps running, until pause ends it.
        isSurfaceOk =false;
    }
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Raw preview bytes reach the detector only while it exists. A local copy, since the render
        // thread may null the field between the check and the call.
        CameraColorDetector detector = colorDetector;
        if (detector!=null) {
            detector.update(data);
        }
    }
}
