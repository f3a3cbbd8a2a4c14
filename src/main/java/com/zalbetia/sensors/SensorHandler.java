/*
 * Turns sensor readings into smoothed pitch, roll and azimuth angles and a compass bearing text.
 * Each onSensorChanged call updates the raw readings. Accelerometer and magnetic-field data
 * together give pitch and roll, and also azimuth when there is no gyroscope, while rotation-vector
 * events also set azimuth. setAngleValues then filters and rounds the angles and rebuilds the
 * bearing. The filters keep previous values in private fields, so each angle depends on earlier
 * events. onResume starts callbacks and onPause stops them.
 */
package com.zalbetia.sensors;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class SensorHandler implements SensorEventListener {
    private static final float RAD_TO_DEG = (float)(180/Math.PI);
    float[] orientation = new float[3];
    float[] rotationMatrix =new float[9];
    float[] remappedRM = new float[9];
    public String bearing            = "";
    public float azimuth;
    public float pitch;
    public float roll;
    public float accelX;
    public float accelY;
    public float accelZ;
    public float angleYX;
    public float angleXZ;
    public float angleYZ;
    /**
     * Weight of the newest sample in the exponential smoothing; 0.15 moves a filtered angle 15
     * percent of the way toward a new reading.
     */
    public float alpha = 0.15f;//default 0.15f
    private float azimuthPrev;
    private float pitchPrev;
    private float rollPrev;
    public int azimuthInteger;
    /**
     * Chooses the azimuth source: without a gyroscope, the accelerometer and magnetometer azimuth
     * is smoothed by setAzimuth; with one, setAzimuth is skipped and the rotation-vector azimuth
     * is kept as computed.
     */
    private boolean isGyroAvailable = false;
    private float[] mGravity;
    private float[] mGeomagnetic;

    private float accelXPrev;
    private float accelYPrev;
    private float accelZPrev;

    private float angleYXPrev;
    private float angleXZPrev;
    private float angleYZPrev;

    public long timerDataReceive;
    public long timerRoll;
    public long timerPitch;
    private static final int MAX_SAMPLE_SIZE = 20;
    /**
     * Sliding windows of the latest readings, filled through movingAverage; index 1 holds pitch
     * and index 2 holds roll.
     */
    private List<Float>[] rollingAverage;


    GeomagneticField geoField;

    private SensorManager mSensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private Sensor sensorRotationVector;

    public SensorHandler(Context context) {
        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorRotationVector = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // All timers start at construction, so pitch and roll are first sampled only after 50 ms
        // have passed.
        this.timerRoll = this.timerPitch = this.timerDataReceive = System.currentTimeMillis();

        rollingAverage = new List[3];
        rollingAverage[0] = new ArrayList<Float>();
        rollingAverage[1] = new ArrayList<Float>();
        rollingAverage[2] = new ArrayList<Float>();
        if(mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)!=null){
            isGyroAvailable = true;
        }

    }

    private void setAngleValues(){
        setAccelAngleFilter();
        setCompassFilter();
        setBearing();
    }

    private void setCompassFilter(){
        if(!isGyroAvailable){
            setAzimuth();
        }
        setPitch();
        setRoll();
    }

    private void setRoll(){
        if(roll!=rollPrev){
            // Maps the orientation roll into the displayed range; for example, 120 becomes 150 and
            // -30 becomes -60.
            if(roll>90&&roll<=180){ roll = 270-roll;}
            else{roll = -(roll+90);}
            // Changes under 0.1 degree are ignored and larger ones are blended, so a previous
            // value of 0 and a new one of 10 give 1.5.
            if(Math.abs(roll-rollPrev)<0.1) roll=rollPrev;
            else roll=roll*alpha+rollPrev*(1-alpha);
            rollPrev = roll;
        }
        roll = (float)(Math.round(roll*1000))/1000;
    }

    private void setPitch(){
        // The comparison works because onSensorChanged restores pitchPrev between 50 ms samples,
        // so only fresh samples are negated and smoothed.
        if(pitch!=pitchPrev){
            pitch = -pitch;
            if(Math.abs(pitch-pitchPrev)<0.1) pitch=pitchPrev;
            else pitch=pitch*alpha+pitchPrev*(1-alpha);
            pitchPrev = pitch;
        }
        pitch = (float)(Math.round(pitch*1000))/1000;
    }

    private void setAzimuth(){
        // Smoothing applies only after 500 ms since the last accepted sample and only to jumps
        // under 20 degrees; larger jumps pass through unsmoothed and leave the timer unchanged.
        if(System.currentTimeMillis()-timerDataReceive>500){
            if(Math.abs(azimuth-azimuthPrev)<20) {
                timerDataReceive = System.currentTimeMillis();
                azimuth = azimuth * alpha + azimuthPrev * (1 - alpha);
            }
        }
        if(Math.abs(azimuth-azimuthPrev)<0.1){
            azimuth = azimuthPrev;
        }
        if(azimuth!=azimuthPrev){
            // rotating from magnetic north by 90 degrees
            if(azimuth>=0)
                azimuth = azimuth+90;
            else
                azimuth = 270+(180-(-azimuth));
            // A negative reading ends up as 450 plus the value, so -30 becomes 60, while 30
            // becomes 120.
            azimuth = azimuth%360;
            azimuthPrev = azimuth;
            // azimuthPrev keeps the unrounded value, and azimuthInteger truncates the one-decimal
            // result.
            azimuth = (float)(Math.round(azimuth*10.0)/10.0);
            azimuthInteger = (int)azimuth;
        }
    }

    private void setBearing(){
        // Quadrant text. For example, 100 gives "S80E" and 300 gives "N60W". Any value outside 0
        // to 269 falls into the last branch.
        if(azimuthInteger>=0&&azimuthInteger<90){
            bearing = "N"+azimuthInteger+"E";
        } else if(azimuthInteger>=90&&azimuthInteger<180){
            bearing = "S"+(180-azimuthInteger)+"E";
        } else if(azimuthInteger>=180&&azimuthInteger<270){
            bearing = "S"+(azimuthInteger-180)+"W";
        } else{
            bearing = "N"+(360-azimuthInteger)+"W";
        }
    }

    private void setAccelAngleFilter(){
    }

    /**
     * Registers this listener for all three sensors at the caller's delay; onPause unregisters it
     * from every sensor.
     */
    public void onResume(int SENSOR_DELAY){
        mSensorManager.registerListener(this, accelerometer, SENSOR_DELAY);
        mSensorManager.registerListener(this, magnetometer, SENSOR_DELAY);
        mSensorManager.registerListener(this, sensorRotationVector, SENSOR_DELAY);
    }

    public void onPause(){
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
            mGravity = event.values;
            accelX = event.values[0];
            accelY = event.values[1];
            accelZ = event.values[2];
        }
        if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){
            mGeomagnetic = event.values;
        }
        // Orientation is recomputed only once both an accelerometer and a magnetometer event have
        // arrived, and then on every later event of any type.
        if(mGravity!=null && mGeomagnetic!=null){
            float R[] = new float[9];
            float I[] = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if(success){
                float orientationVector[] = new float[3];
                SensorManager.getOrientation(R, orientationVector);
                if(!isGyroAvailable){
                    azimuth = (float)Math.toDegrees(orientationVector[0]);
                    azimuthInteger = (int)azimuth;
                }

                // pitch and roll are taken from the magnetometer data at most every 50 ms
                if(System.currentTimeMillis()-this.timerPitch>50) {
                    pitch = this.movingAverage(rollingAverage[1], (float) Math.toDegrees(orientationVector[1]));
                    roll = this.movingAverage(rollingAverage[2], (float) Math.toDegrees(orientationVector[2]));
                    this.timerPitch = System.currentTimeMillis();
                } else{
                    // Between samples the previous filtered values are restored, so setPitch and
                    // setRoll see no change and skip their filters.
                    pitch  = pitchPrev;
                    roll  = rollPrev;
                }

            }
        }

        if(event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR){
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            // Remapping the X and Z axes gives azimuth for a device held upright, and the result
            // is shifted into 0 to 360, so -90 becomes 270.
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedRM);
            SensorManager.getOrientation(remappedRM, orientation);
            azimuth = (orientation[0]*RAD_TO_DEG + 360) % 360;
            azimuthInteger = (int)azimuth;
        }
        setAngleValues();
    }

    private float movingAverage(List<Float> elementsStored, float read){
        // Works as a first-in-first-out window: once 20 values are stored the oldest is dropped,
        // and the mean of the window is returned; for example, stored 10 and 20 plus a read of 30
        // gives 20.
        if(elementsStored.size()==MAX_SAMPLE_SIZE) elementsStored.remove(0);
        elementsStored.add(read);
        float result = 0;
        for(float element:elementsStored){
            result+=element;
        }
        result = result/elementsStored.size();
        return  result;
    }

    protected float [] lowPass( float[] input, float[] output ) {
        // A null output means there is no previous state, so the input is returned unchanged as
        // the seed; otherwise each element moves alpha of the way in place, so 0 toward 10 becomes
        // 1.5.
        if ( output != null ) {
            for ( int i=0; i<input.length; i++ ) {
                output[i] = output[i] + alpha * (input[i] - output[i]);
            }
            return output;
        }
        return input;
    }

    /**
     * Does the same 20-item window update as movingAverage without averaging, changing and
     * returning the passed list.
     */
    public List<Float> roll(List<Float> arr, float fill){
        if(arr.size()==MAX_SAMPLE_SIZE){
            arr.remove(0);
        }
        arr.add(fill);
        return arr;
    }

    public float averageList(List<Float> tallyUp){
        float result=0;
        for(float element:tallyUp){
            result+=element;
        }
        // An empty list gives 0 divided by 0, which is NaN for floats.
        return result/tallyUp.size();
    }

    public interface DataRefresher{
        void refreshAngleValues();
    }

}
