/*
 * Exercises both directions of CRC16 on the 11-byte serial frame: getControlBytes packs control
 * values, and getResponseByte checks a status frame and unpacks it into a ResponseInfo. The status
 * helper builds well-formed status frames and is also used by SettingsActivityTest to play the
 * drone's replies.
 */
package com.hi1080.windmillcamera.control;

import com.hi1080.windmillcamera.model.ResponseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The 11-byte frames of the serial line: control frames built and status frames parsed. */
@RunWith(RobolectricTestRunner.class)
public class CRC16Test {

	/** A status frame as the flight controller sends it: 0x66, 7, data[0..6], XOR, 0x99. */
	public static byte[] status(int... data) {
		byte[] frame = new byte[11];
		frame[0] = 0x66;
		frame[1] = 7;
		int xor = 0;
		for (int i = 0; i < 7; i++) {
			frame[2 + i] = (byte) data[i];
			// Values above 255 are cut to their low byte in the frame. XOR works bit by bit, so
			// the checksum byte still matches the cut data.
			xor ^= data[i];
		}
		frame[9] = (byte) xor;
		frame[10] = (byte) 0x99;
		return frame;
	}

	@Test
	public void controlFrameHoldsLowBytesModeLastAndXor() {
		// The mode comes first among the arguments but lands at index 8, after the control values.
		// 300 is stored as its low byte, 300 - 256 = 44. In the expected XOR, the two 64s are left
		// out because 64 ^ 64 = 0.
		byte[] frame = CRC16.getControlBytes(17, 1, 2, 128, 300, 64, 0x40, 0);
		assertArrayEquals(new byte[]{0x66, 7, 1, 2, (byte) 128, 44, 64, 64, 17,
				(byte) (1 ^ 2 ^ 128 ^ 44 ^ 17), (byte) 0x99}, frame);
	}

	@Test
	public void statusFrameFillsTheGivenInfo() {
		ResponseInfo info = new ResponseInfo();
		// baro and ultrasonic failed, low battery; calibrating 5; around, armed; 0x123 = 2.91 V,
		// optical quality 5
		ResponseInfo parsed = CRC16.getResponseByte(info, status(0x46, 0x85, 0x82, 0x35, 0x12, 0, 0));
		// The given object is filled in and returned.
		assertSame(info, parsed);
		assertTrue(info.isInsInitOk());
		assertFalse(info.isBaroInitOk());
		assertFalse(info.isUltrasonicInitOk());
		assertTrue(info.isOpticalInitOk());
		assertTrue(info.isLowBat());
		assertFalse(info.isCurrOver());
		assertTrue(info.isInsCalib());
		assertEquals(5, info.getCalibProgress());
		assertEquals(2, info.getArmed());
		assertEquals(291, info.getBatVal());
		assertEquals(5, info.getOpticalQuality());

		// A second frame overwrites every flag from the first, so none of them carry over.
		CRC16.getResponseByte(info, status(0x01, 0, 0, 0, 0, 0, 0));
		assertEquals(0, info.getArmed());
		assertTrue(info.isCurrOver());
		assertFalse(info.isLowBat());
	}

	@Test
	public void statusFrameCarriesTheWholeAltitude() {
		ResponseInfo info = new ResponseInfo();
		// xx[7] is the low byte, xx[8] the high byte: 0x01C8 = 456
		CRC16.getResponseByte(info, status(0, 0, 0, 0, 0, 0xC8, 0x01));
		// Altitude is read from the tail of toString, which has to show the whole 16-bit value.
		assertTrue(info.toString(), info.toString().endsWith("altitude=456}"));
	}

	@Test
	public void malformedFramesGiveNullAndLeaveTheInfo() {
		ResponseInfo info = new ResponseInfo();
		// This valid frame sets armed to 2 and batVal to 0x185, so each bad frame below has to
		// leave both untouched.
		CRC16.getResponseByte(info, status(0, 0, 0x02, 0x50, 0x18, 0, 0));

		byte[] shortFrame = new byte[10];
		System.arraycopy(status(0, 0, 0, 0, 0, 0, 0), 0, shortFrame, 0, 10);
		byte[] header = status(0, 0, 0, 0, 0, 0, 0);
		header[0] = 0x67;
		byte[] length = status(0, 0, 0, 0, 0, 0, 0);
		length[1] = 6;
		byte[] end = status(0, 0, 0, 0, 0, 0, 0);
		end[10] = (byte) 0x98;
		byte[] checksum = status(0, 0, 0, 0, 0, 0, 0);
		checksum[9] = 1;
		// The cases are too short (10 bytes), too long (12 zero bytes), a wrong header, a wrong
		// length, a wrong trailer and a wrong checksum, each differing from a valid frame in one
		// field.
		for (byte[] bad : new byte[][]{shortFrame, new byte[12], header, length, end, checksum}) {
			assertNull(CRC16.getResponseByte(info, bad));
			assertEquals(2, info.getArmed());
			assertEquals(0x185, info.getBatVal());
		}
	}
}
