package com.easyview.fpv;

import com.easyview.bean.ParamsBean;
import com.easyview.listener.IRespondListener;
import com.easyview.listener.IVideoDataListener;

/**
 * Stand-in for the drone's Wi-Fi camera module SDK (a device), not the real one: the phone side
 * of the link to the stand-in camera, CameraDevice.
 */
public class EVFPV implements IEVFPV {
	public static final int FPV_TYPE_DIRECT = 0;

	public static IEVFPV Create(int type) {
		return new EVFPV();
	}

	private EVFPV() {
	}

	private static void answer(IRespondListener listener, int result, Object data) {
		if (listener != null) {
			listener.OnResult(CameraDevice.DID, result, data);
		}
	}

	@Override
	public void Start(IRespondListener listener) {
		answer(listener, CameraDevice.link() ? 0 : -1, null);
	}

	@Override
	public boolean isConnected() {
		return CameraDevice.isConnected();
	}

	@Override
	public void setTime() {
		CameraDevice.setTime(System.currentTimeMillis());
	}

	@Override
	public void queryParams(IRespondListener listener) {
		if (!CameraDevice.isConnected()) {
			answer(listener, -1, null);
			return;
		}
		int[] picture = CameraDevice.picture();
		String[] wifi = CameraDevice.wifi();
		answer(listener, 0, new ParamsBean(picture[0], picture[1], wifi[0], wifi[1]));
	}

	@Override
	public void setBrightness(int brightness, IRespondListener listener) {
		answer(listener, CameraDevice.setBrightness(brightness) ? 0 : -1, null);
	}

	@Override
	public void setContrast(int contrast, IRespondListener listener) {
		answer(listener, CameraDevice.setContrast(contrast) ? 0 : -1, null);
	}

	@Override
	public void serialData(byte[] data, int len) {
		CameraDevice.receiveSerial(data, len);
	}

	@Override
	public void setSerialDataListener(IRespondListener listener) {
		CameraDevice.setSerialListener(listener);
	}

	@Override
	public void StartVideo(IVideoDataListener listener) {
		CameraDevice.startVideo(listener);
	}

	@Override
	public void StopVideo() {
		CameraDevice.stopVideo();
	}

	@Override
	public void snapShot(int count, boolean toPhone, IRespondListener listener) {
		answer(listener, CameraDevice.isConnected() ? 0 : -1, null);
	}

	@Override
	public void startRecord(IRespondListener listener) {
		answer(listener, CameraDevice.isConnected() ? 0 : -1, null);
	}

	@Override
	public void stopRecord(IRespondListener listener) {
		answer(listener, CameraDevice.isConnected() ? 0 : -1, null);
	}
}
