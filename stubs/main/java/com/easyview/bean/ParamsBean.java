package com.easyview.bean;

/**
 * Stand-in for the drone's Wi-Fi camera module SDK (a device), not the real one.
 * The camera's parameters as answered by queryParams.
 */
public class ParamsBean {
	private final int brightness;
	private final int contrast;
	private final String wiFiName;
	private final String wiFiPWD;

	public ParamsBean(int brightness, int contrast, String wiFiName, String wiFiPWD) {
		this.brightness = brightness;
		this.contrast = contrast;
		this.wiFiName = wiFiName;
		this.wiFiPWD = wiFiPWD;
	}

	public int getBrightness() {
		return brightness;
	}

	public int getContrast() {
		return contrast;
	}

	public String getWiFiName() {
		return wiFiName;
	}

	public String getWiFiPWD() {
		return wiFiPWD;
	}

	@Override
	public String toString() {
		return "ParamsBean{brightness=" + brightness + ", contrast=" + contrast + ", WiFiName=" + wiFiName + "}";
	}
}
