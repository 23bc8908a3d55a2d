package com.easyview.listener;

/**
 * Stand-in for the drone's Wi-Fi camera module SDK (a device), not the real one.
 * Answer of a camera call: did is the camera's id, result 0 for success and -1 for failure,
 * data what the call returns (a ParamsBean for queryParams, a byte[] for serial frames).
 */
public interface IRespondListener {
	void OnResult(String did, int result, Object data);
}
