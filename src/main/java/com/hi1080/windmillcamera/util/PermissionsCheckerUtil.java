/*
 * Checks and requests the external storage permissions at run time. Each isGrant method first asks
 * lacksPermissions, which tests every permission against the application context from App. If any
 * is denied on Android 6.0 or later, it starts the activity's request dialog and returns false at
 * once. The user's answer arrives later in that activity's onRequestPermissionsResult with
 * PERMISSION_CODE, where the outcome has to be handled.
 */
package com.hi1080.windmillcamera.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.hi1080.windmillcamera.application.App;

public class PermissionsCheckerUtil {

    /**
     * All three request methods use this same code, so the result callback cannot tell them apart
     * by code alone.
     */
    public static final int PERMISSION_CODE = 1;
    /**
     * 判断没有该权限
     * @param permissions
     * @return
     */
    public static boolean lacksPermissions(String... permissions) {
        // Stops at the first denied permission; an empty argument list returns false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }



    /**
     * 判断是否缺少权限
     * @param permission
     * @return
     */
    private static boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(App.getAppContext(), permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * 申请权限读写权限
     * @param activity
     *            已有权限时 返回 true
     */
    public static boolean isGrantExternalRW(Activity activity) {
        // Android 6.0 申请存储权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lacksPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Both permissions are requested even if only one of them is missing.
                activity.requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE);
                return false;
            }
        }
        // Reached below Android 6.0, where permissions are granted at install, or when both
        // permissions are already held.
        return true;
    }


    /**
     * 申请权限只读权限
     * @param activity
     *            已有权限时 返回 true
     */
    public static boolean isGrantExternalR(Activity activity) {
        // Android 6.0 申请存储权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lacksPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                activity.requestPermissions(new String[] {
                        Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_CODE);
                return false;
            }
        }
        return true;
    }

    /**
     * 申请权限只写权限
     * @param activity
     *            已有权限时 返回 true
     */
    public static boolean isGrantExternalW(Activity activity) {
        // Android 6.0 申请存储权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lacksPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                activity.requestPermissions(new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE);
                return false;
            }
        }
        return true;
    }

}
