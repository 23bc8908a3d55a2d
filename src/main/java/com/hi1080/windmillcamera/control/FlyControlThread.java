/*
 * Runs a loop that resends the latest control frame over the FPV serial link about every 20 ms
 * while the link is connected and the activity count is above zero; otherwise it checks again
 * every 100 ms. The frame sits in one static slot that FlyController overwrites.
 */
package com.hi1080.windmillcamera.control;

import android.util.Log;

import com.hi1080.windmillcamera.application.AppSettingCache;
import com.hi1080.windmillcamera.util.ConverterUtil;

public class FlyControlThread extends Thread {

	private volatile boolean isStop = false;
	/**
	 * Static, so all instances share it. It is replaced by reference, and the loop sends whichever
	 * array is current.
	 */
	private static byte[] ControlMsg = null;

	public static  void setControlMsg(byte[] controlMsg) {
		FlyControlThread.ControlMsg = controlMsg;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
	
	public static void client(byte[] controlMsg){
		setControlMsg(controlMsg);
	}

	private  AppSettingCache appSettingCache;
	@Override
	public void run() {
		appSettingCache = AppSettingCache.getInstance();
		
		// setStop(true) is the only way out; an interrupt is caught and the loop goes on.
		while (!isStop) {
			if (ControlMsg != null && !ControlMsg.equals("") && FPV._fpv.isConnected()
					&& appSettingCache.getShouActivityCount() > 0) {

				try{
					Log.i("UdpControlClient",
							"udp 发送数据：:   16进制:"
									+ ConverterUtil.bytes2Hex(ControlMsg));
					FPV._fpv.serialData(ControlMsg,ControlMsg.length);
					Thread.sleep(20);
				}catch(InterruptedException e1) {
					e1.printStackTrace();
				}
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
