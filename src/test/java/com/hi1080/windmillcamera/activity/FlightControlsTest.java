/*
 * Drives MainActivity under Robolectric with CameraDevice linked and checks each flight control
 * through the serial frames CameraDevice last received. It polls with real sleeps, because a frame
 * may arrive only after the call that caused it has returned. Flight-controller reports are fed
 * back through CameraDevice.sendSerial to arm the drone, warn of low battery or report
 * calibration. MainActivity and Controller keep flight state in static fields, so setUp resets
 * them and the app settings before every test. Each test then calls start to build the activity,
 * and tearDown destroys it and resets the device.
 */
package com.hi1080.windmillcamera.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.easyview.fpv.CameraDevice;
import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.application.AppSettingCache;
import com.hi1080.windmillcamera.control.Controller;
import com.hi1080.windmillcamera.control.FPV;
import com.hi1080.windmillcamera.host.PhoneHost;
import com.hi1080.windmillcamera.util.SharedPreferencesUtil;
import com.hi1080.windmillcamera.view.JoystickControlView;
import com.hi1080.windmillcamera.view.SlideUnlockView;
import com.hi1080.windmillcamera.view.TrackDrawView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The flight screen's controls with the camera stand-in linked, each checked on the control frame
 * the drone receives: [2] flaps, [3] elevator, [4] throttle, [5] rudder, [6][7] trims, [8] command
 * bits (1 take-off, 2 emergency, 4 stop, 8 calibrate, 32 flip).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land-xhdpi")
public class FlightControlsTest {

    /**
     * Predicate on a control frame; frame() keeps polling until the latest frame satisfies it.
     */
    private interface Wanted {
        boolean in(byte[] frame);
    }

    /**
     * Kept so tearDown can pause, stop and destroy the activity; it stays null when a test fails
     * before start.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        PhoneHost.prepare();
        CameraDevice.reset();
        FPV.init();
        SharedPreferencesUtil.setOnSelf(RuntimeEnvironment.getApplication(), false);
        // Written before start, since a change made after the activity is built only shows after a
        // pause and resume, as the hand test does; 0 selects sticks and the default hand.
        AppSettingCache.getInstance().setJoyMode(0);
        AppSettingCache.getInstance().setJoyHand(0);
        AppSettingCache.getInstance().setTrimMode(false);
        // the flight state is static and outlives an earlier test's activity
        MainActivity.lockControl = true;
        // Low speed 30 scales the right stick: a full deflection of 127 gives 127 * 30 / 100 =
        // 38.1, sent as 38.
        MainActivity.speed = 30;
        // Both trims start at 0x40; one trim step gives 0x3F or 0x41, and the value does not go
        // past 128.
        MainActivity.flapsInching = MainActivity.elevatorINching = 0x40;
        MainActivity.flaps = MainActivity.elevator = MainActivity.rudder = 0;
        // 128 is neutral throttle; a full push up sends 255.
        MainActivity.accelerator = 128;
        // armed is private, so it is reset through reflection.
        Field armed = MainActivity.class.getDeclaredField("armed");
        armed.setAccessible(true);
        armed.setInt(null, 0);
        // Command flags are cleared, so no take-off, emergency or stop bit carries into the next
        // test's frames.
        Controller.Model.takeoff = Controller.Model.emergency = Controller.Model.shunDown = false;
        Controller.Model.magAcc = Controller.Model.overturn = false;
        Controller.FlyModeNext.setModel();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        CameraDevice.reset();
    }

    private void start() {
        // setup creates, starts, resumes and shows the activity; the idle after it runs whatever
        // the activity posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] frame(Wanted wanted) throws InterruptedException {
        byte[] f = null;
        // Up to 300 polls, 10 ms apart, about three seconds, with the main looper idled each time
        // so posted work can produce frames.
        for (int i = 0; i < 300; i++) {
            idle();
            f = CameraDevice.lastSerial();
            if (f != null && wanted.in(f)) return f;
            Thread.sleep(10);
        }
        fail("no such control frame; last " + Arrays.toString(f));
        // Never reached, since fail throws, but the compiler still needs a return.
        return null;
    }

    private static byte[] axes(final int flaps, final int elevator, final int throttle, final int rudder)
            throws InterruptedException {
        return frame(new Wanted() {
            public boolean in(byte[] f) {
                // Each expected value is cast to byte, so 255 matches the signed frame byte -1 and
                // 128 matches -128.
                return f[2] == (byte) flaps && f[3] == (byte) elevator && f[4] == (byte) throttle && f[5] == (byte) rudder;
            }
        });
    }

    private static byte[] command(final int bit, final boolean on) throws InterruptedException {
        return frame(new Wanted() {
            public boolean in(byte[] f) {
                // True when the bit's state equals on, so command(1, false) waits for a frame with
                // bit 1 clear.
                return ((f[8] & bit) != 0) == on;
            }
        });
    }

    /** A status frame from the flight controller: 3.9 V, flow quality 5. */
    private static void send(int status, int calib, int mode) {
        byte[] f = {0x66, 7, (byte) status, (byte) calib, (byte) mode, 0x65, 24, 0, 0, 0, (byte) 0x99};
        // f[9] starts at 0 and becomes the XOR of bytes 2 to 8; for send(0, 0, 2) that is 0 ^ 0 ^
        // 2 ^ 0x65 ^ 24 ^ 0 ^ 0 = 0x7F.
        for (int i = 2; i < 9; i++) f[9] ^= f[i];
        CameraDevice.sendSerial(f);
    }

    private static void drone(int status, int calib, int mode) {
        send(status, calib, mode);
        idle();
    }

    private void armed() {
        // A report with mode byte 2 must unlock the controls; tests that move the drone call this
        // first.
        drone(0, 0, 2);
        assertFalse(MainActivity.lockControl);
    }

    private static void touch(View v, int action, float x, float y) {
        // The event goes through dispatchTouchEvent, so touch listeners run as well as
        // onTouchEvent; the times and meta state are 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Presses the stick at its centre, pushes it by (dx, dy) radii, leaves it held. */
    private static void push(View stick, float dx, float dy) {
        JoystickControlView joy = (JoystickControlView) stick;
        // The stick's travel radius equals getCenterX, so dx and dy are both scaled by cx;
        // push(left, 0, -1) moves the knob one full radius up.
        float cx = joy.getCenterX(), cy = joy.getCenterY();
        touch(joy, MotionEvent.ACTION_DOWN, cx, cy);
        touch(joy, MotionEvent.ACTION_MOVE, cx + dx * cx, cy + dy * cx);
    }

    private static void release(View stick) {
        // The position does not matter: the stick re-centres and reports on any ACTION_UP that
        // follows a press.
        touch(stick, MotionEvent.ACTION_UP, 0, 0);
    }

    private void tap(int id) {
        View v = main.findViewById(id);
        // (1, 1) lies inside any laid-out view, so a check on where the finger lifts accepts the
        // tap.
        touch(v, MotionEvent.ACTION_DOWN, 1, 1);
        touch(v, MotionEvent.ACTION_UP, 1, 1);
        idle();
    }

    private static int icon(View iv) {
        // Resource id that the ImageView's current drawable was created from, used to tell which
        // icon is shown.
        return shadowOf(((ImageView) iv).getDrawable()).getCreatedFromResId();
    }

    private boolean shown(int text) {
        // True when a row of the on-screen info list shows exactly the given string.
        ViewGroup info = main.findViewById(R.id.ll_contral_showinfo);
        for (int i = 0; i < info.getChildCount(); i++) {
            TextView tv = info.getChildAt(i).findViewById(R.id.tv_infolayout_text);
            if (tv.getText().toString().equals(main.getString(text))) return true;
        }
        return false;
    }

    @Test
    public void sticksDefaultHandThenJapaneseHand() throws Exception {
        start();
        View left = main.findViewById(R.id.view_contral_center_leftjoy);
        View right = main.findViewById(R.id.view_contral_center_rightjoy);
        // In the default hand the left stick's vertical axis is throttle, sent unscaled from 128
        // up to 255.
        push(left, 0, -1);                       // full throttle up
        axes(0, 0, 255, 0);
        release(left);
        axes(0, 0, 128, 0);
        // Rudder reaches the full 127 because the left stick is not scaled by speed, unlike the
        // right stick's 38.
        push(left, 1, 0);                        // rudder is larger
        axes(0, 0, 128, 127);
        release(left);
        push(right, 1, 0);                       // flaps 127 at speed 30
        axes(38, 0, 128, 0);
        release(right);
        axes(0, 0, 128, 0);

        AppSettingCache.getInstance().setJoyHand(1);
        // The new hand only takes effect after a pause and resume, after which the default sticks
        // are invisible.
        controller.pause().resume();
        idle();
        assertEquals(View.INVISIBLE, left.getVisibility());
        // The Japanese hand swaps sides: throttle moves to the right stick, and elevator, scaled
        // to 38, to the left.
        push(main.findViewById(R.id.view_contral_center_jpn_rightjoy), 0, -1);
        axes(0, 0, 255, 0);
        push(main.findViewById(R.id.view_contral_center_jpn_leftjoy), 0, -1);
        axes(0, 38, 255, 0);
        release(main.findViewById(R.id.view_contral_center_jpn_rightjoy));
        release(main.findViewById(R.id.view_contral_center_jpn_leftjoy));
        axes(0, 0, 128, 0);
    }

    @Test
    public void buttonModeThrottleActsAfterHoldAndReleaseSendsNeutral() throws Exception {
        AppSettingCache.getInstance().setJoyMode(1);
        start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_contral_center_leftclick).getVisibility());
        armed();
        View up = main.findViewById(R.id.iv_contral_center_left_upbtn);
        touch(up, MotionEvent.ACTION_DOWN, 1, 1);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A few looper tasks and 100 ms of real sleep do not count as a hold, because the hold is
        // measured on the Robolectric clock, so throttle stays 128.
        for (int i = 0; i < 5; i++) looper.runOneTask();
        Thread.sleep(100);
        assertEquals(128, CameraDevice.lastSerial()[4] & 0xFF);   // not yet held 100 ms
        // Advancing the system clock by 100 ms completes the hold, and full throttle 255 is then
        // sent until release.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        for (int i = 0; i < 10; i++) looper.runOneTask();
        axes(0, 0, 255, 0);
        touch(up, MotionEvent.ACTION_UP, 1, 1);
        axes(0, 0, 128, 0);
    }

    @Test
    public void trimsStepByOneClampedAndIgnoredWhileLocked() throws Exception {
        AppSettingCache.getInstance().setTrimMode(true);
        start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_contral_center_udtrim).getVisibility());
        // Still locked, so the trim tap leaves elevatorINching at 0x40.
        tap(R.id.iv_contral_center_uptrim);
        assertEquals(0x40, MainActivity.elevatorINching);
        armed();
        tap(R.id.iv_contral_center_uptrim);
        tap(R.id.iv_contral_center_lefttrim);
        // After arming, one up tap and one left tap move the trims one step each, to 0x3F and
        // 0x41.
        frame(new Wanted() {
            public boolean in(byte[] f) {
                return f[6] == 0x3F && f[7] == 0x41;
            }
        });
        // At the upper limit of 128, a further right-trim tap leaves the value unchanged.
        MainActivity.flapsInching = 128;
        tap(R.id.iv_contral_center_righttrim);
        assertEquals(128, MainActivity.flapsInching);
    }

    @Test
    public void speedButtonCyclesWithItsIcons() throws Exception {
        start();
        armed();
        ImageView iv = main.findViewById(R.id.iv_contral_left_speed);
        // Speed cycles 30, 60, 100 and back to 30; at 60 the right stick's 127 becomes 127 * 60 /
        // 100 = 76.
        main.findViewById(R.id.ll_contral_left_speed).performClick();
        assertEquals(R.drawable.contral_speed_m, icon(iv));
        push(main.findViewById(R.id.view_contral_center_rightjoy), 1, 0);
        axes(76, 0, 128, 0);
        main.findViewById(R.id.ll_contral_left_speed).performClick();
        assertEquals(100, MainActivity.speed);
        assertEquals(R.drawable.contral_speed_h, icon(iv));
        main.findViewById(R.id.ll_contral_left_speed).performClick();
        assertEquals(30, MainActivity.speed);
        assertEquals(R.drawable.contral_speed_l, icon(iv));
    }

    /** Waits for video, taps take-off and slides the unlock dialog's slider to its end. */
    private Dialog slideToTakeOff() throws InterruptedException {
        TextView data = main.findViewById(R.id.tv_video_data);
        // Waits up to 400 × 10 ms, until the video info shows a non-zero NALU_FPS, before take-off
        // is tapped.
        for (int i = 0; i < 400 && !data.getText().toString().matches("NALU_FPS:[1-9].*"); i++) {
            Thread.sleep(10);
            idle();
        }
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.ll_contral_left_takeoff_land).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A new dialog must have opened; assertNotSame compares it with the one shown before the
        // tap.
        assertNotSame(before, dialog);
        SlideUnlockView slide = dialog.findViewById(R.id.view_dialog_slideunlock);
        float y = slide.getHeight() / 2f;
        // Presses at half the slider's height from its left edge, drags to its full width and
        // lifts, which completes the slide.
        touch(slide, MotionEvent.ACTION_DOWN, y, y);
        touch(slide, MotionEvent.ACTION_MOVE, slide.getWidth(), y);
        touch(slide, MotionEvent.ACTION_UP, slide.getWidth(), y);
        idle();
        return dialog;
    }

    @Test
    public void slideTakesOffForOneSecondAndTheButtonThenLands() throws Exception {
        // Status 1 marks the accelerometer as calibrated, so the slide leads straight to take-off.
        SharedPreferencesUtil.setAccCalibrationStatus(RuntimeEnvironment.getApplication(), 1);
        start();
        assertFalse(slideToTakeOff().isShowing());
        command(1, true);
        assertFalse(MainActivity.lockControl);
        assertEquals(R.drawable.contral_land, icon(main.findViewById(R.id.iv_contral_left_takeoff_land)));
        // Take-off bit 1 is held for one second of looper time and then cleared; the land button
        // then sets bit 1 again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        command(1, false);
        main.findViewById(R.id.ll_contral_left_takeoff_land).performClick();
        command(1, true);
    }

    @Test
    public void lowBatteryRefusesAndUncalibratedCalibratesFirst() throws Exception {
        start();
        // Status byte 2 reports low battery, so take-off is refused with a message and the
        // controls stay locked.
        drone(2, 0, 0);                                  // low battery
        slideToTakeOff();
        assertTrue(shown(R.string.showinfo_bat_low));
        assertTrue(MainActivity.lockControl);
        // With the battery fine but no stored calibration, the slide opens the calibration dialog
        // instead, which sends bit 8.
        drone(0, 0, 0);
        slideToTakeOff();
        Dialog calibration = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, calibration.findViewById(R.id.ll_calibration_ing).getVisibility());
        command(8, true);                                // command 6
        // A calibration byte with 0x80 set and 15 in its low bits means 15 of 30, shown as 50 on
        // the seek bar; the 0 report that follows ends calibration.
        send(0, 0x80 | 15, 0);                           // calibrating, 15 of 30
        Thread.sleep(300);
        send(0, 0, 0);
        // Joins the calibration thread for up to two seconds, so the dialog is closed and status 1
        // saved before the checks; take-off follows.
        MainActivity.AccCalibration.thread.join(2000);
        idle();
        assertEquals(50, ((SeekBar) calibration.findViewById(R.id.calibration_seekbar)).getProgress());
        assertFalse(calibration.isShowing());
        assertEquals(1, SharedPreferencesUtil.getAccCalibrationStatus(main));
        command(1, true);
        assertFalse(MainActivity.lockControl);
    }

    @Test
    public void emergencyTapStopsHoldCutsAndUnlinkedDoesNothing() throws Exception {
        start();
        armed();
        // A tap sends emergency bit 2; holding for two seconds of looper time sends stop bit 4 and
        // turns the icon red.
        tap(R.id.ll_contral_top_emergency);
        command(2, true);                                // command 3
        View stop = main.findViewById(R.id.ll_contral_top_emergency);
        touch(stop, MotionEvent.ACTION_DOWN, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        command(4, true);                                // command 1
        assertEquals(R.drawable.contral_top_emergency_red, icon(main.findViewById(R.id.iv_contral_top_emergency)));
        touch(stop, MotionEvent.ACTION_UP, 1, 1);

        // Once unlinked, the test waits up to 1.5 s for isConnect to drop; a press then leaves the
        // emergency icon white.
        CameraDevice.setLinked(false);
        for (int i = 0; i < 150 && MainActivity.isConnect; i++) {
            Thread.sleep(10);
            idle();
        }
        touch(stop, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(R.drawable.contral_top_emergency_white, icon(main.findViewById(R.id.iv_contral_top_emergency)));
    }

    @Test
    public void drawnTrackFliesTheRightStickThenCentresAndATapClears() throws Exception {
        start();
        armed();
        main.findViewById(R.id.ll_contral_top_track).performClick();
        TrackDrawView track = main.findViewById(R.id.view_track);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));    // laid out
        assertEquals(View.VISIBLE, track.getVisibility());
        // A stroke drawn left to right at a constant height must give frames with positive flaps
        // and zero elevator, then neutral sticks and an empty point list.
        touch(track, MotionEvent.ACTION_DOWN, 20, 100);
        for (int x = 50; x <= 200; x += 30) touch(track, MotionEvent.ACTION_MOVE, x, 100);
        touch(track, MotionEvent.ACTION_UP, 200, 100);
        frame(new Wanted() {                             // heading right
            public boolean in(byte[] f) {
                return f[2] > 0 && f[3] == 0;
            }
        });
        axes(0, 0, 128, 0);
        assertEquals(0, track.getPointList().size());
        // A tap without movement adds no points.
        touch(track, MotionEvent.ACTION_DOWN, 30, 30);
        touch(track, MotionEvent.ACTION_UP, 30, 30);
        assertEquals(0, track.getPointList().size());
    }

    @Test
    public void threeDFlipsPastHalfAndExcludesTrack() throws Exception {
        start();
        armed();
        main.findViewById(R.id.ll_contral_top_track).performClick();
        // Turning 3D on hides the track view opened by the click before it.
        main.findViewById(R.id.ll_contral_top_3d).performClick();
        JoystickControlView right = main.findViewById(R.id.view_contral_center_rightjoy);
        assertTrue(right.isShow3D());
        assertEquals(View.GONE, main.findViewById(R.id.view_track).getVisibility());
        // 0.4 radius stays inside the half-radius ring, so 3D stays on; the next push of 0.8
        // radius passes the ring, sends flip bit 32 and turns 3D off.
        push(right, 0.4f, 0);
        assertTrue(right.isShow3D());
        push(right, 0, -0.8f);
        assertFalse(right.isShow3D());
        command(32, true);                               // command 9
    }

    @Test
    public void gravityTiltMovesTheRightStickUnlessNoSensorOrButtonMode() throws Exception {
        start();
        armed();
        main.findViewById(R.id.ll_contral_top_gsensor).performClick();
        // Without an accelerometer, gravity control is refused with a message.
        assertTrue(shown(R.string.showinfo_drive_no_g));

        SensorManager sm = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        main.findViewById(R.id.ll_contral_top_gsensor).performClick();
        JoystickControlView right = main.findViewById(R.id.view_contral_center_rightjoy);
        // Under gravity control the stick ignores finger motion, so a press at its corner moves
        // nothing.
        touch(right, MotionEvent.ACTION_DOWN, 0, 0);     // held, but the finger moves nothing
        Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).sendSensorEventToListeners(        // the tilt at the press is the baseline
                SensorEventBuilder.newBuilder(acc, new float[]{0, 0, 9.8f}).build());
        // The first event sets the baseline; 2.45 on x against it is half back, which the test
        // expects as elevator -63, and at speed 30 -63 * 30 / 100 = -18.9 is sent as -18.
        shadowOf(sm).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(acc, new float[]{2.45f, 0, 9.5f}).build());
        axes(0, -18, 128, 0);                            // half back: elevator -63 at speed 30
        touch(right, MotionEvent.ACTION_UP, 0, 0);

        main.findViewById(R.id.ll_contral_top_gsensor).performClick();     // off
        // In button mode, gravity control is refused with its own message.
        AppSettingCache.getInstance().setJoyMode(1);
        main.findViewById(R.id.ll_contral_top_gsensor).performClick();
        assertTrue(shown(R.string.showinfo_normal_no_g));
    }

    @Test
    public void fullScreenAndLeavingRefusedWhileFlying() throws Exception {
        start();
        // Hiding leaves the bottom bar gone until any touch on the activity brings it back.
        main.findViewById(R.id.ll_contral_top_hide).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.ll_contral_bottom).getVisibility());
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 700, 300, 0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_contral_bottom).getVisibility());

        armed();
        // While armed, home and gallery only show messages, and nothing finishes or starts; after
        // a report with mode byte 0, back finishes the activity.
        main.findViewById(R.id.ll_contral_top_home).performClick();
        main.findViewById(R.id.ll_contral_left_gallery).performClick();
        idle();
        assertFalse(main.isFinishing());
        assertTrue(shown(R.string.showinfo_fly_no_back));
        assertTrue(shown(R.string.showinfo_fly_no_gallery));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        drone(0, 0, 0);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
