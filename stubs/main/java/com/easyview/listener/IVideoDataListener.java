package com.easyview.listener;

/**
 * Stand-in for the drone's Wi-Fi camera module SDK (a device), not the real one.
 * Receives the camera's video: OnNALUData gets one H.264 access unit (Annex B, 4-byte start
 * codes) per call, type being the NAL unit type of its first unit (7 for a key frame that starts
 * with its SPS, 1 for a P frame). The stand-in never calls OnYUVData.
 */
public interface IVideoDataListener {
	void OnYUVData(String did, byte[] data, int len, int width, int height);

	void OnNALUData(String did, byte[] data, int len, int type);
}
