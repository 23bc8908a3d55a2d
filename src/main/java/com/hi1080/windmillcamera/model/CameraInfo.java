/*
 * Mutable holder of camera parameters, with brightness and contrast defaulting to 50 and WiFi name
 * and password to empty strings. AppSettingCache keeps one as its current value.
 */
package com.hi1080.windmillcamera.model;

/**
 * 相机参数：亮度、对比度、WiFi名称和密码
 */
public class CameraInfo {

    private int brightness = 50;
    private int contrast = 50;
    private String wifiName = "";
    private String wifiPassword = "";

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }
}
