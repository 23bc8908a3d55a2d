/*
 * Builds and parses the 11-byte frames exchanged with the aircraft: start byte 0x66, length 7,
 * seven data bytes, a check byte, then end byte 0x99. getControlBytes packs stick, trim and mode
 * values into that layout. getResponseByte checks the same framing on a reply and unpacks its
 * status bits, battery, optical quality and altitude into a ResponseInfo. The check byte is a
 * one-byte XOR of the seven data bytes.
 */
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

		byte StartByte = (byte) 0x66;
		byte[] data = new byte[7];
		byte byteCheckByte = 0;
		byte byteEndByte = (byte) 0x99;
		byte[] frame = new byte[11];
		// Each (byte) cast keeps only the low 8 bits, so 300 becomes 44 and -50 becomes 0xCE.
		data[0] = (byte) flaps;
		data[1] = (byte) elevator;
		data[2] = (byte) accelerator;
		data[3] = (byte) rudder;
		data[4] = (byte) flaps_inching;
		data[5] = (byte) elevator_inching;
		data[6] = (byte) flyMode;

		// XOR check: data 01 02 03 00 00 00 00 gives 0x00, since 1^2^3 = 0.
		for (int i = 0; i < data.length; i++) {
			byteCheckByte = (byte) (byteCheckByte ^ data[i]);
		}

		frame[0] = StartByte;
		frame[1] = (byte) data.length;
		int j = 2;
		for (int i = 0; i < data.length; i++, j++) {
			frame[j] = data[i];
		}
		// In an 11-byte frame the data fills indices 2 to 8, the check byte goes at 9 and the end
		// byte at 10.
		frame[frame.length - 2] = byteCheckByte;
		frame[frame.length - 1] = byteEndByte;
		return frame;
	}

	/**
	 * Fills and returns the ResponseInfo that was passed in. On a wrong length, wrong framing or
	 * wrong check byte it logs and returns null, and no field is set. A frame of any length other
	 * than 11 is rejected before it is indexed, and frame must not be null.
	 */
	public static ResponseInfo getResponseByte(ResponseInfo responseInfo, byte[] frame) {
		if (frame.length == 11) {
			if (((frame[0] & 0xFF) == 0x66) && ((frame[1] & 0xFF) == 7) && ((frame[frame.length - 1] & 0xFF) == 0x99)) {
				// Masking with 0xFF makes the comparison unsigned, because frame[9] is read as a
				// signed byte.
				int crcCheck = (frame[2] ^ frame[3] ^ frame[4] ^ frame[5] ^ frame[6] ^ frame[7] ^ frame[8]) & 0xFF;
				if ((crcCheck) == (frame[9] & 0xFF)) {
					// In frame[2] a 0 bit means that sensor initialized, while the low-battery and
					// overcurrent bits use 1 to mean set.
					responseInfo.setInsInitOk(((frame[2] & 0xFF) >> 7) == 0);
					responseInfo.setBaroInitOk(((frame[2] & 0x40) >> 6) == 0);
					responseInfo.setMagInitOk(((frame[2] & 0x20) >> 5) == 0);
					responseInfo.setOpticalInitOk(((frame[2] & 0x10) >> 4) == 0);
					responseInfo.setUltrasonicInitOk(((frame[2] & 0x4) >> 2) == 0);
					responseInfo.setLowBat(((frame[2] & 0x2) >> 1) == 1);
					responseInfo.setCurrOver(((frame[2] & 0x1) == 1));
					responseInfo.setInsCalib(((frame[3] & 0xFF) >> 7) == 1);
					responseInfo.setMagZCalib(((frame[3] & 0x40) >> 6) == 1);
					responseInfo.setMagXYCalib(((frame[3] & 0x20) >> 5) == 1);
					// The low five bits of frame[3] give a progress value from 0 to 31.
					responseInfo.setCalibProgress(frame[3] & 0x1F);
					// The top two bits of frame[4] encode one of three modes: 1 is rotate 360, 2 is
					// around, 3 is follow.
					responseInfo.setRote360(((frame[4] & 0xFF) >> 6) == 1);
					responseInfo.setAround(((frame[4] & 0xFF) >> 6) == 2);
					responseInfo.setFollow(((frame[4] & 0xFF) >> 6) == 3);
					responseInfo.setFixedPoint(((frame[4] & 0x20) >> 5) == 1);
					responseInfo.setNotHead(((frame[4] & 0x08) >> 3) == 1);
					responseInfo.setAutoLand(((frame[4] & 0x4) >> 2) == 1);
					// Armed is stored as 2 when the bit is set and as 0 otherwise, not as a
					// boolean.
					responseInfo.setArmed(((frame[4] & 0x2) >> 1) == 1 ? 2 : 0);
					responseInfo.setTakeoff(((frame[4] & 0x01) == 1));
					// 12-bit value: frame[6] gives the high 8 bits and the high nibble of frame[5]
					// the low 4. Example: 0x12 and 0x30 give 0x123 = 291.
					responseInfo.setBatVal(((((frame[6] & 0xFF) << 4) | ((frame[5] & 0xF0) >> 4)) & 0xFFFF));
					responseInfo.setOpticalQuality(frame[5] & 0xF);
					// Altitude is little-endian: frame[7]=0x02 and frame[8]=0x01 give 0x0102 =
					// 258.
					responseInfo.setAltitude((((frame[8] & 0xFF) << 8) | (frame[7] & 0xFF)) & 0xFFFF);

				} else {
					responseInfo = null;
					Log.e("CRC", "回传数据格式不正常");
				}
			} else {
				responseInfo = null;
				Log.e("CRC", "回传数据格式不正常：" + frame[0] + "," + frame[1] + "," + frame[frame.length - 1]);
			}
		} else {
			responseInfo = null;
			Log.e("CRC", "回传数据长度不正常");
		}
		return responseInfo;
	}

}
