package com.zalbetia.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * BatteryLevelManager
 * <p>
 * This class is used to keep track of the battery level and the charging status.
 * When the battery level changes
 * or when the charging status changes
 * a receiver is triggered which will call the callback.
 *
 */
public class BatteryLevelManager {

    /**
     * Will hold the current battery level.
     */

    private float batteryLevel = 0;

    /**
     * Will hold the charging status.
     */

    private boolean isCharging = false;

    /**
     * @return Current battery level.
     */
    public float getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * @return Current battery charging status.
     */
    public boolean isBatteryCharging() {
        return isCharging;
    }

    /**
     * A receiver which will receive notifications when the
     * level of the battery changes or when
     *  the charging status changes.
     */
    private BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //get current battery level
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Converts to a percentage. For example, level 45 on scale 100 gives 45.0, and level 3
            // on scale 4 gives 75.0. The cast comes first so the division is not integer division.
            // If both extras are missing, -1 / -1 gives 100.
            batteryLevel = (float) level / scale * 100;


            //get current battery status
            int status =intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            //check if charging
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

            // The fields are updated before the callback, so the getters already match its
            // arguments.
            if(mBatteryListener != null){
                mBatteryListener.onBatteryLevelAndStatusChanged(batteryLevel, isCharging);
            }

        }
    };

    /**
     * Will allow the class to call a callback when
     * the battery level changes
     * or the charging status.
     */
    private OnBatteryLevelChanged mBatteryListener;

    /**
     *
     * a needed reference to register receiver
     */
    private Context mContext;

    public BatteryLevelManager(Context context){
        mContext = context;
    }

    /**
     * Register the receiver to start receiving notifications
     */
    public void registerBatteryLevel() {
        // ACTION_BATTERY_CHANGED is sticky, so the receiver fires at once with the current state.
        // Until then the getters return 0 and false.
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mContext.registerReceiver(batteryLevelReceiver, batteryLevelFilter);
    }

    /**
     * unregister the receiver
     */
    public void unRegisterBatteryLevel(){
        // Must follow registerBatteryLevel. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        mContext.unregisterReceiver(batteryLevelReceiver);
    }


    /**
     * Null stops the callbacks, while the fields keep updating.
     */
    public void setBatteryListener(OnBatteryLevelChanged batteryListener) {
        this.mBatteryListener = batteryListener;
    }

    /**
     * A callback interface for battery level change
     * and charging status.
     */
    public interface OnBatteryLevelChanged {
        void onBatteryLevelAndStatusChanged(float batteryLevel, boolean isCharging);
    }
}
