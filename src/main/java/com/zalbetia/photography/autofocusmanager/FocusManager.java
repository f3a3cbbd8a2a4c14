/*
 * Manages tap-to-focus and metering for a camera preview and keeps an on-screen focus ring in step
 * with them. A tap or metering request becomes a square around the touch point. The square is
 * pushed back inside the drawing surface, scaled into the camera's -1000..1000 area space and
 * passed to the CameraHandler listener. One state field moves from idle to focusing on a tap, then
 * to success or fail in onAutoFocus. updateFocusUI mirrors each change to the PieRenderer. Delayed
 * messages on a main-looper handler cancel touch focus after one second and clear the
 * continuous-focus ring after half a second.
 */
package com.zalbetia.photography.autofocusmanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera.Area;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import com.zalbetia.photography.camera.CameraHandler;

import java.util.ArrayList;
import java.util.List;

public class FocusManager {

    private static final String TAG = "CAM_FocusManager";

    /**
     * Message codes handled by MainHandler; each is queued with a delay and removed again when a
     * newer event supersedes it.
     */
    private static final int RESET_TOUCH_FOCUS = 0;
    private static final int RESET_CONTINUOUS_FOCUS = 1;
    private static final String METERING_SPOT = "spot";
    private static final String METERING_CENTER = "center-weighted";
    private static final String METERING_MATRIX = "matrix";

    /**
     * Delays in milliseconds, as sendEmptyMessageDelayed expects.
     */
    private static final int RESET_TOUCH_FOCUS_DELAY = 1000;
    private static final int RESET_CONTINUOUS_FOCUS_DELAY = 500;

    private static final int STATE_IDLE = 0;             // Focus is not active.
    private static final int STATE_FOCUSING = 1;         // Focus is in progress.
    // Focus is in progress and the camera should take a picture after focus finishes.
    private static final int STATE_FOCUSING_SNAP_ON_FINISH = 2;
    private static final int STATE_SUCCESS = 3;          // Focus finishes and succeeds.
    /**
     * Focus finished without success.
     */
    private static final int STATE_FAIL = 4;

    private CameraHandler listener;
    // Size of the drawing surface, used to map screen coordinates to camera coordinates.
    private static  volatile int surfaceViewWidth = 2000;
    /**
     * These fields are static, so every FocusManager shares them. With the 2000 default, a pixel x
     * maps to camera x - 1000, because x * 2000 / 2000 - 1000 = x - 1000.
     */
    private static volatile int surfaceViewHeight = 2000 ;
    /**
     * Last focus point in surface pixels. Taps, metering, setDrawSurfaceSize and
     * setFocusPositionCenter all overwrite it.
     */
    private static volatile float xFocus;
    private static volatile float yFocus;
    private PieRenderer mPieRenderer;
    private Context mContext;
    /**
     * Half the side of the focus square. The constructor replaces it with the renderer's radius,
     * so the camera area matches the drawn ring.
     */
    private int focusAreaRadius = 50;


    /**
     * Static like the surface size, so all instances see one focus state.
     */
    private static volatile int mState = STATE_IDLE;

    /**
     * Last touch square in pixels; kept as fields but only read inside getCameraAreaFromTouch.
     */
    private int leftTouch;
    private int rightTouch;
    private int topTouch;
    private int bottomTouch;

    private int leftCamAxis;
    private int topCamAxis;
    private int rightCamAxis;
    private int bottomAxis;

    private Paint paintDebug;

    /**
     * True between setTouchMetering and stopToucMetering. While set, a tap cancels the current
     * autofocus first, and continuous-focus movement is ignored.
     */
    private boolean isMeteringActive = false;
    /**
     * Only gates draw; focus and metering calls still run when false.
     */
    public boolean isActive = true;
    private Handler mHandler;

    /**
     * The handler is bound to the main looper, so the delayed resets run on the UI thread.
     */
    public FocusManager(Context context, CameraHandler _listener) {
        mContext = context;
        listener = _listener;
        mPieRenderer = new PieRenderer(mContext);
        focusAreaRadius = mPieRenderer.mRadius;
        mHandler = new MainHandler(mContext.getMainLooper());
        paintDebug = new Paint();
        paintDebug.setStyle(Paint.Style.FILL);
        paintDebug.setColor(Color.WHITE);
        paintDebug.setTextSize(26);
    }

    /**
     * Also recentres the focus point; for example, 1080 by 1920 puts it at (540, 960).
     */
    public void setDrawSurfaceSize (int width, int height){
        surfaceViewWidth = width;
        surfaceViewHeight = height;
        xFocus = surfaceViewWidth / 2.0f;
        yFocus = surfaceViewHeight / 2.0f;
        mPieRenderer.setLayout(width, height);
    }

    public void draw(Canvas canvas ) {
        if (isActive)
            mPieRenderer.draw(canvas);
    }

    /**
     * In continuous-picture mode any non-focusing state shows success. In other modes idle shows
     * nothing new, because only success and fail are handled.
     */
    public void updateFocusUI() {
        if (mState == STATE_FOCUSING || mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            // Popup the focus indicator.
            mPieRenderer.showStart();
        } else {
            if ("continuous-picture".equals(listener.getFocusMode())) {
                mPieRenderer.showSuccess(false);
            } else if (mState == STATE_SUCCESS) {
                mPieRenderer.showSuccess(false);
            } else if (mState == STATE_FAIL) {
                mPieRenderer.showFail(false);
            }
        }
    }

    /**
     * Builds a square with sides of 2 * size around the point and slides it back inside the
     * surface without shrinking it. With a 1000-pixel surface, x = 30 and size 50, left is -20, so
     * the square becomes 0..100. This also moves xFocus and yFocus to the input point.
     */
    private List<Area> getCameraAreaFromTouch(float xInput, float yInput, int  size) {
        xFocus = xInput;
        yFocus = yInput;
        leftTouch = (int) (xFocus - size);
        rightTouch = (int) (xFocus + size);
        topTouch = (int) (yFocus - size);
        bottomTouch = (int) (yFocus + size);
        // Shift the rectangle back inside the surface when it crosses an edge
        if (leftTouch < 0) {
            leftTouch = 0;
            rightTouch = leftTouch + 2 * size;
        }
        if (rightTouch > surfaceViewWidth) {
            rightTouch = surfaceViewWidth;
            leftTouch = rightTouch - 2 * size;
        }
        if (topTouch < 0) {
            topTouch = 0;
            bottomTouch = topTouch + 2 * size;
        }
        if (bottomTouch > surfaceViewHeight) {
            bottomTouch = surfaceViewHeight;
            topTouch = bottomTouch - 2 * size;
        }
        Rect touchRect = new Rect(leftTouch, topTouch, rightTouch, bottomTouch);
        return convertScreenToCameraArea(touchRect);
    }
    /**
     * Sets metering to the touched area.
     */

    public void setTouchMetering(float xInput, float yInput, boolean force) {
        // A camera without metering-area support makes this a no-op. force also moves the
        // renderer's metering marker.
        if (listener.getMaxNumMeteringAreas() > 0) {
            isMeteringActive = true;
            listener.setMeteringAreas(getCameraAreaFromTouch(xInput, yInput, mPieRenderer.getSize()));
            if (force)
                mPieRenderer.setMetering(xInput, yInput);
        }
    }

    /**
     * Clears only the marker and the flag; the camera keeps the metering areas last passed to it.
     */
    public void stopToucMetering() {
        mPieRenderer.stopMetering();
        isMeteringActive = false;
    }



    /**
     * Sets metering center weighted.
     */
    public void setCenterBasedMetering(String center_type) {
        // Clearing first means any type other than spot or center, such as matrix, leaves the
        // camera with no metering areas.
        listener.setMeteringAreas(null);
        if (listener.getMaxNumMeteringAreas() > 0) {
            int meteringRectX = 50;
            int meteringRectY = 50;
            switch (center_type ) {
                case METERING_SPOT:
                    meteringRectX = 150;
                    meteringRectY = 150;
                    break;
                case METERING_CENTER:
                    meteringRectX = 700;
                    meteringRectY = 700;
                    break;
                default:
                    break;
            }
           // Spot gives a 300-unit square and center-weighted a 1400-unit square, both centred in
           // the 2000-unit camera space, with weight 1.
           if (METERING_SPOT.equals(center_type) || METERING_CENTER.equals(center_type)) {
               List<Area> areas = new ArrayList<Area>();
               Area centerWeightArea =
                       new Area(new Rect( -meteringRectX, -meteringRectY, meteringRectX, meteringRectY), 1);
               areas.add(centerWeightArea);
               listener.setMeteringAreas(areas);
               System.out.println ("FM CENTER BASED metering listener rect " + listener.getMeteringAreas().get(0).rect);
           }
           System.out.println("FM CENTER BASED  metering areas " + listener.getMeteringAreas());
        }
    }

    /**
     * Initialize the focus areas if the camera supports it.
     */
    public void initializeFocusAreas(float xInput, float yInput) {
        // Only macro and auto use a touch focus area; every other mode clears the focus areas.
        if (listener.getMaxFocusAreas() > 0) {
            String focusMode = listener.getFocusMode();
            if (focusMode.equals("macro") || focusMode.equals("auto")) {
                listener.setFocusAreas(getCameraAreaFromTouch(xInput, yInput, focusAreaRadius));
            } else {
                listener.setFocusAreas(null);
                         }
        }
    }

    /**
     * Handles the touch event for reloading the autofocus.
     */
    public void onSingleTapUp(MotionEvent event) {
        // A null event keeps the previous focus point and skips setting focus areas, but auto or
        // macro mode still starts autofocus.
        if (event != null) {
            xFocus = event.getX();
            yFocus = event.getY();
        }
        // Let users be able to cancel previous autofocus immediately
        // and start a new autofocus. We do nothing if the focus mode is
        // neither auto nor macro.

        boolean autoFocusMode = false;
        if (listener.getFocusMode().equals("auto"))
            autoFocusMode = true;
        else if (listener.getFocusMode().equals("macro"))
            autoFocusMode = true;
        if (!autoFocusMode) {
            // Reset the focus areas if they are supported or set.
            if (listener.getMaxFocusAreas() > 0
                    || listener.getFocusAreas() != null) {
                listener.setFocusAreas(null);
            }
        } else {
            // Cancelling resets the state to idle and clears the ring before the new autofocus
            // sets the state to focusing.
            if (mState == STATE_FOCUSING
                    || mState == STATE_SUCCESS
                    || mState == STATE_FAIL
                    || isMeteringActive) {
                cancelAutoFocus();
            }

            // Initialize variables.
            mPieRenderer.setFocus((int) xFocus, (int) yFocus);
            // Set the focus area.
            if (event != null)
                initializeFocusAreas(xFocus, yFocus);
            autoFocus();
        }
    }

   //center based focus and metering
    public void setFocusPositionCenter() {
        // Integer division happens before the value is widened to float, so an odd width drops the
        // half pixel.
        xFocus = surfaceViewWidth/2;
        yFocus = surfaceViewHeight/2;
        mPieRenderer.setFocus((int) xFocus, (int) yFocus);
    }


    /**
     * Convert inputRect from screen coordinates to camera coordinates.
     */
    private List<Area> convertScreenToCameraArea(Rect tfocusRect) {
        // Maps pixels to -1000..1000 on each axis. On a 1000 by 1000 surface, the rectangle (0,
        // 450, 100, 550) becomes (-1000, -100, -800, 100).
        leftCamAxis = tfocusRect.left * 2000 / surfaceViewWidth - 1000;
        topCamAxis = tfocusRect.top * 2000 / surfaceViewHeight - 1000;
        rightCamAxis = tfocusRect.right * 2000 / surfaceViewWidth - 1000;
        bottomAxis = tfocusRect.bottom * 2000 / surfaceViewHeight - 1000;
        Rect rectAreaCamera = new Rect(leftCamAxis, topCamAxis, rightCamAxis, bottomAxis);
        List<Area> listAreaCamera = new ArrayList<Area>();
        // 1000 is the highest weight Camera.Area accepts.
        Area areaCamera = new Area(rectAreaCamera, 1000);
        listAreaCamera.add(areaCamera);
        return listAreaCamera;
    }

    /**
     * Results that arrive while the state is idle, for example after cancelAutoFocus, are ignored.
     * In the focusing branch, the queued reset later calls cancelAutoFocus and returns the state
     * to idle.
     */
    public void onAutoFocus(boolean focused) {
        if (mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            if (focused) {
                mState = STATE_SUCCESS;
            } else {
                mState = STATE_FAIL;
            }
            updateFocusUI();
            // Take the picture no matter focus succeeds or fails.
            capture();
        } else if (mState == STATE_FOCUSING) {
            if (focused) {
                mState = STATE_SUCCESS;
            } else {
                mState = STATE_FAIL;
            }
            updateFocusUI();
            // If this is triggered by touch focus, cancel focus after a
            // while.
            mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
        }
    }

    /**
     * The focus point and ring are recentred even when the early return below skips the rest.
     */
    public void onAutoFocusMoving(boolean moving) {
        // Ignore if we have requested autofocus. This method only handles
        // continuous autofocus.
        setFocusPositionCenter();
        if (mState != STATE_IDLE || isMeteringActive) return;
        if (moving) {
            mPieRenderer.showStartContinuousFocus();
            // Drops a pending clear so the ring is not removed while the lens is still moving.
            mHandler.removeMessages(RESET_CONTINUOUS_FOCUS);
        } else {
            mPieRenderer.showSuccess(true);
            mHandler.sendEmptyMessageDelayed(RESET_CONTINUOUS_FOCUS,
                    RESET_CONTINUOUS_FOCUS_DELAY);
        }
    }

    /**
     * Removing RESET_TOUCH_FOCUS drops a reset left over from the previous tap, which would
     * otherwise cancel this new focus.
     */
    private void autoFocus() {
        listener.autoFocus();
        mState = STATE_FOCUSING;
        updateFocusUI();
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    /**
     * Clears the ring, stops the camera's autofocus, then shows the idle state and drops any
     * pending touch reset.
     */
    public void cancelAutoFocus() {
        // Reset the tap area before calling listener.cancelAutoFocus.
        resetTouchFocus();
        listener.cancelAutoFocus();
        mState = STATE_IDLE;
        updateFocusUI();
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }


    /**
     * Does the same as cancelAutoFocus without telling the camera, and leaves pending messages in
     * place.
     */
    public void clearAutoFocusIndicator() {
        // Reset the tap area before doing the indicator clearing that changes
        // mState

        resetTouchFocus();
        mState = STATE_IDLE;
        updateFocusUI();
    }


    /**
     * onAutoFocus calls this after a snap-on-finish focus; it does nothing.
     */
    private void capture() {

        //Focus managed separately. Callback empty
    }



    /**
     * Clears only the ring; mState is left unchanged.
     */
    public void resetTouchFocus() {

        mPieRenderer.clear();
    }


    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A touch reset cancels focus fully, while a continuous reset only clears the ring.
            switch (msg.what) {
                case RESET_TOUCH_FOCUS: {
                    cancelAutoFocus();
                    break;
                }
                case RESET_CONTINUOUS_FOCUS: {
                    resetTouchFocus();
                    break;

                }
            }
        }
    }

}
