/*
 * Drives the settings screen under Robolectric, either opened alone through open() or reached from
 * MainActivity's settings button through openFromFlightScreen(), and checks its tabs, camera
 * sliders, drone switches, calibration dialog and joystick choices. setUp resets PhoneHost,
 * CameraDevice, FPV and the AppSettingCache singleton, so each test starts with joystick mode 0,
 * hand 0, and trim and self off. tearDown closes whichever activities the shared fields main and
 * settings still hold, then restores the static stick values MainActivity keeps between tests.
 * Most steps end in idle(), so work posted to the main looper runs before anything is asserted.
 */
package com.hi1080.windmillcamera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.easyview.bean.ParamsBean;
import com.easyview.fpv.CameraDevice;
import com.easyview.listener.IRespondListener;
import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.application.AppSettingCache;
import com.hi1080.windmillcamera.control.FPV;
import com.hi1080.windmillcamera.control.FlyController;
import com.hi1080.windmillcamera.host.PhoneHost;
import com.hi1080.windmillcamera.model.CameraInfo;
import com.hi1080.windmillcamera.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

import static com.hi1080.windmillcamera.control.CRC16Test.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened from the flight screen, with the stand-in camera playing the drone. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Built only by openFromFlightScreen; it stays null when a test opens settings on its own.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * Set by open and openFromFlightScreen, and cleared again by cancel and by the restart test,
	 * so that tearDown never destroys the same activity twice.
	 */
	private ActivityController<SettingsActivity> settings;

	@Before
	public void setUp() {
		PhoneHost.prepare();
		CameraDevice.reset();
		// FPV.init must run before any test calls FPV._fpv directly, as the camera and calibration
		// tests do.
		FPV.init();
		// The cache is a process-wide singleton, so a previous test's joystick, trim or self
		// choice would leak in without these resets.
		AppSettingCache cache = AppSettingCache.getInstance();
		cache.setJoyMode(0);
		cache.setJoyHand(0);
		cache.setTrimMode(false);
		cache.setSelf(false);
		cache.setCameraInfo(new CameraInfo());
	}

	@After
	public void tearDown() {
		// Settings goes down first, in the reverse of the order the activities came up.
		if (settings != null) {
			settings.pause().stop().destroy();
			if (main != null) main.destroy();             // stopped behind the settings
		} else if (main != null) {
			main.pause().stop().destroy();
		}
		CameraDevice.reset();
		MainActivity.flaps = MainActivity.elevator = MainActivity.rudder = 0;   // the sticks are static
		// Puts back the throttle and the inching trims that
		// selfModeIsStoredAndMirrorsSticksAndTrims overwrites.
		MainActivity.accelerator = 128;
		MainActivity.flapsInching = MainActivity.elevatorINching = 0x40;
	}

	private static void idle() {
		// Robolectric's main looper is paused, so clicks, fragment transactions and posted UI
		// updates take effect only when this runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SettingsActivity open() {
		settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		idle();
		return settings.get();
	}

	/** The flight screen's settings button, as the user taps it; the flight screen goes to the back. */
	private SettingsActivity openFromFlightScreen() {
		if (main == null) {
			main = Robolectric.buildActivity(MainActivity.class).setup();
			idle();
		}
		main.get().findViewById(R.id.ll_contral_top_set).performClick();
		// Gives any delayed start up to 600 ms of looper time before the started Intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// The flight screen is paused and stopped as Android does when a full-screen activity
		// covers it; cancel later resumes it, which the joystick test depends on.
		main.pause().stop();
		// Built from the captured Intent, so any extras the flight screen added reach the settings
		// screen.
		settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		idle();
		return settings.get();
	}

	/** Cancel, then the flight screen comes back to the front. */
	private void cancel() {
		settings.get().findViewById(R.id.ll_settings_cancel).performClick();
		// The cancel click only finishes the activity, so the lifecycle below is replayed by hand
		// in Android's order: settings pauses, main restarts and resumes, and then settings stops
		// and is destroyed.
		assertTrue(settings.get().isFinishing());
		settings.pause();
		main.restart().resume();
		settings.stop().destroy();
		// Cleared so that tearDown takes its main-only branch.
		settings = null;
		idle();
	}

	private static void tap(SettingsActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static int icon(SettingsActivity activity, int id) {
		// Reads the resource id the drawable was loaded from, so switch and radio states can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(SettingsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** What the camera answers when asked for its parameters. */
	private static ParamsBean cameraParams() {
		// A one-element array lets the anonymous listener hand its value out. The result is read
		// right after the call, so null comes back unless queryParams answers before it returns.
		final ParamsBean[] answer = new ParamsBean[1];
		FPV._fpv.queryParams(new IRespondListener() {
			public void OnResult(String did, int result, Object data) {
				answer[0] = (ParamsBean) data;
			}
		});
		return answer[0];
	}

	@Test
	public void tabsCameraDroneJoystickOpenOnDrone() {
		SettingsActivity activity = open();
		TabLayout tabs = activity.findViewById(R.id.settings_tabLayout);
		ViewPager pager = activity.findViewById(R.id.settings_viewPager);
		// The drone tab at index 1 is the default page. Selecting a tab moves the pager, and
		// moving the pager moves the tab selection, so both directions are checked.
		assertEquals(3, tabs.getTabCount());
		assertEquals(activity.getString(R.string.fragment_settings_camera), tabs.getTabAt(0).getText().toString());
		assertEquals(activity.getString(R.string.fragment_settings_joy), tabs.getTabAt(2).getText().toString());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, tabs.getSelectedTabPosition());
		tabs.getTabAt(0).select();
		assertEquals(0, pager.getCurrentItem());
		pager.setCurrentItem(2);                          // swiped
		assertEquals(2, tabs.getSelectedTabPosition());
	}

	@Test
	public void rotatedScreenShowsThePagesWhoseControlsWork() {
		open();
		// recreate rebuilds the activity and its fragments. The tap that follows shows that the
		// rebuilt pages have listeners attached to the new views.
		settings.recreate();
		idle();
		SettingsActivity activity = settings.get();
		tap(activity, R.id.iv_settings_drone_trim);
		assertTrue(SharedPreferencesUtil.getBoolean(activity, "trimmode"));
		assertEquals(R.drawable.contral_set_switch_on, icon(activity, R.id.iv_settings_drone_trim));
	}

	@Test
	@Config(qualifiers = "sw600dp-w960dp-h600dp-land-mdpi")
	public void tabletShowsVerticalTabs() {
		SettingsActivity activity = open();
		// The tablet layout has no TabLayout. It uses a vertical ViewGroup holding one TextView
		// per page, and the selected one takes colorSettingsPointer.
		assertNull(activity.findViewById(R.id.settings_tabLayout));
		ViewGroup tabs = activity.findViewById(R.id.view_settings_vtl);
		ViewPager pager = activity.findViewById(R.id.settings_viewPager);
		assertEquals(3, tabs.getChildCount());
		assertEquals(activity.getString(R.string.fragment_settings_drone), ((TextView) tabs.getChildAt(1)).getText());
		assertEquals(1, pager.getCurrentItem());
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(activity.getResources().getColor(R.color.colorSettingsPointer),
				((TextView) tabs.getChildAt(2)).getCurrentTextColor());
	}

	@Test
	public void cameraSlidersShowTheCamerasValuesReachItAndReset() {
		FPV._fpv.Start(null);
		// Because 20 and 60 are written into the camera before the screen opens, labels that read
		// 20 and 60 must have come from a query.
		FPV._fpv.setBrightness(20, null);                 // the camera's own values
		FPV._fpv.setContrast(60, null);
		CameraDevice.setLinked(false);                    // unlinked until the flight screen links
		CameraDevice.setLinked(true);
		SettingsActivity activity = openFromFlightScreen();   // which asks the camera
		assertEquals("60", text(activity, R.id.tv_settings_camera_contrast));
		assertEquals("20", text(activity, R.id.tv_settings_camera_brightness));
		((SeekBar) activity.findViewById(R.id.sb_settings_camera_brightness)).setProgress(70);
		((SeekBar) activity.findViewById(R.id.sb_settings_camera_contrast)).setProgress(30);
		assertEquals("70", text(activity, R.id.tv_settings_camera_brightness));
		assertEquals("30", text(activity, R.id.tv_settings_camera_contrast));
		assertEquals(70, cameraParams().getBrightness());
		assertEquals(30, cameraParams().getContrast());

		// Reset sets both values to 50, both on screen and in the camera.
		tap(activity, R.id.ll_settings_camera_reset);
		assertEquals("50", text(activity, R.id.tv_settings_camera_brightness));
		assertEquals("50", text(activity, R.id.tv_settings_camera_contrast));
		assertEquals(50, cameraParams().getBrightness());
		assertEquals(50, cameraParams().getContrast());
	}

	@Test
	public void selfModeIsStoredAndMirrorsSticksAndTrims() {
		SettingsActivity activity = open();
		// At speed 30, flaps 100 goes out as magnitude 30 and elevator -50 as magnitude 15. Self
		// mode flips both signs and sends each trim t as 128 - t, so 0x30 becomes 80 and 0x48
		// becomes 56.
		MainActivity.speed = 30;
		MainActivity.flaps = 100;
		MainActivity.elevator = -50;
		MainActivity.accelerator = 200;
		MainActivity.rudder = 10;
		MainActivity.flapsInching = 0x30;
		MainActivity.elevatorINching = 0x48;
		tap(activity, R.id.ll_settings_drone_self);
		assertTrue(SharedPreferencesUtil.getOnSelf(activity));
		assertEquals(R.drawable.contral_set_circular_selected, icon(activity, R.id.iv_settings_drone_self));
		// createData builds the control bytes from MainActivity's static stick fields. Indexes 2
		// to 7 hold flaps, elevator, throttle, rudder and the two trims.
		byte[] f = FlyController.createData();
		assertEquals(-30, f[2]);                          // flaps 100 at speed 30, mirrored
		assertEquals(15, f[3]);
		assertEquals(200, f[4] & 0xFF);                   // throttle and rudder as they are
		assertEquals(10, f[5]);
		assertEquals(128 - 0x30, f[6]);
		assertEquals(128 - 0x48, f[7]);

		// Landscape is the other choice of the same pair. Selecting it clears the stored self flag
		// and sends the sticks and trims unmirrored.
		tap(activity, R.id.ll_settings_drone_landscape);
		assertFalse(SharedPreferencesUtil.getOnSelf(activity));
		assertEquals(R.drawable.contral_set_circular_selected, icon(activity, R.id.iv_settings_drone_landscape));
		f = FlyController.createData();
		assertEquals(30, f[2]);
		assertEquals(-15, f[3]);
		assertEquals(0x30, f[6]);
		assertEquals(0x48, f[7]);
	}

	@Test
	public void trimSwitchIsStoredAsTrimmodeAndToggles() {
		SettingsActivity activity = open();
		// Trim starts off because setUp cleared it.
		assertEquals(R.drawable.contral_set_switch_off, icon(activity, R.id.iv_settings_drone_trim));
		tap(activity, R.id.iv_settings_drone_trim);
		assertTrue(SharedPreferencesUtil.getBoolean(activity, "trimmode"));
		assertEquals(R.drawable.contral_set_switch_on, icon(activity, R.id.iv_settings_drone_trim));
		tap(activity, R.id.iv_settings_drone_trim);
		assertFalse(SharedPreferencesUtil.getBoolean(activity, "trimmode"));
		// The toggle reaches both SharedPreferences and the in-memory cache.
		assertFalse(AppSettingCache.getInstance().isTrimMode());
	}

	private static void drone(int calib) throws InterruptedException {
		// Feeds a status frame through CameraDevice.sendSerial with calib in the second data byte.
		// The 200 ms sleep lets the frame be read off the serial path, and idle then runs the UI
		// updates it posted.
		CameraDevice.sendSerial(status(0, calib, 0, 0x65, 0x17, 0, 0));
		Thread.sleep(200);
		idle();
	}

	private Dialog startCalibration() {
		// Calibration runs with the flight screen behind settings, because its worker is
		// MainActivity.AccCalibration and its result is stored against main.
		SettingsActivity activity = openFromFlightScreen();
		idle();
		tap(activity, R.id.ll_settings_drone_calibration);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Start switches the dialog to its in-progress view before any frame has arrived.
		dialog.findViewById(R.id.fl_calibration_start).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_calibration_ing).getVisibility());
		return dialog;
	}

	@Test
	public void calibrationSendsCommand6ShowsPercentAndSucceeds() throws Exception {
				Dialog dialog = startCalibration();
		// Polls for up to 300 × 10 ms until the serial output carries bit 3 in byte 8, which is
		// the mode byte of a control frame, as CRC16Test shows.
		for (int i = 0; i < 300 && (CameraDevice.lastSerial() == null || (CameraDevice.lastSerial()[8] & 8) == 0); i++) {
			Thread.sleep(10);
		}
		assertEquals(8, CameraDevice.lastSerial()[8] & 8);           // command 6
		drone(0x80 | 10);                                            // calibrating, 10 of 30
		TextView percent = dialog.findViewById(R.id.tv_calibration_ing);
		// 10 of 30 is 33.3 %, so the label reads 34 rather than 33. A count of 31 would give more
		// than 100 % but is shown as 100 %.
		assertEquals("34%", percent.getText().toString());            // rounded up
		drone(0x80 | 31);                                            // past the end
		assertEquals("100%", percent.getText().toString());
		// Once the calibrating flag is cleared, the worker ends, closes the dialog and stores
		// status 1. join waits for that thread before idle runs its posted UI work.
		drone(0);
		MainActivity.AccCalibration.thread.join(2000);
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, SharedPreferencesUtil.getAccCalibrationStatus(main.get()));
	}

	/** The wait's clock is the phone's (instrumented), so the 30 s pass at once. */
	@Test
	@Config(instrumentedPackages = "com.hi1080.windmillcamera.activity.MainActivity$AccCalibration")
	public void calibrationWithoutAnswerShowsRetryAfter30s() throws Exception {
		Dialog dialog = startCalibration();
		Thread.sleep(300);                                // the wait has begun
		// 29 s is still inside the 30 s wait, so the progress view must remain. The next 2 s bring
		// the total to 31 s, past the limit.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(29));
		Thread.sleep(300);
		idle();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_calibration_ing).getVisibility());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		MainActivity.AccCalibration.thread.join(2000);
		idle();
		// After the timeout the dialog stays open, showing the retry view, with its button enabled
		// again.
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, dialog.findViewById(R.id.ll_calibration_ing).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_calibration_reset).getVisibility());
		assertTrue(dialog.findViewById(R.id.fl_dialog).isEnabled());
	}

	@Test
	public void joystickHandTrimAndModeActWhenTheFlightScreenResumes() {
		SettingsActivity activity = openFromFlightScreen();
		// While the flight screen is stopped behind settings, it is not previewing.
		assertFalse(main.get().isPreviewing());
		tap(activity, R.id.ll_settings_joy_jpn);
		tap(activity, R.id.iv_settings_drone_trim);
		// The hand and trim choices show on the flight screen's views only when it resumes, which
		// cancel drives.
		cancel();
		assertTrue(main.get().isPreviewing());                       // the preview starts again
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.view_contral_center_jpn_leftjoy).getVisibility());
		assertEquals(View.INVISIBLE, main.get().findViewById(R.id.view_contral_center_leftjoy).getVisibility());
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.ll_contral_center_udtrim).getVisibility());

		activity = openFromFlightScreen();
		// Going back to normal hides the JPN left joystick and shows the normal left-click area.
		tap(activity, R.id.ll_settings_joy_normal);
		cancel();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.rl_contral_center_leftclick).getVisibility());
		assertEquals(View.INVISIBLE, main.get().findViewById(R.id.view_contral_center_jpn_leftjoy).getVisibility());
	}

	@Test
	public void handTrimAndSelfOutliveARestartJoyModeDoesNot() throws Exception {
		// After these taps, the assertions below show that hand, trim and self survive a restart
		// while joystick mode reads 0.
		SettingsActivity activity = open();
		tap(activity, R.id.ll_settings_joy_jpn);
		tap(activity, R.id.iv_settings_drone_trim);
		tap(activity, R.id.ll_settings_drone_landscape);
		tap(activity, R.id.ll_settings_drone_self);
		tap(activity, R.id.ll_settings_joy_normal);
		settings.pause().stop().destroy();
		settings = null;

		Field instance = AppSettingCache.class.getDeclaredField("instance");   // a new app process
		instance.setAccessible(true);
		// Setting the singleton field to null forces getInstance to build a new cache. After
		// HomeActivity starts, that cache holds the stored hand, trim and self values.
		instance.set(null, null);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		AppSettingCache cache = AppSettingCache.getInstance();
		assertEquals(1, cache.getJoyHand());
		assertTrue(cache.isTrimMode());
		assertTrue(cache.isSelf());
		assertEquals(0, cache.getJoyMode());
		activity = open();
		assertEquals(R.drawable.contral_set_circular_selected, icon(activity, R.id.iv_settings_joy_jpn));
		assertEquals(R.drawable.contral_set_circular_selected, icon(activity, R.id.iv_settings_joy_hand));
		// home is closed here because tearDown knows only main and settings.
		home.pause().stop().destroy();
	}
}
