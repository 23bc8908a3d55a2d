/*
 * Exercises MainActivity's link to the camera through CameraDevice, which the tests drive: linking
 * in onCreate, the 11-byte control frames the screen sends, and the status frames it receives with
 * their effect on icons, notices, lockControl and the watchdog. Robolectric gives each test a new
 * application, so setUp clears the static instance fields of WifiControlManager and
 * AppSettingCache and resets CameraDevice and FPV. start opens the screen and sends a disarmed
 * status frame, and send pushes a frame and idles the main looper so its handlers have run before
 * the next assertion. Loss and return of the link happen on a tick that runs in real time, so
 * those checks poll with waitFor, which sleeps between idles.
 */
package com.hi1080.windmillcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.easyview.fpv.CameraDevice;
import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.application.AppSettingCache;
import com.hi1080.windmillcamera.control.CRC16;
import com.hi1080.windmillcamera.control.FPV;
import com.hi1080.windmillcamera.control.FlyController;
import com.hi1080.windmillcamera.manager.WifiControlManager;
import com.hi1080.windmillcamera.model.CameraInfo;
import com.hi1080.windmillcamera.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static com.hi1080.windmillcamera.control.CRC16Test.status;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flight screen's link, control frames and telemetry, with the stand-in camera playing the drone. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLinkTest {

	/**
	 * Set by start; tearDown destroys the screen only when one was built.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// each test is a new app process: forget the WifiManager of an earlier test's application
		// and the activities that earlier tests left shown
		for (Class<?> singleton : new Class<?>[]{WifiControlManager.class, AppSettingCache.class}) {
			// Reflection reaches each class's private static instance field and sets it to null,
			// so nothing built for an earlier test's application is reused.
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// Reset and init run in this order before every test, and tearDown resets CameraDevice
		// again.
		CameraDevice.reset();
		FPV.init();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		CameraDevice.reset();
	}

	/** Opens the flight screen; the camera links in onCreate. A first armed-0 frame locks a left-over arming. */
	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		idle();
		send(status(0, 0, 0, 0, 0, 0, 0));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sending and idling together means any handler work the frame posted has run by the time send
	 * returns.
	 */
	private static void send(byte[] frame) {
		CameraDevice.sendSerial(frame);
		idle();
	}

	/** Runs the main looper until the condition holds, for at most ms of real time (the tick is real). */
	private static void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
		// The deadline is real time; the final assertTrue fails the test if the condition still
		// does not hold when it passes.
		long end = System.currentTimeMillis() + ms;
		idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Reads which drawable resource the ImageView's current drawable was made from, so icons
	 * compare as R.drawable ids.
	 */
	private int icon(int id) {
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Looks through every row of the ll_contral_showinfo list for a tv_infolayout_text equal to
	 * the string resource; true on the first match, false for an empty list.
	 */
	private boolean notice(int stringId) {
		ViewGroup infos = main.findViewById(R.id.ll_contral_showinfo);
		for (int i = 0; i < infos.getChildCount(); i++) {
			TextView text = infos.getChildAt(i).findViewById(R.id.tv_infolayout_text);
			if (text.getText().toString().equals(main.getString(stringId))) {
				return true;
			}
		}
		return false;
	}

	private String videoData() {
		return ((TextView) main.findViewById(R.id.tv_video_data)).getText().toString();
	}

	@Test
	public void linkSetsTimeAndParamsShowsIconsAndRetriesAfterLoss() throws Exception {
		// The wifi name and password given to CameraDevice must end up in SharedPreferencesUtil
		// once linked, and a blank CameraInfo lets the test see the brightness and contrast of 50
		// that linking fills in.
		CameraDevice.setWifi("Windmill-42", "pass-42");
		AppSettingCache.getInstance().setCameraInfo(new CameraInfo());
		start();
		assertTrue(FPV._fpv.isConnected());
		// A camera time above zero shows the screen set the camera's clock while linking.
		assertTrue(CameraDevice.cameraTime() > 0);
		CameraInfo camera = AppSettingCache.getInstance().getCameraInfo();
		assertEquals(50, camera.getBrightness());
		assertEquals(50, camera.getContrast());
		assertEquals("Windmill-42", SharedPreferencesUtil.getSSID(main));
		assertEquals("pass-42", SharedPreferencesUtil.getWifiPassword(main));
		assertEquals(R.drawable.contral_battery_one, icon(R.id.iv_contral_bottom_battery));
		assertEquals(R.drawable.contral_flow_l, icon(R.id.iv_contral_bottom_flow));
		// An RSSI of -55 plus the RSSI_CHANGED broadcast makes the screen re-read the signal,
		// which at that strength gives the full wifi icon.
		WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setRssi(-55);
		shadowOf(wifi).setConnectionInfo(info);
		main.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		idle();
		assertEquals(R.drawable.contral_wifi, icon(R.id.iv_contral_bottom_wifi));
		// The link state line in tv_video_data is refreshed on its own schedule, so it is polled.
		waitFor(() -> videoData().contains("连接状态：true"), 2500);

		// 0x02 in the third field arms, which clears lockControl; the link loss below has to set
		// it again.
		send(status(0, 0, 0x02, 0, 0, 0, 0));
		assertFalse(MainActivity.lockControl);
		CameraDevice.setLinked(false);
		// The battery icon going to the no-battery drawable marks that the loss has been handled;
		// the notice, wifi and flow icons and the lock are then checked together.
		waitFor(() -> icon(R.id.iv_contral_bottom_battery) == R.drawable.contral_battery_no, 2500);
		assertTrue(notice(R.string.showinfo_no_connect));
		assertEquals(R.drawable.contral_wifi_no, icon(R.id.iv_contral_bottom_wifi));
		assertEquals(R.drawable.contral_flow_no, icon(R.id.iv_contral_bottom_flow));
		assertTrue(MainActivity.lockControl);
		waitFor(() -> videoData().contains("连接状态：false"), 2500);

		// Only the link is restored here, with no other call, so the screen reconnects by retrying
		// on its own.
		CameraDevice.setLinked(true);
		waitFor(() -> icon(R.id.iv_contral_bottom_battery) != R.drawable.contral_battery_no, 2500);
		assertTrue(FPV._fpv.isConnected());
		assertEquals(R.drawable.contral_wifi, icon(R.id.iv_contral_bottom_wifi));
	}

	@Test
	public void controlFramesGoEvery20msOnlyWhileLinkedAndShown() throws Exception {
		// At one frame per 20 ms a second holds about 50 frames; the 15 to 55 bounds leave room
		// for real-time scheduling, and each frame must equal FlyController.createData().
		start();
		int before = CameraDevice.serialCount();
		Thread.sleep(1000);
		int sent = CameraDevice.serialCount() - before;
		assertTrue("sent " + sent, sent >= 15 && sent <= 55);
		assertArrayEquals(FlyController.createData(), CameraDevice.lastSerial());
		assertEquals(11, CameraDevice.lastSerial().length);

		// After pausing, 150 ms lets a frame already under way go out; after that the count must
		// stay still for 400 ms.
		controller.pause();
		Thread.sleep(150);
		before = CameraDevice.serialCount();
		Thread.sleep(400);
		assertEquals(before, CameraDevice.serialCount());

		// Resuming starts sending again; then losing the link must stop it in the same way as
		// pausing.
		controller.resume();
		Thread.sleep(300);
		assertTrue(CameraDevice.serialCount() > before);
		CameraDevice.setLinked(false);
		Thread.sleep(150);
		before = CameraDevice.serialCount();
		Thread.sleep(400);
		assertEquals(before, CameraDevice.serialCount());
	}

	@Test
	public void statusFramesDriveIconsAlertsLockAndWatchdog() {
		start();
		// 0x185 = 3.89 V gives 90 %, five bars; flow quality 5; armed
		send(status(0, 0, 0x02, 0x55, 0x18, 0, 0));
		assertEquals(R.drawable.contral_battery_five, icon(R.id.iv_contral_bottom_battery));
		assertEquals(R.drawable.contral_flow_h, icon(R.id.iv_contral_bottom_flow));
		// While armed the left button offers landing; a disarmed frame swaps it to takeoff and
		// sets the lock, and arming again clears it.
		assertEquals(R.drawable.contral_land, icon(R.id.iv_contral_left_takeoff_land));
		assertFalse(MainActivity.lockControl);

		send(status(0, 0, 0, 0x55, 0x18, 0, 0));
		assertEquals(R.drawable.contral_takeoff, icon(R.id.iv_contral_left_takeoff_land));
		assertTrue(MainActivity.lockControl);
		send(status(0, 0, 0x02, 0x55, 0x18, 0, 0));
		assertFalse(MainActivity.lockControl);

		// low battery, 0x176 = 3.74 V gives 50 %, three bars; flow quality 1
		send(status(0x02, 0, 0x02, 0x61, 0x17, 0, 0));
		assertEquals(R.drawable.contral_battery_three, icon(R.id.iv_contral_bottom_battery));
		assertEquals(R.drawable.contral_flow_l, icon(R.id.iv_contral_bottom_flow));
		// The same frame raises both the low-flow notice and the second low-battery notice.
		assertTrue(notice(R.string.showinfo_flow_low));
		assertTrue(notice(R.string.showinfo_bat_low2));

		// With calibration status 1 stored, a frame with 0x01 in the first field sets the lock and
		// resets the stored status to 0.
		SharedPreferencesUtil.setAccCalibrationStatus(main, 1);
		send(status(0x01, 0, 0x02, 0x65, 0x17, 0, 0));
		assertTrue(MainActivity.lockControl);
		assertEquals(0, SharedPreferencesUtil.getAccCalibrationStatus(main));

		assertFalse(notice(R.string.showinfo_hardware_exception));
		// 0x40 in the first field raises the hardware exception notice, which was absent before.
		send(status(0x40, 0, 0, 0x65, 0x17, 0, 0));
		assertTrue(notice(R.string.showinfo_hardware_exception));

		// no frame for 3 s while armed: the flight controller is lost
		send(status(0, 0, 0x02, 0x65, 0x17, 0, 0));
		// idleFor moves the looper clock without real time: at 2900 ms after the last armed frame
		// there is no vibration, at 3100 ms the vibrator runs with pattern1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertFalse(shadowOf(MainActivity.vibrator).isVibrating());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(shadowOf(MainActivity.vibrator).isVibrating());
		assertArrayEquals(MainActivity.pattern1, shadowOf(MainActivity.vibrator).getPattern());
	}

	@Test
	public void malformedStatusFramesChangeNothing() {
		start();
		// An armed, five-bar frame sets the baseline the bad frames must not change.
		send(status(0, 0, 0x02, 0x55, 0x18, 0, 0));
		// each would lock, alert low battery and drop the battery to one bar
		byte[] lockLow = status(0x02, 0, 0, 0x01, 0x01, 0, 0);
		byte[] header = lockLow.clone();
		header[0] = 0x65;
		byte[] end = lockLow.clone();
		end[10] = 0;
		byte[] checksum = lockLow.clone();
		checksum[9] ^= 0x10;
		for (byte[] bad : new byte[][]{java.util.Arrays.copyOf(lockLow, 10), header, end, checksum}) {
			send(bad);
			assertFalse(MainActivity.lockControl);
			assertEquals(R.drawable.contral_battery_five, icon(R.id.iv_contral_bottom_battery));
			assertFalse(notice(R.string.showinfo_bat_low2));
		}
	}

	@Test
	public void settingsBrightnessAndContrastComeBackFromTheCamera() throws Exception {
		start();
		// SettingsActivity is opened while the flight screen is still alive, and its seek bars set
		// brightness 70 and contrast 30.
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		idle();
		((SeekBar) settings.get().findViewById(R.id.sb_settings_camera_brightness)).setProgress(70);
		((SeekBar) settings.get().findViewById(R.id.sb_settings_camera_contrast)).setProgress(30);
		settings.pause().stop().destroy();

		// a fresh cache, filled again from the camera's answer when the link comes back
		AppSettingCache.getInstance().setCameraInfo(new CameraInfo());
		// Unlinking and relinking makes the screen read the camera's settings again, so 70 and 30
		// must come back from the camera rather than from the blank cache.
		CameraDevice.setLinked(false);
		waitFor(() -> icon(R.id.iv_contral_bottom_battery) == R.drawable.contral_battery_no, 2500);
		CameraDevice.setLinked(true);
		waitFor(() -> FPV._fpv.isConnected(), 2500);
		assertEquals(70, AppSettingCache.getInstance().getCameraInfo().getBrightness());
		assertEquals(30, AppSettingCache.getInstance().getCameraInfo().getContrast());
	}
}
