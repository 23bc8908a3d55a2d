/*
 * Keeps one process-wide wake lock that holds the screen bright, created on the first acquire and
 * shared by every caller; both methods lock on the class.
 */
package com.hi1080.windmillcamera.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * 飞行界面显示期间保持屏幕常亮
 */
public class WakeLockUtil {

    private static PowerManager.WakeLock wakeLock;

    public static synchronized void acquire(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "WindmillCamera:fly");
            // Not reference counted, so several acquire calls are undone by a single release.
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }

    public static synchronized void release() {
        // A release before any acquire, or a second release, does nothing.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
