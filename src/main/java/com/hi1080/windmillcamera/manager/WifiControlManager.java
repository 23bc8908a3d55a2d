/*
 * Lazily creates one process-wide wrapper around the system WifiManager, obtained from the
 * application context, and reports the RSSI of the current connection. The context passed by
 * callers after the first one is ignored.
 */
package com.hi1080.windmillcamera.manager;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * WiFi状态查询
 */
public class WifiControlManager {

    private static WifiControlManager instance;
    private final WifiManager wifiManager;

    private WifiControlManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiControlManager getInstance(Context context) {
        if (instance == null) {
            instance = new WifiControlManager(context);
        }
        return instance;
    }

    /**
     * 当前连接的信号强度（dBm）
     */
    public int getRssi() {
        return wifiManager.getConnectionInfo().getRssi();
    }
}
