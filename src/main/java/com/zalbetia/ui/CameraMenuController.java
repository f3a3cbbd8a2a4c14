/*
 * Drives the camera screen's overlay controls. It finds the views in the hosting activity, fills
 * the bottom option menus from the values the CameraHandler reports as supported, and sends the
 * user's choices back to the handler and to SharedPreferences. The constructor wires the views and
 * listeners; setCameraMenuLists must run afterwards, once camera permission is granted, to load
 * the supported lists and the lock states. Touches on the overlay go both to a gesture detector
 * (tap to focus or capture, long press and drag for touch metering, vertical fling to the survey
 * menu) and to a listener that closes any open menu and saves its setting. A main-looper handler
 * ticks once a second for the self-timer, and the handler's picture-taken and file-written
 * callbacks advance a timed series and refresh the gallery thumbnail.
 */
package com.zalbetia.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbetia.adapters.CamMenuListAdapter;
import com.zalbetia.battery.BatteryLevelManager;
import com.zalbetia.drawsurface.DrawSurfaceView;
import com.zalbetia.permissions.PermissionsUtils;
import com.zalbetia.photography.autofocusmanager.FocusManager;
import com.zalbetia.photography.camera.CameraHandler;
import com.zalbetia.photography.gallery.ActivityPhotoView;
import com.zalbetia.preferences.SettingsActivity;
import com.zalbetia.selftimertimelapse.SelfTimerAndPhotoTimeLapse;
import com.zalbetia.travelerscampro.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter click, gesture, double tap, battery and both CameraHandler callbacks
 * itself, so one instance receives all of them; the constructor registers it with the handler and
 * with the gesture detector.
 */
public class CameraMenuController implements CamMenuListAdapter.OnRecyclerViewCamListener, 
 GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener,
 BatteryLevelManager.OnBatteryLevelChanged,CameraHandler.OnImageFileWritten,CameraHandler.OnPictureTaken {
	
	/**
	 * MENU DISPLAYED AT BOTTOM 
	 */
	public static final int MENU_AWB = 0;
	/**
	 * These values serve both as the adapter's type and as typeBottomMenu.
	 * MENU_EXPOSURE_COMPENSATION has no list and opens its own plus/minus panel instead of the
	 * RecyclerView.
	 */
	public static final int MENU_FOCUS_MODE = 1;
	public static final int MENU_LIGHT_METERING = 2;
	public static final int MENU_ISO = 3;
	public static final int MENU_SCENE_MODE = 4;
	public static final int MENU_COLOR_EFFECT = 5;
	public static final int MENU_EXPOSURE_COMPENSATION = 6;

	
	/**
	 *  HANDLER 
	 */
	private Handler mHandler;
	
    /**
     * SELF TIMER MESSAGES
     */
    private final static int UPDATE_SELF_TIMER = 1;

	
	/** 
	 * SHARED PREFERENCES 
	 * */
	private SharedPreferences mSharedPreferences;
	
	/**
	 *  CAMERA HANDLER 
	 */
	private CameraHandler cameraHandler;


	
	/**
	 * SURVEY MENU CONTROLLER 
	 */
	private SurveyMenuController surveyMenuConroller;
	
   /**
    * SCREEN SIZE
    */
	private boolean tablet10Inch = false;
	private boolean tablet7Inch = false;
	
	
	/**
	 * CAMERA TYPE   
	 */
	private static final int CAMERA_FACING_BACK = 0;
	/**
	 * Compared against cameraHandler.cameraId: flash cycling only works for id 0, and switching to
	 * id 1 forces the flash off.
	 */
	private static final int CAMERA_FACING_FRONT = 1;
	
	
	/**
	 * CAMERA MENU DRAWABLE ID 
	 */
	private int imageIDCameraFront = 0;    
	private int imageIDCameraRear = 0;      
	private int imageIDButtonFlashOff = 0;

	/**
	 * TIMER BUTTON DRAWABLE ID 
	 */
	public int imageIDButtonTimerOn = 0; 
	/**
	 * Picked in setMenuIconSizes to match the screen size, then used to show whether the
	 * self-timer is enabled.
	 */
	public int imageIDButtonTimerOff = 0;
	
	
	/**
	 * CAMERA MENU VIEWS 
	 */
	private RecyclerView mRecyclerView;
	private RelativeLayout layoutCamMenuContainer;
	private LinearLayout layoutCamMenuExposure;
	private LinearLayout layoutCamMenuBottom;
	private LinearLayout layoutCamBottomButtons;
	private ImageButton ibWhiteBalance;
	private ImageButton ibFocusMode;
	private ImageButton ibCapture;
	private ImageButton ibSettings;
	private ImageButton ibFlash;
	private ImageButton ibSwitch;
	private ImageButton ibTimer;
	private ImageButton ibTapCapture;
	private ImageButton ibColorEffect;
	private ImageButton ibSceneMode;
	private ImageButton ibISO;
	private ImageButton ibMetering;
	private ImageButton ibExposure;
	private TextView tvExposure;
	private ImageButton ibExposureMinus;
	private ImageButton ibExposurePlus;
	private TextView tvCamBottomMenuTitle;
	private ImageView ivCamBottomMenuLock;
	private CircleImageView civGallery;
	private ImageView ivAWL;
	private ImageView ivAFL;
	private ImageView ivAEL;
	private ImageView ivBatteryLevel;
	private ImageView ivGPS;
	private TextView tvISODisplay;
	private TextView tvShutterSpeedDisplay;
	private TextView tvSelfTimerCounter;

	/**
	 * RECYCLER VIEW ADAPTER 
	 */
	private CamMenuListAdapter mAdapter;// RECYCLE VIEW ADAPTER 
	
	/**
	 *  DETECTOR 
	 */
	private GestureDetectorCompat mDetector;
	
	
	/**
	 * FLASH MODES 
	 */
	public static final String FLASH_MODE_OFF              = "off";
	public static final String FLASH_MODE_AUTO             = "auto";
	public static final String FLASH_MODE_ON               = "on";
	public static final String FLASH_MODE_TORCH            = "torch";
	public static final String FLASH_MODE_RED_EYE          = "red-eye";
	
 
	/**
	 * EXPOSURE 
	 */
	private int exposureCompensationIndex;
	/**
	 * The index moves in whole steps between exposureIndexMin and exposureIndexMax;
	 * exposureCompensation is that index times exposureCompensationStep, in EV.
	 */
	private int exposureIndexMax;
	private int exposureIndexMin;
	private float exposureCompensation;
	private float exposureCompensationStep;
	
	
	/**
	 * LIGHT METERING MODES 
	 */
	private static final String METERING_MATRIX      = "matrix";
	private static final String METERING_CENTER      = "center-weighted";
	private static final String METERING_SPOT        = "spot";
	private static final String METERING_TOUCH       = "touch";
	
	
	//LIGHT METERING TYPE
	private String lightMeteringType = METERING_MATRIX;
	/**
	 * Set once the touch-metering hint toast has been shown, so it appears at most once for each
	 * controller instance.
	 */
	private boolean isMeteringHintDisplayed = false;
	private FocusManager focusManager;
	/**
	 * -1 marks that no touch-metering point has been recorded; the point is only reused when both
	 * coordinates are above zero.
	 */
	private float xLastMetering = -1;
	private float yLastMetering = -1;
	
	
	//AUTO LOCKS SUPPORT
	private boolean isAutoWhiteBalanceLockSupported = false;
	private boolean isAutoExposureLockSupported = false;
	private boolean isAutoFocusLockSupported = false;
	
	
	//AUTO LOCKS
	private boolean autoFocusLock = false;
	/**
	 * Lock states are restored from preferences and toggled with the bottom menu's lock icon; each
	 * one only takes effect when its matching Supported flag is true.
	 */
	private boolean autoExposureLock = false;
	private boolean autoWhiteBalanceLock = false;
		
	
	/**
	 * Which bottom menu was opened last. It decides which lock the lock icon toggles and which
	 * settings closeBottomMenu saves.
	 */
	private int typeBottomMenu = 0;
	/**
	 * True from a long press that started touch metering until the finger lifts or a tap ends it.
	 */
	private boolean isTouchMeteringActive = false;
	
	
	//AWB, FOCUS MODE, ISO, LIGHT METERING, SCENE MODE, COLOR EFFECT
	private static String cameraFlashMode = FLASH_MODE_AUTO;
	/**
	 * Current value for each menu. They start at these defaults and are replaced by the handler's
	 * values or by stored preferences in setBottomMenuLists.
	 */
	private String autoWhiteBalance = "auto";
	private String focusMode = "auto";
	private String sceneMode = "auto";
	private String colorEffect = "none";
	private String isoValue = "auto";

	
	// SUPPORTED VALUES SHOWN IN THE BOTTOM MENU
	private List<String> listAWB;
	/**
	 * Each list is null when the handler reports no support for that setting, and the matching
	 * button is then hidden.
	 */
	private List<String> listFocusModes;
	private List<String> listLightMetering;
	private List<String> listISO;
	private List<String> listSceneModes;
	private List<String> listColorEffects;
	

	/**
	 * Position of each current value inside its list, used as the adapter's highlighted row when
	 * that menu opens.
	 */
	private int indexAWB = 0;
	private int indexFocusMode = 0;
	private int indexLightMetering = 0;
	private int indexISO = 0;
	private int indexSceneMode = 0;
	private int indexColorEffect = 0;

	
	/**
	 * Order matters: preferences must exist before setSelfTimer reads them, icon ids must be
	 * picked before setViews tints the timer button, and views must be found before any listener
	 * is attached. The menu lists stay empty until setCameraMenuLists is called.
	 */
	public CameraMenuController(Activity activity,CameraHandler cameraControl) {
		// Self-timer ticks are posted to the main looper, so updateSelfTimer can change views
		// directly.
		mHandler = new MainHandler(activity.getMainLooper());
		this.activity = activity;		
		cameraHandler = cameraControl;
		cameraHandler.setOnImageWrittenListener(this);
		cameraHandler.setOnPictureTakenListener(this);
	    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
	    setSelfTimer(activity);
	    setMenuIconSizes(activity);
	    setViews();
		addBottomMenuListener();
		addLayoutAndCaptureButtonListener();
		addLeftMenuListener();
		// Shared with the CameraHandler; tap focus and every metering change go through it.
		focusManager = cameraControl.mFocusManager;
		// The controller is both gesture and double-tap listener; the container's touch listener
		// feeds this detector every event.
		mDetector = new GestureDetectorCompat(activity,this);
        mDetector.setOnDoubleTapListener(this);
	}

    /**
     * When true, a single tap on the preview takes a picture instead of focusing.
     */
    private boolean isTapCapture = false;
    /**
     * Set when a touch closes a bottom menu, so that the next long press does not start touch
     * metering; onLongPress clears it.
     */
    private boolean isMenuJustClosed = false;
    /**
     * Self-timer state: imageTimerInterval is the number of one-second ticks before each shot and
     * imageTimerCountTotal the number of shots in a series; imageCaptureTime counts ticks and
     * imageCountCurrent is the shot being timed.
     */
    public boolean isSelfTimerSet = false;
    private boolean isSelfTimerInProgress = false;
    public int imageTimerInterval = 0;
    private int imageCaptureTime = 0;
    public int imageTimerCountTotal = 1;
    private int imageCountCurrent = 1;
	private SelfTimerAndPhotoTimeLapse timer;
	private Activity activity;
	/**
	 * Path of the last written photo. It is empty while a capture is pending or after a deletion,
	 * and then the gallery button does nothing.
	 */
	private String photoPathLast = "";
	
	/**
	 * The stored preferences hold positions in SelfTimerAndPhotoTimeLapse's option arrays, not the
	 * values themselves. Each is read as an index first and then replaced by the number parsed
	 * from that array entry.
	 */
	private void setSelfTimer(Activity activity) {
		timer = new SelfTimerAndPhotoTimeLapse(activity,this);
		isSelfTimerSet = mSharedPreferences.getBoolean(activity.getString(R.string.key_self_timer_active), false);
		
		if (isSelfTimerSet) {
			  try {
				  imageTimerInterval = mSharedPreferences.getInt(activity.getString(R.string.key_self_timer_image_interval), 0);
				  imageTimerCountTotal = mSharedPreferences.getInt(activity.getString(R.string.key_self_timer_image_count), 0);
				  // These two lines overwrite the fields read just above, so they must come after
				  // both reads.
				  imageTimerInterval = Integer.parseInt(SelfTimerAndPhotoTimeLapse.stringImageInterval[imageTimerInterval]);
				  imageTimerCountTotal = Integer.parseInt(SelfTimerAndPhotoTimeLapse.stringImageCount[imageTimerCountTotal]);
			  } catch (NumberFormatException e) {
				  
			  }
		  }
	}

	/**
	 * Picks icon sizes from the screen-size class: xlarge screens get 48dp drawables, large
	 * screens 36dp and all others 24dp.
	 */
	private void setMenuIconSizes(Activity activity) {
		tablet10Inch = (activity.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		  
		tablet7Inch = (activity.getResources().getConfiguration().screenLayout
		   		& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;

		if (tablet10Inch){

		  imageIDCameraRear = R.drawable.ic_camera_rear_white_48dp;
		  imageIDCameraFront = R.drawable.ic_camera_front_white_48dp;
		  imageIDButtonFlashOff = R.drawable.ic_flash_off_white_48dp;
		  imageIDButtonTimerOn = R.drawable.ic_timer_white_48dp;
		  imageIDButtonTimerOff = R.drawable.ic_timer_off_white_48dp;

		} else if (tablet7Inch){

		  imageIDCameraRear = R.drawable.ic_camera_rear_white_36dp;
		  imageIDCameraFront = R.drawable.ic_camera_front_white_36dp;
		  imageIDButtonFlashOff = R.drawable.ic_flash_off_white_36dp;
		  imageIDButtonTimerOn = R.drawable.ic_timer_white_36dp;
		  imageIDButtonTimerOff = R.drawable.ic_timer_off_white_36dp;

		} else {

		  imageIDCameraRear = R.drawable.ic_camera_rear_white_24dp;
		  imageIDCameraFront = R.drawable.ic_camera_front_white_24dp;
		  imageIDButtonFlashOff = R.drawable.ic_flash_off_white_24dp;
		  imageIDButtonTimerOn = R.drawable.ic_timer_white_24dp;
		  imageIDButtonTimerOff = R.drawable.ic_timer_off_white_24dp;
		}
	}

	/**
	 * Optional. Without it a vertical fling still hides this menu, but nothing is shown in its
	 * place.
	 */
	public void setSurveyMenuController(SurveyMenuController surveyMenuConroller) {
		this.surveyMenuConroller = surveyMenuConroller;
	}

	/**
	 * The adapter starts with an empty list as a placeholder; swapAdapterData later fills it with
	 * the real options.
	 */
	private void setViews() {
		
		listAWB = new ArrayList<>();
		layoutCamMenuContainer = (RelativeLayout)activity.findViewById(R.id.layoutCamMenuContainer);
		mRecyclerView = (RecyclerView)activity.findViewById(R.id.recyclerViewCamMenu);
	    mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
	    mAdapter = new CamMenuListAdapter(activity,listAWB,MENU_AWB);
	    mAdapter.setClickListener(this);
	    mRecyclerView.setAdapter(mAdapter);
	    layoutCamBottomButtons = (LinearLayout)activity.findViewById(R.id.layoutCamBottomButtons);
	   
	    layoutCamMenuBottom = (LinearLayout)activity.findViewById(R.id.layoutCameraBottomMenu);
	    // Both menu panels start hidden. openBottomCameraMenu shows one of them and
	    // closeBottomMenu hides both.
	    layoutCamMenuBottom.setVisibility(View.GONE);
	    
	    layoutCamMenuExposure = (LinearLayout)activity.findViewById(R.id.layoutCamMenuExposure);
	    layoutCamMenuExposure.setVisibility(View.GONE);
	    
	    
	    ibWhiteBalance = (ImageButton)activity.findViewById(R.id.ibWhiteBalance);
		ibFocusMode = (ImageButton)activity.findViewById(R.id.ibFocusMode);

		ibMetering = (ImageButton)activity.findViewById(R.id.ibMetering);
		ibISO = (ImageButton)activity.findViewById(R.id.ibISO);
		ibSceneMode = (ImageButton)activity.findViewById(R.id.ibSceneMode);
		ibColorEffect = (ImageButton)activity.findViewById(R.id.ibColorEffect);
		ibExposure = (ImageButton) activity.findViewById(R.id.ibExposure);
		tvCamBottomMenuTitle = (TextView)activity.findViewById(R.id.tvCamBottomMenuTitle);
		tvExposure = (TextView) activity.findViewById(R.id.tvExposure);
		ibExposureMinus = (ImageButton) activity.findViewById(R.id.ibExposureMinus);
		ibExposurePlus = (ImageButton) activity.findViewById(R.id.ibExposurePlus);
		ivCamBottomMenuLock = (ImageView) activity.findViewById(R.id.ivCamBottomMenuLock);
	    
		ibCapture = (ImageButton)activity.findViewById(R.id.ibCapture);
		ibSettings = (ImageButton)activity.findViewById(R.id.ibSettings);
		ibFlash = (ImageButton)activity.findViewById(R.id.ibFlash);
		ibSwitch = (ImageButton)activity.findViewById(R.id.ibSwitch);
		ibTimer = (ImageButton)activity.findViewById(R.id.ibTimer);
		ibTapCapture = (ImageButton) activity.findViewById(R.id.ibTapCapture);
		
		civGallery = (CircleImageView)activity.findViewById(R.id.civGallery);
		
		
		// A yellow tint marks the timer as enabled and white as off; the lock icon uses the same
		// two colours.
		if(isSelfTimerSet){
		  ibTimer.setImageResource(imageIDButtonTimerOn);
		  ibTimer.setColorFilter(Color.argb(255, 255, 255, 0));
		}else{
		  ibTimer.setImageResource(imageIDButtonTimerOff);
		  ibTimer.setColorFilter(Color.argb(255, 255, 255, 255));	
		}
		
		ivAWL = (ImageView) activity.findViewById(R.id.ivAWL);
        ivAFL = (ImageView) activity.findViewById(R.id.ivAFL);
        ivAEL = (ImageView) activity.findViewById(R.id.ivAEL);
		ivBatteryLevel = (ImageView) activity.findViewById(R.id.ivBatteryLevel);
		ivGPS = (ImageView) activity.findViewById(R.id.ivGPS);
		
		tvISODisplay = (TextView)activity.findViewById(R.id.tvISODisplay);
		tvShutterSpeedDisplay = (TextView)activity.findViewById(R.id.tvShutterSpeedDisplay);
		tvSelfTimerCounter = (TextView)activity.findViewById(R.id.tvSelfTimerCounter);
	}

	/**
	 * Does nothing without camera permission, so it must be called again once permission is
	 * granted. The bottom lists and top locks are loaded first because swapAdapterData needs both
	 * the list positions and the lock support flags.
	 */
	public void setCameraMenuLists() {

		if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			setBottomMenuLists();
			setLeftMenuLists();
			setTopMenuList();
			swapAdapterData();
		}
	}
	
	private void setLeftMenuLists() {
		
		// The switch button is only shown with exactly two cameras, since its listener only
		// handles ids 0 and 1.
		if(cameraHandler.getCameraCount() != 2){
			ibSwitch.setVisibility(View.GONE);
		}else{
			ibSwitch.setVisibility(View.VISIBLE);
		}
			

	    
	    // With no reported flash modes the flash button is hidden, so its cycle never runs.
	    if(cameraHandler.getSupportedFlashModes() ==  null || 
	    		cameraHandler.getSupportedFlashModes().size() == 0){
	    	
	    	ibFlash.setVisibility(View.GONE);
	    	
	    }else{
	    	
	    	ibFlash.setVisibility(View.VISIBLE);
	    	
	    }


	}
	
	/**
	 * For each menu it asks the handler for the supported values, hides the button when there are
	 * none, and records the current value and its position so that the menu can highlight it.
	 */
	private void setBottomMenuLists() {

	    //MENU_AWB  
		listAWB = cameraHandler.getSupportedWhiteBalance();
	    if(listAWB == null){
	    	ibWhiteBalance.setVisibility(View.GONE);
	    }else{
	    	// White balance, focus, scene and colour take their current value from the camera
	    	// itself, while metering and ISO come from stored preferences.
	    	autoWhiteBalance = cameraHandler.getWhiteBalance();
		    indexAWB = listAWB.indexOf(autoWhiteBalance);
	    }

	    //MENU_FOCUS_MODE 
        listFocusModes = cameraHandler.getSupportedFocusModes();
		if(listFocusModes == null){
			ibFocusMode.setVisibility(View.GONE);
			// The focus lock indicator belongs to the focus menu, so it is hidden together with
			// that button.
			ivAFL.setVisibility(View.GONE);
		}else{
			focusMode =cameraHandler.getFocusMode();
			indexFocusMode = listFocusModes.indexOf(focusMode);
			
		}
		
		
	    //MENU_LIGHT_METERING 
	    
	    listLightMetering = new ArrayList<>();
	    listLightMetering.add(METERING_MATRIX);// MATRIX ALWAYS AVAILABLE 
        
        // OTHER 3 LIGHT METERING MODES ONLY IF getMaxNumMeteringAreas > 0 
        
        if(cameraHandler.getMaxNumMeteringAreas() > 0){
        	
    		listLightMetering.add(METERING_CENTER);
    		listLightMetering.add(METERING_SPOT);
    		listLightMetering.add(METERING_TOUCH);
    		// The stored metering mode is only restored when the camera supports metering areas.
    		// Otherwise matrix is the only entry and lightMeteringType keeps its current value.
    		lightMeteringType = mSharedPreferences.getString(activity.getResources().getString(R.string.key_cam_light_metering_mode), METERING_MATRIX);
    		
    		// A stored value that is not in the list leaves indexLightMetering unchanged.
    		if(listLightMetering.contains(lightMeteringType)){
    			indexLightMetering = listLightMetering.indexOf(lightMeteringType);
      		}
        }
		 
        //MENU_ISO  
	    listISO = cameraHandler.getSupportedISOValues();
		if(listISO == null){
			ibISO.setVisibility(View.GONE);
		}else{

      	  // The default is the first supported ISO value. The stored or default value is shown in
      	  // the ISO readout; the camera is only set here when the user picks an entry.
      	  isoValue =  mSharedPreferences.getString(activity.getResources().getString(R.string.key_cam_iso), listISO.get(0));
      	  
      	  if(listISO.contains(isoValue)){
      		  indexISO = listISO.indexOf(isoValue);
      	  }

      	  tvISODisplay.setText(isoValue);
		}

		//MENU_SCENE_MODE  
		listSceneModes = cameraHandler.getSupportedScenesModes();
		if(listSceneModes == null){
			ibSceneMode.setVisibility(View.GONE);
		}else{
		  sceneMode =cameraHandler.getSceneMode();
		  indexSceneMode = listSceneModes.indexOf(sceneMode);	
		}
		
	    //MENU_COLOR_EFFECT 
		listColorEffects = cameraHandler.getSupportedColorEffects();
		if(listColorEffects == null){
			ibColorEffect.setVisibility(View.GONE);
		}else{
		  colorEffect = cameraHandler.getColorEffect();
		  indexColorEffect = listColorEffects.indexOf(colorEffect);
		}
		
	    //MENU_EXPOSURE_COMPENSATION  
		exposureCompensationIndex= cameraHandler.getExposureComensationIndex();
		exposureIndexMax = cameraHandler.getMaxExposureCompensation();
		exposureIndexMin = cameraHandler.getMinExposureCompensation();
		exposureCompensationStep= cameraHandler.getExposureCompensationStep();	
		exposureCompensation = exposureCompensationStep*exposureCompensationIndex;
		tvExposure.setText((Math.round(exposureCompensation*100)/(float)100)+ " EV");
		
		// Min and max both zero means the camera has no exposure compensation range, so the button
		// is hidden.
		if(exposureIndexMax == 0 && exposureIndexMin == 0){
			ibExposure.setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * Focus lock support is inferred from focus areas being available. The white balance and
	 * exposure locks are applied to the camera here, but the focus lock stays local and only
	 * blocks tap-to-focus in setAutoFocus.
	 */
	private void setTopMenuList() {

		isAutoWhiteBalanceLockSupported = cameraHandler.isAutoWhiteBalanceLockSupported();
		isAutoFocusLockSupported = cameraHandler.getMaxFocusAreas() > 0;
		isAutoExposureLockSupported = cameraHandler.isAutoExposureLockSupported();
		
		if(isAutoWhiteBalanceLockSupported){
			autoWhiteBalanceLock = mSharedPreferences.getBoolean(activity.getString(R.string.key_cam_auto_white_balance_lock), false);
			cameraHandler.setAutoWhiteBalanceLock(autoWhiteBalanceLock);
		}
		
		if(isAutoFocusLockSupported){
			autoFocusLock = mSharedPreferences.getBoolean(activity.getString(R.string.key_cam_auto_focus_lock), false);
		}
		
		if(isAutoExposureLockSupported){
			autoExposureLock = mSharedPreferences.getBoolean(activity.getString(R.string.key_cam_auto_exposure_lock), false);
		    cameraHandler.setAutoExposureLock(autoExposureLock);
		}

		setTopLockIndicatorVisibility();
	}


	/**
	 * Both panels consume every touch, so a touch on an open panel is not passed on to the views
	 * behind it.
	 */
	private void addBottomMenuListener() {

		layoutCamMenuBottom.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}});
		
		layoutCamMenuExposure.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}});
		
		ibWhiteBalance.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openBottomCameraMenu(MENU_AWB);
				// The title is set after the menu opens, because all list menus share one title
				// view.
				tvCamBottomMenuTitle.setText(R.string.white_balance);	
			}});
		
		ibFocusMode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openBottomCameraMenu(MENU_FOCUS_MODE);
				tvCamBottomMenuTitle.setText(R.string.focus_mode);	
			}});
		
		ibMetering.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openBottomCameraMenu(MENU_LIGHT_METERING);
				tvCamBottomMenuTitle.setText(R.string.light_metering);	
			}});
		
		ibISO.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openBottomCameraMenu(MENU_ISO);
				tvCamBottomMenuTitle.setText(R.string.iso_sensor_sensitivity_);
			}});
		
		ibSceneMode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openBottomCameraMenu(MENU_SCENE_MODE);
				tvCamBottomMenuTitle.setText(R.string.scene_mode);	
			}});
		
		ibColorEffect.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openBottomCameraMenu(MENU_COLOR_EFFECT);
				tvCamBottomMenuTitle.setText(R.string.color_effect);	
			}});
		
		ibExposure.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			    openBottomCameraMenu(MENU_EXPOSURE_COMPENSATION);	
			}});
		
		ibExposureMinus.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Steps are clamped to the camera's range, so a press at the limit changes
				// nothing.
				if(exposureCompensationIndex > exposureIndexMin){
					exposureCompensationIndex --;
				    setExposureCompensation();
				}
			}});
		
		ibExposurePlus.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(exposureCompensationIndex < exposureIndexMax){
					exposureCompensationIndex ++;
					setExposureCompensation();
				}
			}});
		
		ivCamBottomMenuLock.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Toggles the lock of the open menu, then refreshes the top indicators to match.
				setAutoLocksOnTouch();	
				setTopLockIndicatorVisibility();
				
			}});
	}
	
	/**
	 * Only the white balance, focus and light metering menus have a lock; for the other menus
	 * nothing changes. The icon is tinted yellow when the lock turns on and white when it turns
	 * off.
	 */
	private void setAutoLocksOnTouch(){
		
		switch(typeBottomMenu){
		case MENU_AWB:
			if(isAutoWhiteBalanceLockSupported){
				autoWhiteBalanceLock =! autoWhiteBalanceLock;
				cameraHandler.setAutoWhiteBalanceLock(autoWhiteBalanceLock);
				
				if(autoWhiteBalanceLock){
				  ivCamBottomMenuLock.setColorFilter(Color.argb(255, 255, 255, 0));
				}else{
				  ivCamBottomMenuLock.setColorFilter(Color.argb(255, 255, 255, 255));
				}
			}
			break;
		case MENU_FOCUS_MODE:
			if(isAutoFocusLockSupported){
				autoFocusLock = ! autoFocusLock;

				if(autoFocusLock){
				  ivCamBottomMenuLock.setColorFilter(Color.argb(255, 255, 255, 0));
				}else{
				  ivCamBottomMenuLock.setColorFilter(Color.argb(255, 255, 255, 255));
				}
			}
			
			break;
		case MENU_LIGHT_METERING:
			if(isAutoExposureLockSupported){
				autoExposureLock = !autoExposureLock;
				cameraHandler.setAutoExposureLock(autoExposureLock);
				
				if(autoExposureLock){
				  ivCamBottomMenuLock.setColorFilter(Color.argb(255, 255, 255, 0));
				}else{
				  ivCamBottomMenuLock.setColorFilter(Color.argb(255, 255, 255, 255));
				}

				// When the exposure lock changes during touch metering, the last touched point is
				// applied once more and touch metering is then stopped.
				if(xLastMetering > 0 && yLastMetering > 0 && lightMeteringType == METERING_TOUCH){
					focusManager.setTouchMetering(xLastMetering,yLastMetering,false);
					focusManager.stopToucMetering();
				}
			}
			break;
		}
	}


	/**
	 * INVISIBLE rather than GONE keeps the layout space of the indicators while a lock is off.
	 */
	private void setTopLockIndicatorVisibility() {
		
		if(isAutoWhiteBalanceLockSupported && autoWhiteBalanceLock ){
			ivAWL.setVisibility(View.VISIBLE);
		}else{
			ivAWL.setVisibility(View.INVISIBLE);
		}
		
		if(isAutoFocusLockSupported && autoFocusLock){
			ivAFL.setVisibility(View.VISIBLE);
		}else{
			ivAFL.setVisibility(View.INVISIBLE);
		}
		
		if(isAutoExposureLockSupported && autoExposureLock){
			ivAEL.setVisibility(View.VISIBLE);
		}else{
			ivAEL.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * MENU CONTAINER ONTOUCH LISTENER
	 * CLOSES OPEN BOTTOM MENUS
	 * MOVES TOUCH METERING REGION
	 * CAPTURE BUTTON LISTENER
	 */
	private void addLayoutAndCaptureButtonListener() {
		// Brought to front on every touch so that it stays above its sibling views.
		layoutCamMenuContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				layoutCamMenuContainer.bringToFront();
				// Every event goes to the gesture detector first, so taps, long presses and flings
				// are recognised before the menu-closing step below.
				mDetector.onTouchEvent(event);
				
				switch(event.getAction()){

				case MotionEvent.ACTION_DOWN:
					
					break;
				case MotionEvent.ACTION_UP:
										
					// Lifting the finger ends a touch-metering drag.
					if(isTouchMeteringActive){
				       focusManager.stopToucMetering();
				       isTouchMeteringActive = false;
					}
					break;
					
				case MotionEvent.ACTION_MOVE:
					// A drag only moves the metering region while touch metering is active, the
					// mode is touch and exposure is not locked.
					if(!autoExposureLock ){
						if(isTouchMeteringActive && lightMeteringType.equals(METERING_TOUCH)){
							focusManager.setTouchMetering(event.getX(), event.getY(),true);
						}
					}				
					break;
				}
				// Any event that finds a menu open closes it and saves its setting, and the
				// listener returns false for that event. With no menu open it returns true and
				// keeps consuming the gesture.
				return !closeBottomMenu();   
			}			
		});   
		
		
		ibCapture.setOnClickListener(new View.OnClickListener(){
		     @Override
			 public void onClick(View v) {
				 
		       // Saving the image needs write permission. Without it the permission is requested
		       // and this press takes no picture.
		       if ( ActivityCompat.checkSelfPermission(activity,
										Manifest.permission.WRITE_EXTERNAL_STORAGE) != 
																PackageManager.PERMISSION_GRANTED) {
		    	   
					// REQUEST WRITE EXTERNAL STORAGE PERMISSION 
					PermissionsUtils.requestWriteExternalPermission(activity);
					
					Toast.makeText(activity,R.string.application_needs_write_permission_to_save_captured_image, 
					 															Toast.LENGTH_LONG).show();
		       } else { 
			      
		    	takePicture();   
			   }
		 }});
	}
	
	
	private void addLeftMenuListener() {

		ibSettings.setOnClickListener(new View.OnClickListener(){
		     @Override
			 public void onClick(View v) {
				 
		        Intent intentSettings = new Intent(activity, SettingsActivity.class);
			    activity.startActivity(intentSettings);	
		 }});
		
		
		ibFlash.setOnClickListener(new View.OnClickListener(){
		     @Override
			 public void onClick(View v) {
		       
		       // The flash cycles auto, torch, off, auto, and only for camera id 0. Example: after
		       // switching back from the front camera the mode is off, so the next press sets
		       // auto.
		       if(cameraHandler.cameraId == CAMERA_FACING_BACK){
		    	   
		    	   if(cameraFlashMode == FLASH_MODE_AUTO){
		    	     cameraFlashMode = FLASH_MODE_TORCH;
		    	     ibFlash.setImageResource(R.drawable.ic_flare_white_24dp);
		    	   }else if(cameraFlashMode == FLASH_MODE_TORCH){
			    	 cameraFlashMode = FLASH_MODE_OFF;
			    	 ibFlash.setImageResource(R.drawable.ic_flash_off_white_24dp);
		    	   }else if(cameraFlashMode == FLASH_MODE_OFF){
				    cameraFlashMode = FLASH_MODE_AUTO;
				    ibFlash.setImageResource(R.drawable.ic_flash_auto_white_24dp);
		    	   }
		    	   
		    	   cameraHandler.setFlashMode(cameraFlashMode);
		       }
		 }});
		
		ibSwitch.setOnClickListener(new View.OnClickListener(){
		     @Override
			 public void onClick(View v) {
		       
		    	 // After the switch the icon shows the new camera. Moving to the front camera also
		    	 // forces the flash off and shows its off icon.
		    	 cameraHandler.switchCamera();
		    	 
		    	 if(cameraHandler.cameraId == CAMERA_FACING_BACK){
		    		 
		    		 ibSwitch.setImageResource(imageIDCameraRear);
		    		 
		    	 }else if(cameraHandler.cameraId == CAMERA_FACING_FRONT){
		    		 
		    		 cameraFlashMode= FLASH_MODE_OFF;
		    		 cameraHandler.setFlashMode(cameraFlashMode);
		    		 ibSwitch.setImageResource(imageIDCameraFront);
		    		 ibFlash.setImageResource(imageIDButtonFlashOff);
		    	 }

		 }});
		
		// Opens the timer dialog; the timer settings themselves are read in setSelfTimer.
		getImageButtonTimer().setOnClickListener(new View.OnClickListener(){
		     @Override
			 public void onClick(View v) {
		       timer.selfTimerAndPhotoTimeLapseDialog();
		 }});
		
		
        ibTapCapture.setOnClickListener(new View.OnClickListener(){
		     @Override
			 public void onClick(View v) {
		    	 
		    	 // Yellow shows that tap capture is on, and the toast explains the mode once per
		    	 // activation.
		    	 isTapCapture = ! isTapCapture; 
		    	 
		    	 if(isTapCapture){
		    	   ibTapCapture.setColorFilter(Color.YELLOW);
		    	   Toast.makeText(activity, R.string.tap_screen_to_capture, Toast.LENGTH_SHORT).show();
		    	 }else{
		    		 ibTapCapture.setColorFilter(Color.WHITE); 
		    	 }
		    	 
		     }});
        
        
        civGallery.setOnClickListener(new View.OnClickListener(){
		     @Override
			 public void onClick(View v) {
		    	 
		    	 // Opens the viewer only after a photo has been written, passing its path and
		    	 // request code 1501.
		    	 if(photoPathLast!=null && photoPathLast.length() > 0){   
		    	   Intent intent = new Intent(activity,ActivityPhotoView.class);
		    	   intent.putExtra("photo_path", photoPathLast);
		    	   activity.startActivityForResult(intent, 1501);
		    	 }
		    	 
		     }});
		
	}

	
	/**
	 * The adapter's type must be set before swapAdapterData, which chooses the list and the
	 * highlighted row from it.
	 */
	private void openBottomCameraMenu(int type) {
		layoutCamBottomButtons.setVisibility(View.GONE);
		typeBottomMenu = type;
		
		if(type == MENU_EXPOSURE_COMPENSATION){
			layoutCamMenuExposure.setVisibility(View.VISIBLE);
			layoutCamMenuExposure.bringToFront();
		}else{
			layoutCamMenuBottom.setVisibility(View.VISIBLE);
			layoutCamMenuBottom.bringToFront();
			mAdapter.type = type;
		    swapAdapterData();
		}
	}

	/**
	 * Hides whichever panel is open, restores the bottom buttons and saves the settings of the
	 * menu named by typeBottomMenu. Returns whether anything was open, which lets callers tell a
	 * closing tap from a focus or capture tap.
	 */
	private boolean closeBottomMenu(){
		boolean menuOpen = false;

		if(layoutCamMenuBottom.getVisibility() == View.VISIBLE){
			menuOpen = true;
		}else if(layoutCamMenuExposure.getVisibility() == View.VISIBLE){
			menuOpen = true;
		}

		if(menuOpen){			  
			layoutCamBottomButtons.setVisibility(View.VISIBLE);
			layoutCamMenuBottom.setVisibility(View.GONE);
			layoutCamMenuExposure.setVisibility(View.GONE);
			saveCameraPreferences();	
			isMenuJustClosed = true;
		}

		return menuOpen;	
	}
	
	
	@Override
	public void itemCamMenuClicked(View view, int position) {
		mAdapter.selectedPosition = position;
		mAdapter.notifyDataSetChanged();
		
		switch(mAdapter.type){
		case MENU_AWB:
			indexAWB = position;
			autoWhiteBalance = listAWB.get(position);
			cameraHandler.setWhiteBalance(autoWhiteBalance);
			break;
		case MENU_FOCUS_MODE:
			  indexFocusMode = position;
			  focusMode = listFocusModes.get(position);
			  cameraHandler.setFocusMode(focusMode);
			  
			  break;
		case MENU_LIGHT_METERING:
			indexLightMetering = position;
			lightMeteringType = listLightMetering.get(position);
			// Any mode other than matrix, center and spot, which here means touch, returns without
			// applying anything; its region is set later by long press and drag.
			switch(lightMeteringType){
			case METERING_MATRIX:
				break;
			case METERING_CENTER:
				break;
			case METERING_SPOT:
				break;
			default:
				return;
			}
			// With exposure locked the new mode is not applied, and the last touch point is
			// forgotten.
			if(!autoExposureLock ){
			    focusManager.setCenterBasedMetering(lightMeteringType);
			}else{
				xLastMetering =  -1;
				yLastMetering = -1;
			}
			break;
		case MENU_ISO:
			indexISO = position;
			isoValue = listISO.get(indexISO);
			cameraHandler.setISO(listISO.get(indexISO));
			tvISODisplay.setText(isoValue);
			break;
		case MENU_SCENE_MODE:
			indexSceneMode = position;
			sceneMode = listSceneModes.get(position);
			cameraHandler.setSceneMode(listSceneModes.get(position));
			break;
		case MENU_COLOR_EFFECT:
			indexColorEffect = position;
			colorEffect = listColorEffects.get(position);
			cameraHandler.setColorEffect(colorEffect);
			break;
		}

	}	

	/**
	 * Focuses at the tap only when focus is not locked and no bottom panel is open, so taps meant
	 * to close a menu never move the focus.
	 */
	private void setAutoFocus(MotionEvent event) {
		if(!autoFocusLock){
			if(layoutCamBottomButtons.getVisibility() == View.VISIBLE && 
					layoutCamMenuBottom.getVisibility() == View.GONE &&
					layoutCamMenuExposure.getVisibility() == View.GONE){	
				System.out.println("CML setAutoFocus() x"+event.getX()+", y "+event.getY());
				focusManager.onSingleTapUp(event); 
			} 
		}	
	}
	
	
	/**
	 * Recomputes the EV from the index, updates the label and sends the index, not the EV value,
	 * to the camera.
	 */
	private void setExposureCompensation() {
		exposureCompensation = exposureCompensationStep*exposureCompensationIndex;
		tvExposure.setText((Math.round(exposureCompensation*100)/(float)100)+ " EV");
		cameraHandler.setExposureCompensation(exposureCompensationIndex);
	}


	/**
	 * Hides the lock icon, then shows the matching icon, tinted by lock state, for menus whose
	 * lock is supported. Lists are read again from the handler when it reports one, with the
	 * stored list as the fallback.
	 */
	private void swapAdapterData() {
		
		if(mAdapter != null){
			ivCamBottomMenuLock.setVisibility(View.GONE);
			
			switch(mAdapter.type){
			case MENU_AWB:	
				if(isAutoWhiteBalanceLockSupported){
					ivCamBottomMenuLock.setImageResource(R.drawable.cam_lock_awl);
					ivCamBottomMenuLock.setVisibility(View.VISIBLE);

					if(autoWhiteBalanceLock){
					  ivCamBottomMenuLock.setColorFilter(Color.argb(255, 255, 255, 0));
					}else{
					  ivCamBottomMenuLock.setColorFilter(Color.argb(255, 255, 255, 255));
					}
				}
				mAdapter.selectedPosition = indexAWB;
				
				if(cameraHandler.getSupportedWhiteBalance() != null){
				   mAdapter.swap(cameraHandler.getSupportedWhiteBalance());
				}else{
				   mAdapter.swap(listAWB);
				}		
				
				break;
			case MENU_FOCUS_MODE:	
				if(isAutoFocusLockSupported){
					ivCamBottomMenuLock.setImageResource(R.drawable.cam_lock_afl);
					ivCamBottomMenuLock.setVisibility(View.VISIBLE);
					if(autoFocusLock){
						ivCamBottomMenuLock.setColorFilter(Color.argb(255, 255, 255, 0));
					}else{
						ivCamBottomMenuLock.setColorFilter(Color.argb(255, 255, 255, 255));
					}
				}
				mAdapter.selectedPosition = indexFocusMode;

				if(cameraHandler.getSupportedFocusModes() != null){	
				   mAdapter.swap(cameraHandler.getSupportedFocusModes());
				}else{
				   mAdapter.swap(listFocusModes);	
				}		
				
				break;	
			case MENU_LIGHT_METERING:
				if(isAutoExposureLockSupported){
					ivCamBottomMenuLock.setImageResource(R.drawable.cam_lock_ael);
					ivCamBottomMenuLock.setVisibility(View.VISIBLE);
					if(autoExposureLock){
						ivCamBottomMenuLock.setColorFilter(Color.argb(255, 255, 255, 0));
					}else{
						ivCamBottomMenuLock.setColorFilter(Color.argb(255, 255, 255, 255));
					}
				}
				mAdapter.selectedPosition = indexLightMetering;	
				mAdapter.swap(listLightMetering);
				// Reading the type back from the index keeps lightMeteringType in step with the
				// highlighted row.
				lightMeteringType =  listLightMetering.get(indexLightMetering);
				break;	
			case MENU_ISO:
				mAdapter.selectedPosition = indexISO;
				mAdapter.swap(listISO);
				break;	
			case MENU_SCENE_MODE:	
				mAdapter.selectedPosition = indexSceneMode;	
				if(cameraHandler.getSupportedScenesModes() != null){
				  mAdapter.swap(cameraHandler.getSupportedScenesModes());
				}else{
				  mAdapter.swap(listSceneModes);
				}
				
				break;	
			case MENU_COLOR_EFFECT:	
				mAdapter.selectedPosition = indexColorEffect;	
				if(cameraHandler.getSupportedColorEffects() != null){
				   mAdapter.swap(cameraHandler.getSupportedColorEffects());
				}else{
				   mAdapter.swap(listColorEffects);	
				}
				
				break;	
			}
		}	
	}
	

	/**
	 * Writes only the settings of the menu that was open, with commit, so they are stored before
	 * the method returns.
	 */
	private void saveCameraPreferences() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		
		switch(typeBottomMenu){
		case MENU_AWB:
			editor.putBoolean(activity.getResources().getString(R.string.key_cam_auto_white_balance_lock), autoWhiteBalanceLock);
			editor.putString(activity.getResources().getString(R.string.key_cam_white_balance), 
					autoWhiteBalance);
			break;
		case MENU_FOCUS_MODE:
			editor.putBoolean(activity.getResources().getString(R.string.key_cam_auto_focus_lock), autoFocusLock);
			editor.putString(activity.getResources().getString(R.string.key_cam_focus_mode), 
					focusMode);
			break;
		case MENU_LIGHT_METERING:
			editor.putBoolean(activity.getResources().getString(R.string.key_cam_auto_exposure_lock), 
			autoExposureLock);
			editor.putString(activity.getResources().getString(R.string.key_cam_light_metering_mode), lightMeteringType);
			
			// The touch-metering hint is shown once, and only when touch mode was chosen with
			// exposure unlocked.
			if(!autoExposureLock && !isMeteringHintDisplayed){
				if(lightMeteringType.equals(METERING_TOUCH)){
					isMeteringHintDisplayed = true;
				    Toast.makeText(activity,R.string.long_press_to_display_indicator_and_drag_to_set_light_metering_region,Toast.LENGTH_LONG).show();
				}
			}
			
			break;
		case MENU_ISO:
			editor.putString(activity.getResources().getString(R.string.key_cam_iso), isoValue);
			break;
		case MENU_SCENE_MODE:
			editor.putString(activity.getResources().getString(R.string.key_cam_scene_mode), sceneMode);
			break;
		case MENU_COLOR_EFFECT:
			editor.putString(activity.getResources().getString(R.string.key_cam_color_effect), colorEffect);
			break;
		case MENU_EXPOSURE_COMPENSATION:
			editor.putInt(activity.getResources().getString(R.string.key_cam_exposure_compensation_index), 
					exposureCompensationIndex);
			break;
		}
		editor.commit();	
	}

	/**
	 * Keeps the focus manager's active flag in step with the container, so focus handling follows
	 * whether this menu is shown.
	 */
	public void setVisibility(int visibility){
		layoutCamMenuContainer.setVisibility(visibility);
		focusManager.isActive = isVisible();
	}
	
	public boolean isVisible(){
		return layoutCamMenuContainer.getVisibility() == View.VISIBLE;
	}


	@Override
	public boolean onDoubleTap(MotionEvent e) {
		
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {

		return false;
	}

	/**
	 * A confirmed single tap ends any touch-metering session.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		
		if(isTouchMeteringActive){
			isTouchMeteringActive = false;
		    focusManager.stopToucMetering();
		}
		
		return false;
	}

	/**
	 * The container listener ignores the detector's return value, so this result does not affect
	 * how touches are delivered.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
	
		return true;
	}


	/**
	 * A vertical fling faster than 1700 pixels per second in either direction hides this menu and
	 * shows the survey menu in survey drawing mode; horizontal speed is ignored. Example:
	 * velocityY -2000 qualifies, 1500 does not.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if(Math.abs(velocityY) > 1700){
			setVisibility(View.GONE);
			if(surveyMenuConroller != null){
			  surveyMenuConroller.setVisibility(View.VISIBLE);
			  surveyMenuConroller.mDrawSurfaceView.mode = DrawSurfaceView.MODE_SURVEY;
			}
		}
		return false;
	}

	/**
	 * Starts touch metering at the pressed point unless exposure is locked, the mode is not touch,
	 * or this press follows the closing of a menu. The just-closed flag is cleared after a single
	 * long press.
	 */
	@Override
	public void onLongPress(MotionEvent event) {
		
		if(!autoExposureLock && lightMeteringType.equals(METERING_TOUCH) && !isMenuJustClosed){   
		  	isTouchMeteringActive = true;  
		  	xLastMetering = event.getX();
			yLastMetering = event.getY();		
			focusManager.setTouchMetering(xLastMetering,yLastMetering,true);
		}
		
		if(isMenuJustClosed){
			isMenuJustClosed = false;
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
		
		
	}

	/**
	 * Ends touch metering first. If the tap did not close a menu, it takes a picture in
	 * tap-capture mode and otherwise focuses at the tap point.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		if(isTouchMeteringActive){
			isTouchMeteringActive = false;
		    focusManager.stopToucMetering();
		}
		
		if(!closeBottomMenu()){
		  if(isTapCapture){
			  takePicture();
		  }else{
		    setAutoFocus(e);
		  }
		}

		return true;
	}

	/**
	 * Charging always shows the charging icon. Otherwise the level picks an icon by range: above
	 * 75 full, (50, 75] the 75 icon, (25, 50] the 50 icon, (10, 25] the 25 icon, (1, 10] the 10
	 * icon, and 1 or less empty. Example: 60 shows battery_75, 10 shows battery_10.
	 */
	@Override
	public void onBatteryLevelAndStatusChanged(float batteryLevel, boolean isCharging) {
		
		if(isCharging){
			ivBatteryLevel.setImageResource(R.drawable.battery_charging);
		}else{
			if(batteryLevel > 75){
				ivBatteryLevel.setImageResource(R.drawable.battery_full);
			}else if(batteryLevel <= 75 && batteryLevel > 50){
				ivBatteryLevel.setImageResource(R.drawable.battery_75);
			}else if(batteryLevel <= 50 && batteryLevel > 25){
				ivBatteryLevel.setImageResource(R.drawable.battery_50);
			}else if(batteryLevel <= 25 && batteryLevel > 10){
				ivBatteryLevel.setImageResource(R.drawable.battery_25);
			}else if(batteryLevel <= 10 && batteryLevel > 1){
				ivBatteryLevel.setImageResource(R.drawable.battery_10);
			}else{
				ivBatteryLevel.setImageResource(R.drawable.battery_empty);
			}
				
		}	
	}


	public ImageButton getImageButtonTimer() {
		return ibTimer;
	}
	
	
	/**
	 * Without the self-timer it removes any pending tick and captures at once. With the timer set,
	 * each press either starts a series or stops the one in progress.
	 */
	private void takePicture() {
		
		if(!isSelfTimerSet){	
		   mHandler.removeMessages(UPDATE_SELF_TIMER);	
		   cameraHandler.takePicture(false);
		}else{
		  	if(!isSelfTimerInProgress){

	   		   startSelfTimer();
		   	}else{
			  stopSelfTimer(); 
		   }	
		}
	}

	private void takeTimerPictureNow() {		
		cameraHandler.takePicture(false);
	}
	
	/**
	 * Runs on the looper given in the constructor; UPDATE_SELF_TIMER is the only message it acts
	 * on.
	 */
	private class MainHandler extends Handler {

		public MainHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case UPDATE_SELF_TIMER:
				updateSelfTimer();
				break;
			}
		}
	};
	

	/**
	 * Starts a series at shot 1, shows 1/total in the shutter-speed text and the full interval in
	 * the countdown, and posts the first tick one second later.
	 */
	private void startSelfTimer() {

		System.out.println("START TIMER ");
		imageCountCurrent = 1;
	    isSelfTimerInProgress = true;
	    tvShutterSpeedDisplay.setText(imageCountCurrent+"/"+imageTimerCountTotal);
		tvSelfTimerCounter.setVisibility(View.VISIBLE);
		tvSelfTimerCounter.setText(""+imageTimerInterval);
		mHandler.sendEmptyMessageDelayed(UPDATE_SELF_TIMER, 1000);
	}

	/**
	 * Clears the series state and removes any pending tick, so no further shot fires after a stop.
	 */
	private void stopSelfTimer() {

		isSelfTimerInProgress = false;
		imageCountCurrent = 1;
		imageCaptureTime = 0;
		mHandler.removeMessages(UPDATE_SELF_TIMER);
		tvSelfTimerCounter.setVisibility(View.GONE);
		tvShutterSpeedDisplay.setText("1"+"/"+1);
		System.out.println("STOP TIMER ");
	}

	/**
	 * Each tick counts one second and shows the seconds left. Example: with an interval of 3,
	 * ticks show 2, 1 and 0, and the third tick takes a picture and resets the count to 0.
	 */
	private void updateSelfTimer() {

		imageCaptureTime++;
		tvSelfTimerCounter.setText(""+(imageTimerInterval-imageCaptureTime));	
		if(imageCaptureTime == imageTimerInterval){
			takeTimerPictureNow();
			imageCaptureTime = 0;
		}
		
		System.out.println("updateSelfTimer imageCaptureTime "+imageCaptureTime+",imageCountCurrent "+imageCountCurrent);
		
		// The next tick is only posted while the series runs and the handler is not capturing;
		// after a capture, onPictureTaken posts it instead.
		if(!cameraHandler.isCapturingImage && isSelfTimerInProgress ){
		 mHandler.sendEmptyMessageDelayed(UPDATE_SELF_TIMER, 1000);
		}
	}


	/**
	 * Clears the thumbnail until onImageFileWritten supplies the new file. For a timed series, the
	 * last shot stops the timer and any other shot advances the count, resets the countdown and
	 * posts the next tick.
	 */
	@Override
	public void onPictureTaken() {
		civGallery.setImageBitmap(null);
		photoPathLast = "";

		if(isSelfTimerSet){
	    
			if(imageCountCurrent == imageTimerCountTotal){
		       stopSelfTimer();
			}else if(isSelfTimerInProgress){
				tvSelfTimerCounter.setText(""+(imageTimerInterval));
				imageCountCurrent++;
				tvShutterSpeedDisplay.setText(imageCountCurrent+"/"+imageTimerCountTotal);
				mHandler.sendEmptyMessageDelayed(UPDATE_SELF_TIMER, 1000);
			}
		}
	    			
	}

	@Override
	public void onImageFileWritten(String photoPath) {
		photoPathLast = photoPath;
		int width = 100;
		int height = 100;
		// Decodes the whole file and reduces it to a 100 by 100 thumbnail, cropped around the
		// centre, for the round gallery button.
		Bitmap thumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(photoPath), width, height);
		civGallery.setImageBitmap(thumbImage);
	}

	/**
	 * Clears the path so the gallery button no longer opens the deleted photo.
	 */
	public void setImageDeleted() {
		photoPathLast = "";
		civGallery.setImageBitmap(null);	
	}

	
	/**
	 * The null check allows this call even when the layout has no GPS indicator view.
	 */
	public void setLocationIndicator(boolean isLocationEnabled) {

		if(ivGPS != null){
		if(isLocationEnabled){
			ivGPS.setImageResource(R.drawable.ic_gps_fixed_white_18dp);
		}else{
			ivGPS.setImageResource(R.drawable.ic_gps_off_white_18dp);
		}}
	}
	
	

}
