package com.hi1080.windmillcamera.control;

import android.util.Log;

import com.hi1080.windmillcamera.model.ResponseInfo;

/**
 * 校验码生成算法，及数据译码
 * 
 * 
 */
public class CRC16 {

	/**
	 * 生成控制数据帧：起始字节、数据长度、7字节数据、异或校验码、结束字节
	 * 
	 * @param flyMode
	 *            飞行模式
	 * @param flaps
	 *            内倾转角
	 * @param elevator
	 *            平飞转角
	 * @param accelerator
	 *            动力输出强度
	 * @param rudder
	 *            航向控制量
	 * @param flaps_inching
	 *            内倾微调
	 * @param elevator_inching
	 *            平飞微调
	 * @param maghead
	 *            未使用
	 */
	public static byte[] getControlBytes(int flyMode, int flaps, int elevator, int accelerator, int rudder,
			int flaps_inching, int elevator_inching, int maghead) {

		// Frame layout, 11 bytes: [0]=0x66, [1]=7 (data length), [2..8]=data, [9]=XOR of the data
		// bytes, [10]=0x99.
		byte StartByte = (byte) 0x66;
		byte[] byteB = new byte[7];
		byte byteCheckByte = 0;
		byte byteEndByte = (byte) 0x99;
		byte[] CRC = new byte[11];
		// Each value keeps only its low 8 bits, so 300 is sent as 44.
		byteB[0] = (byte) flaps;
		byteB[1] = (byte) elevator;
		byteB[2] = (byte) accelerator;
		byteB[3] = (byte) rudder;
		byteB[4] = (byte) flaps_inching;
		byteB[5] = (byte) elevator_inching;
		// The mode bits go last in the data, after the two trims.
		byteB[6] = (byte) flyMode;

		for (int i = 0; i < byteB.length; i++) {
			// Example: flaps=1, elevator=2 and the rest 0 give a check byte of 3.
			byteCheckByte = (byte) (byteCheckByte ^ byteB[i]);
		}

		CRC[0] = StartByte;
		CRC[1] = (byte) byteB.length;
		int j = 2;
		for (int i = 0; i < byteB.length; i++, j++) {
			CRC[j] = byteB[i];
		}
		CRC[CRC.length - 2] = byteCheckByte;
		CRC[CRC.length - 1] = byteEndByte;
		return CRC;
	}

	/**
	 * Fills and returns the given object. Returns null if the length, header, end byte or checksum
	 * is wrong; the object is left unchanged in that case.
	 */
	public static ResponseInfo getResponseByte(ResponseInfo responseInfo, byte[] xx) {
		if (xx.length == 11) {
			if (((xx[0] & 0xFF) == 0x66) && ((xx[1] & 0xFF) == 7) && ((xx[xx.length - 1] & 0xFF) == 0x99)) {
				// Masking after the XOR gives the same 8 bits as XORing unsigned bytes.
				int crcCheck = (xx[2] ^ xx[3] ^ xx[4] ^ xx[5] ^ xx[6] ^ xx[7] ^ xx[8]) & 0xFF;
				if ((crcCheck) == (xx[9] & 0xFF)) {
					// For the init flags a cleared bit means OK.
					responseInfo.setInsInitOk(((xx[2] & 0xFF) >> 7) == 0);
					responseInfo.setBaroInitOk(((xx[2] & 0x40) >> 6) == 0);
					responseInfo.setMagInitOk(((xx[2] & 0x20) >> 5) == 0);
					responseInfo.setOpticalInitOk(((xx[2] & 0x10) >> 4) == 0);
					responseInfo.setUltrasonicInitOk(((xx[2] & 0x4) >> 2) == 0);
					responseInfo.setLowBat(((xx[2] & 0x2) >> 1) == 1);
					responseInfo.setCurrOver(((xx[2] & 0x1) == 1));
					responseInfo.setInsCalib(((xx[3] & 0xFF) >> 7) == 1);
					responseInfo.setMagZCalib(((xx[3] & 0x40) >> 6) == 1);
					responseInfo.setMagXYCalib(((xx[3] & 0x20) >> 5) == 1);
					responseInfo.setCalibProgress(xx[3] & 0x1F);
					// The top two bits of xx[4] encode one of three modes: 1 is rotate 360, 2 is
					// around, 3 is follow.
					responseInfo.setRote360(((xx[4] & 0xFF) >> 6) == 1);
					responseInfo.setAround(((xx[4] & 0xFF) >> 6) == 2);
					responseInfo.setFollow(((xx[4] & 0xFF) >> 6) == 3);
					responseInfo.setFixedPoint(((xx[4] & 0x20) >> 5) == 1);
					responseInfo.setNotHead(((xx[4] & 0x08) >> 3) == 1);
					responseInfo.setAutoLand(((xx[4] & 0x4) >> 2) == 1);
					responseInfo.setArmed(((xx[4] & 0x2) >> 1) == 1 ? 2 : 0);
					responseInfo.setTakeoff(((xx[4] & 0x01) == 1));
					// 12-bit value: xx[6] gives the high 8 bits and the high nibble of xx[5] the
					// low 4. Example: 0x12 and 0x30 give 0x123 = 291.
					responseInfo.setBatVal(((((xx[6] & 0xFF) << 4) | ((xx[5] & 0xF0) >> 4)) & 0xFFFF));
					responseInfo.setOpticalQuality(xx[5] & 0xF);
					responseInfo.setAltitude((((xx[8] & 0xFF) << 8) | (xx[7] & 0xFF)) & 0xFFFF);

				} else {
					responseInfo = null;
					Log.e("CRC", "回传数据格式不正常");
				}
			} else {
				responseInfo = null;
				Log.e("CRC", "回传数据格式不正常：" + xx[0] + "," + xx[1] + "," + xx[xx.length - 1]);
			}
		} else {
			responseInfo = null;
			Log.e("CRC", "回传数据长度不正常");
		}
		return responseInfo;
	}

}
