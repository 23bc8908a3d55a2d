/*
 * Reads and writes app settings in one private SharedPreferences file named "cache_value", which
 * is opened again on every call. Each setter writes a single key with commit(), and commit()
 * writes to storage synchronously before it returns. Each getter reads the same key with a fixed
 * default, so a value stored by a setter is read back by its paired getter. The generic
 * setBoolean/getBoolean and setInt/getInt methods take keys from the caller, such as the public
 * JOYHAND, JOYMODE and TRIMMODE names. All other methods use fixed key strings.
 */
package com.hi1080.windmillcamera.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil
{
    /**
     * Private keys used only by the named accessors below, so callers reach these values through
     * those methods and not through the generic ones.
     */
    private static final String WIFI_SSID = "wifi_ssid";
    private static final String WIFI_PASSWORD = "wifi_password";
    private static final String ACC_CALIBRATION_STATUS = "acc_calibration_status";

    /**
     * Keys for the generic boolean and int accessors. They share the "cache_value" file with the
     * fixed keys, so each key must always be read with the same type it was written with.
     */
    public static final String JOYHAND = "joyhand";
    public static final String JOYMODE = "joymode";
    public static final String TRIMMODE = "trimmode";

    /**
     * 保存设置项的状态
     *
     * @param key       配置名
     * @param isChecked 配置状态
     */
    public static void setBoolean(Context context, String key, boolean isChecked)
    {
        SharedPreferences sp = context.getSharedPreferences("cache_value", Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, isChecked).commit();
    }

    /**
     * 获取设置项的状态
     *
     * @param key
     */
    public static boolean getBoolean(Context context, String key)
    {
        SharedPreferences sp = context.getSharedPreferences("cache_value", Context.MODE_PRIVATE);
        // A key that was never written reads as false.
        return sp.getBoolean(key, false);
    }

    public static void setSSID(Context context, String ssid)
    {
        SharedPreferences sp = context.getSharedPreferences("cache_value", Context.MODE_PRIVATE);
        sp.edit().putString(WIFI_SSID, ssid).commit();
    }

    public static String getSSID(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("cache_value", Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no SSID has been saved.
        return sp.getString(WIFI_SSID, "");
    }

    public static void setWifiPassword(Context context, String wifipassword)
    {
        SharedPreferences sp = context.getSharedPreferences("cache_value", Context.MODE_PRIVATE);
        sp.edit().putString(WIFI_PASSWORD, wifipassword).commit();
    }

    public static String getWifiPassword(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("cache_value", Context.MODE_PRIVATE);
        return sp.getString(WIFI_PASSWORD, "");
    }

    public static void setOnSelf(Context context, boolean onself)
    {
        SharedPreferences sp = context.getSharedPreferences("cache_value", Context.MODE_PRIVATE);
        sp.edit().putBoolean("OnSelf", onself).commit();
    }

    public static boolean getOnSelf(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("cache_value", Context.MODE_PRIVATE);
        // Unlike getBoolean, this key reads as true until false is stored.
        return sp.getBoolean("OnSelf", true);
    }

    //陀螺仪校准状态
    public static void setAccCalibrationStatus(Context context, int status)
    {
        SharedPreferences sp = context.getSharedPreferences("cache_value", Context.MODE_PRIVATE);
        sp.edit().putInt(ACC_CALIBRATION_STATUS, status).commit();
    }

    public static int getAccCalibrationStatus(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("cache_value", Context.MODE_PRIVATE);
        // Reads 0 until a status has been stored.
        return sp.getInt(ACC_CALIBRATION_STATUS, 0);
    }


    public static void setFirstOpen(Context context, boolean isFirstOpen)
    {
        SharedPreferences sp = context.getSharedPreferences("cache_value", Context.MODE_PRIVATE);
        sp.edit().putBoolean("FirstOpen", isFirstOpen).commit();
    }

    public static boolean getFirstOpen(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("cache_value", Context.MODE_PRIVATE);
        // True until setFirstOpen(false) has been committed, so a fresh install reports a first
        // open.
        return sp.getBoolean("FirstOpen", true);
    }

    public static void setInt(Context context, String key, int value)
    {
        SharedPreferences sp = context.getSharedPreferences("cache_value", Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key)
    {
        SharedPreferences sp = context.getSharedPreferences("cache_value", Context.MODE_PRIVATE);
        // -1 marks an absent key, so a caller can tell it apart from a stored 0. SharedPreferences
        // throws ClassCastException if this key holds a value that is not an int.
        return sp.getInt(key, -1);
    }

    public static void setLastGetCodeTime(Context context, long time)
    {
        SharedPreferences sp = context.getSharedPreferences("cache_value", Context.MODE_PRIVATE);
        sp.edit().putLong("LastGetCodeTime", time).commit();
    }

    public static long getLastGetCodeTime(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("cache_value", Context.MODE_PRIVATE);
        // Reads 0 until a time has been stored.
        return sp.getLong("LastGetCodeTime", 0);
    }
}
