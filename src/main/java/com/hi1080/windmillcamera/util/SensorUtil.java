/*
 * Turns a gravity-driven SensorEventListener on and off. setGravityControlListener must be called
 * before enabling, because registration is skipped when no listener is set. The same listener must
 * still be set when disabling, since it is the one unregistered. Enabling prefers the gravity
 * sensor and falls back to the accelerometer, caching the chosen sensor in mSensorMap under a
 * single key so that disabling can find it.
 */
package com.hi1080.windmillcamera.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class SensorUtil {
    private static final String TYPE_GRAVITYCONTROL = "GRAVITYCONTROL";
    private Context mContext;

    private SensorManager mSensorManager;
    private Map<String, Sensor> mSensorMap;
    private SensorEventListener mGravityControlListener;

    //启用标识
    private boolean enableGravityControl;

    public SensorUtil(Context context) {
        this.mContext = context;
        mSensorMap = new LinkedHashMap<>();
    }

    /**
     * Counts the gravity sensor as present only when the device also declares a gyroscope.
     */
    private boolean isSupportGrivitySensor() {
        SensorManager sensorManager = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);
        return mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_SENSOR_GYROSCOPE)
                && sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null;

    }

    //是否支持加速度传感器
    private boolean isSupportAccelerometerSensor() {
        SensorManager sensorManager = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);
        return mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_SENSOR_ACCELEROMETER)
                && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    //是否支持重力控制
    public boolean isSupportGravityControl() {
        return isSupportGrivitySensor() || isSupportAccelerometerSensor();
    }

    public void setGravityControlListener(SensorEventListener gravityControlListener){
        this.mGravityControlListener = gravityControlListener;
    }

    public boolean setEnableGravityControl(boolean enable) {
        boolean isSensorExist = false;

        Sensor sensor = mSensorMap.get(TYPE_GRAVITYCONTROL);

        // On a device with neither sensor nothing changes, not even the enabled flag, and false is
        // returned.
        if (!isSupportGravityControl()) {
            return isSensorExist;
        }

        //更新启用标识
        enableGravityControl = enable;

        // The flag is already updated here, so isEnableGravityControl reports true even if no
        // sensor is found below.
        if (enableGravityControl) {
            mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

            if (isSupportGrivitySensor()) {
                sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                mSensorMap.put(TYPE_GRAVITYCONTROL, sensor);
            } else {
                sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                mSensorMap.put(TYPE_GRAVITYCONTROL, sensor);
            }

            if (sensor != null) {
                if (mGravityControlListener != null) {
                    // Events arrive at SENSOR_DELAY_GAME, a faster rate than the default UI rate.
                    mSensorManager.registerListener(mGravityControlListener, sensor,
                            SensorManager.SENSOR_DELAY_GAME);
                }

                isSensorExist = true;
            } else {
                mSensorManager = null;
            }
        } else {
            // Disabling only acts after a successful enable, when both the cached sensor and the
            // manager are set; otherwise it returns false.
            if (sensor != null && mSensorManager != null) {
                if (mGravityControlListener != null) {
                    mSensorManager.unregisterListener(mGravityControlListener, sensor);
                }

                mSensorManager = null;
                isSensorExist = true;
            }
        }

        //返回设定结果
        return isSensorExist;
    }

    public boolean isEnableGravityControl(){
        return enableGravityControl;
    }

}
