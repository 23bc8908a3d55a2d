/*
 * Picks where photos and videos can be stored: primary shared storage first, then the first
 * mounted removable card, and each only if its usable space exceeds the minimum for the capture
 * type. A lazily created singleton holds the application context needed to list the app's external
 * file directories. The static externalAvailable depends on that singleton, so it returns false
 * until getInstance has been called once.
 */
package com.hi1080.windmillcamera.util;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;

import com.hi1080.windmillcamera.constants.Constants;

import java.io.File;

/**
 * 存储位置：手机存储（internal）和可移除的SD卡（external），app文件都放在其下的 WindmillCamera 文件夹
 */
public class DevMountInfo {

    /**
     * 拍照、录像至少需要的剩余空间（字节）
     */
    private static final long PHOTO_MIN_SPACE = 5L * 1024 * 1024;
    /**
     * 100 MiB, that is 104,857,600 bytes, must be free before recording, against 5 MiB for a
     * photo.
     */
    private static final long VIDEO_MIN_SPACE = 100L * 1024 * 1024;

    private static DevMountInfo instance;
    private final Context context;

    private DevMountInfo(Context context) {
        // The application context is kept, so the singleton does not hold on to whichever activity
        // first asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized DevMountInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DevMountInfo(context);
        }
        return instance;
    }

    public static boolean internalAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean externalAvailable() {
        return instance != null && instance.getExternalPath() != null;
    }

    public String getInternalPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 已挂载的可移除存储卡的根目录，没有时为null
     */
    public String getExternalPath() {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        // Index 0 of getExternalFilesDirs is primary storage, so the scan starts at 1; a null
        // entry is a slot whose storage is not available and is skipped.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null && Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(dirs[i]))) {
                String path = dirs[i].getAbsolutePath();
                int end = path.indexOf("/Android/data/");
                // Cuts off the app-specific suffix, e.g. /storage/sdcard1/Android/data/<pkg>/files
                // becomes /storage/sdcard1; when the marker is missing, indexOf gives -1 and the
                // whole path is returned.
                return end > 0 ? path.substring(0, end) : path;
            }
        }
        return null;
    }

    public String getDirFile() {
        return Constants.FILE_PARENT;
    }

    /**
     * 剩余空间足够拍照（或录像）的存储根目录，手机存储优先；都不够时为null
     */
    public String getMemoryAvailable(boolean isPhoto) {
        long need = isPhoto ? PHOTO_MIN_SPACE : VIDEO_MIN_SPACE;
        // The comparison is strictly greater, so exactly 5,242,880 free bytes is not enough for a
        // photo.
        if (internalAvailable() && new File(getInternalPath()).getUsableSpace() > need) {
            return getInternalPath();
        }
        String external = getExternalPath();
        if (external != null && new File(external).getUsableSpace() > need) {
            return external;
        }
        return null;
    }
}
