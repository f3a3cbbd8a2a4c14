/*
 * Shows a dialog that sets up a self-timer or photo time-lapse, using an on/off switch and two
 * wheel pickers for interval and image count. The settings are saved in the default shared
 * preferences as picker indices, not as values. The entry method creates the dialog, fills its
 * controls, then installs a dismiss listener, so the dialog field must exist before either helper
 * runs. On dismiss, the switch flag decides whether the camera menu's timer button, timer fields
 * and preferences take the chosen values or the off defaults.
 */
package com.zalbetia.selftimertimelapse;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Switch;

import com.zalbetia.travelerscampro.R;
import com.zalbetia.ui.CameraMenuController;

public class SelfTimerAndPhotoTimeLapse{
    private Context mContext;
    private CameraMenuController mCameraMenu;
    private SelfTimerAndTimeLapseDialog dialog = null;
    /**
     * Displayed labels for the interval picker; the picker value is an index into this array, so
     * its 15 entries fix the largest index at 14.
     */
    public static final String[] stringImageInterval = {
            "2", "3", "4", "5", "10", "15", "20", "25", "30", "35", "40",
            "45", "50", "55", "60"
    };

    /**
     * Labels for the image-count picker; 10 entries give indices 0 to 9, and index 2 shows and
     * later parses as 3.
     */
    public static final String[] stringImageCount ={"1","2","3","4","5","6","7","8","9","10"};
    private SharedPreferences prefs;
    private NumberPicker npImageCount;
    private NumberPicker npImageInterval;
    /**
     * Shared by the switch listener and the dismiss listener; this flag, not the switch itself, is
     * what gets saved.
     */
    private boolean swTimerChecked = false;

    public SelfTimerAndPhotoTimeLapse(Context context, CameraMenuController cameraMenu){
        mContext = context;
        mCameraMenu = cameraMenu;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }


    public void selfTimerInitDialog(){
        // Stored values are picker indices; when nothing is saved both default to 0, which
        // displays interval 2 and count 1.
        final int indexTimerInterval = prefs.getInt(mContext.getString(R.string.key_self_timer_image_interval),0);
        final int indexImageCount = prefs.getInt(mContext.getString(R.string.key_self_timer_image_count),0);
        swTimerChecked = prefs.getBoolean(mContext.getString(R.string.key_self_timer_active), false);

        npImageInterval = (NumberPicker) dialog.findViewById(R.id.npImageInterval);
        npImageInterval.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npImageInterval.setDisplayedValues(stringImageInterval);
        npImageInterval.setMaxValue(14);
        npImageInterval.setMinValue(0);
        npImageInterval.setValue(indexTimerInterval);
        npImageInterval.setWrapSelectorWheel(true);
        npImageCount = (NumberPicker) dialog.findViewById(R.id.npImageCount);
        npImageCount.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npImageCount.setDisplayedValues(stringImageCount);
        npImageCount.setMaxValue(9);
        npImageCount.setMinValue(0);
        npImageCount.setValue(indexImageCount);
        npImageCount.setWrapSelectorWheel(true);
        final Switch sw = (Switch) dialog.findViewById(R.id.selftimer_switcher);
        sw.setChecked(swTimerChecked);

        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch off also puts both pickers back at index 0, so a later
                // dismiss sees the defaults.
                if(!sw.isChecked()){
                    swTimerChecked = false;
                    npImageInterval.setValue(0);
                    npImageCount.setValue(0);
                } else{
                    swTimerChecked = true;
                }
            }
        });
        // Any scroll on either picker turns the switch on, so picking a value enables the timer,
        // and setChecked(true) runs the listener above to set the flag.
        npImageInterval.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker numberPicker, int scrollState) {
                sw.setChecked(true);
            }
        });
        npImageCount.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker numberPicker, int scrollState) {
                sw.setChecked(true);
            }
        });
        if(swTimerChecked==false){
            sw.setChecked(false);
        } else
            sw.setChecked(true);
    }

    /**
     * Must run after selfTimerInitDialog, because the listener reads both pickers that method
     * assigns.
     */
    public void initDismissDialog(){
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SharedPreferences.Editor edit = prefs.edit();
                if(swTimerChecked) {
                    mCameraMenu.getImageButtonTimer().setImageResource(mCameraMenu.imageIDButtonTimerOn);
                    // An opaque yellow tint marks the timer as active; the off branch uses opaque
                    // white.
                    mCameraMenu.getImageButtonTimer().setColorFilter(Color.argb(255, 255, 255, 0));
                    mCameraMenu.isSelfTimerSet = true;
                    // The index is mapped back through its label array and parsed; for example,
                    // interval index 4 gives 10 and count index 2 gives 3 images.
                    mCameraMenu.imageTimerInterval = Integer.parseInt(stringImageInterval[npImageInterval.getValue()]);
                    mCameraMenu.imageTimerCountTotal = Integer.parseInt(stringImageCount[npImageCount.getValue()]);
                    edit.putInt(mContext.getString( R.string.key_self_timer_image_interval), npImageInterval.getValue());
                    edit.putInt(mContext.getString( R.string.key_self_timer_image_count), npImageCount.getValue());
                } else{
                    mCameraMenu.isSelfTimerSet = false;
                    mCameraMenu.getImageButtonTimer().setImageResource(mCameraMenu.imageIDButtonTimerOff);
                    mCameraMenu.getImageButtonTimer().setColorFilter(Color.argb(255, 255, 255, 255));
                    mCameraMenu.imageTimerInterval = 0;
                    // The off state means no interval and a single image, and both stored indices
                    // reset to 0.
                    mCameraMenu.imageTimerCountTotal = 1;
                    edit.putInt(mContext.getString( R.string.key_self_timer_image_interval), 0);
                    edit.putInt(mContext.getString( R.string.key_self_timer_image_count), 0);
                }
                edit.putBoolean(mContext.getString(R.string.key_self_timer_active), swTimerChecked);
                edit.commit();
            }
        });
    }

    public void selfTimerAndPhotoTimeLapseDialog(){
        // The dialog is created first because both setup methods look up views inside it.
        dialog = new SelfTimerAndTimeLapseDialog(mContext);
        selfTimerInitDialog();
        initDismissDialog();
        dialog.show();
    }



}
