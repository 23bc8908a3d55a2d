/*
 * Holds a single process-wide instance of shared state: the open activities, a count of activities
 * in the foreground, the joystick mode, hand, trim and self flags, and the current camera
 * parameters. initSharedPreferencesData reloads the hand, trim and self values from
 * SharedPreferencesUtil. joyMode is only ever set in memory. Only getInstance and the three
 * foreground-count methods are synchronized. The activity list and the other fields are read and
 * written without a lock.
 */
package com.hi1080.windmillcamera.application;

import android.app.Activity;
import android.content.Context;

import com.hi1080.windmillcamera.model.CameraInfo;
import com.hi1080.windmillcamera.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局设置缓存：打开的activity、显示中的activity数、摇杆模式、手型、微调、自拍模式和相机参数
 */
public class AppSettingCache {

    private static AppSettingCache instance;

    private final List<Activity> activities = new ArrayList<>();
    /**
     * 当前处于前台（已resume未pause）的activity个数
     */
    private int shouActivityCount = 0;
    /**
     * 0 摇杆，1 按键；只在本次运行有效
     */
    private int joyMode = 0;
    /**
     * 0 美国手，1 日本手
     */
    private int joyHand = 0;
    private boolean trimMode = false;
    private boolean self = false;
    private CameraInfo cameraInfo = new CameraInfo();

    private AppSettingCache() {
    }

    public static synchronized AppSettingCache getInstance() {
        if (instance == null) {
            instance = new AppSettingCache();
        }
        return instance;
    }

    /**
     * 读取设置页保存的手型、微调和自拍模式
     */
    public void initSharedPreferencesData(Context context) {
        // Any negative stored value is clamped to 0, the first hand option.
        joyHand = Math.max(SharedPreferencesUtil.getInt(context, SharedPreferencesUtil.JOYHAND), 0);
        trimMode = SharedPreferencesUtil.getBoolean(context, SharedPreferencesUtil.TRIMMODE);
        self = SharedPreferencesUtil.getOnSelf(context);
    }

    public void addActivity(Activity activity) {
        // Duplicates are kept. deleteActivity removes only the first matching entry.
        activities.add(activity);
    }

    public void deleteActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized void activityOnResume() {
        // Must be paired with activityOnPause. The count is not clamped, so it stays meaningful
        // only if every resume is matched by exactly one pause.
        shouActivityCount++;
    }

    public synchronized void activityOnPause() {
        shouActivityCount--;
    }

    public synchronized int getShouActivityCount() {
        return shouActivityCount;
    }

    public int getJoyMode() {
        return joyMode;
    }

    public void setJoyMode(int joyMode) {
        this.joyMode = joyMode;
    }

    public int getJoyHand() {
        return joyHand;
    }

    public void setJoyHand(int joyHand) {
        this.joyHand = joyHand;
    }

    public boolean isTrimMode() {
        return trimMode;
    }

    public void setTrimMode(boolean trimMode) {
        this.trimMode = trimMode;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        // A null argument is ignored, so getCameraInfo never returns null.
        if (cameraInfo != null) {
            this.cameraInfo = cameraInfo;
        }
    }
}
