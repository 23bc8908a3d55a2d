package com.easyview.fpv;

import com.easyview.listener.IRespondListener;
import com.easyview.listener.IVideoDataListener;

/**
 * Stand-in for the drone's Wi-Fi camera module SDK (a device), not the real one.
 * The phone side of the camera module: link, settings, video and the flight controller's serial
 * line. Listeners are answered on the calling thread, except serial frames (on the thread that
 * sends them) and video (on the stand-in's video thread).
 */
public interface IEVFPV {
	/** Links to the camera; the listener gets result 0 once linked, -1 if the camera can't be reached. */
	void Start(IRespondListener listener);

	boolean isConnected();

	/** Sets the camera's clock to the phone's time. */
	void setTime();

	/** Answers a ParamsBean: brightness, contrast, Wi-Fi name and password. */
	void queryParams(IRespondListener listener);

	/** Sets the camera's brightness while linked (result 0), else nothing changes (result -1). */
	void setBrightness(int brightness, IRespondListener listener);

	/** Sets the camera's contrast, as setBrightness. */
	void setContrast(int contrast, IRespondListener listener);

	/** Hands a frame for the flight controller to the serial line (first len bytes). */
	void serialData(byte[] data, int len);

	/** Frames from the flight controller arrive here as byte[]. */
	void setSerialDataListener(IRespondListener listener);

	void StartVideo(IVideoDataListener listener);

	void StopVideo();

	void snapShot(int count, boolean toPhone, IRespondListener listener);

	void startRecord(IRespondListener listener);

	void stopRecord(IRespondListener listener);
}
