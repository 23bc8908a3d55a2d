/*
 * Robolectric tests of the launch flow and the home screen: login leading to home, the side
 * drawer, the bottom buttons, the press-and-release start button, back twice to exit and the
 * storage permission request. Most tests call PhoneHost.prepare before startHome builds the
 * activity, and tearDown takes the last home activity built through pause, stop and destroy. The
 * helpers move the main looper's clock: idle advances it, frames advances it in 16 ms steps and
 * draws the decor view at each step, and tap and press send synthetic down and up events.
 */
package com.hi1080.windmillcamera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.host.PhoneHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Stays null in tests that never call startHome, such as the launcher test, which destroys its
     * own login controller; tearDown checks for that.
     */
    private ActivityController<HomeActivity> controller;

    private HomeActivity startHome() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets time pass frame by frame, drawing each as the phone's screen would (the drawer settles in its draw). */
    static void frames(Activity activity, long ms) {
        View root = activity.getWindow().getDecorView();
        // The decor view must already have a non-zero size here, because createBitmap rejects a
        // width or height of zero.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // For 600 ms this runs 38 steps (t = 0, 16, ..., 592), each moving the clock 16 ms and
        // then drawing once.
        for (long t = 0; t < ms; t += 16) {
            idle(16);
            root.draw(canvas);
        }
    }

    /** A finger's tap in the middle of the view. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        // The up event keeps the down event's down time and comes 50 ms later at the same centre
        // point, so the view reads the two as one short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void launcherOpensLoginWhoseNextOpensHome() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package's launch intent must resolve to the login screen, so the test starts login
        // from that same intent.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, launch).setup();
        login.get().findViewById(R.id.ll_login_next).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(login.get()).getNextStartedActivity().getComponent().getClassName());
        // Login is expected to finish itself once it has started home.
        assertTrue(login.get().isFinishing());
        login.pause().stop().destroy();
    }

    @Test
    public void foldButtonTogglesDrawerWhoseFourItemsShowUnfunc() {
        PhoneHost.prepare();
        HomeActivity home = startHome();
        DrawerLayout drawer = home.findViewById(R.id.dl_home_side);
        home.findViewById(R.id.iv_home_fold).performClick();
        frames(home, 600);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        ListView list = home.findViewById(R.id.lv_home_side);
        // The adapter's items are themselves Views, which is why getItem is cast and searched for
        // the item's text view below.
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            // Resetting before each click means the assert sees the toast of this item and not one
            // left from an earlier item.
            ShadowToast.reset();
            ((View) list.getAdapter().getItem(i)).findViewById(R.id.tv_side_item).performClick();
            assertEquals(text(R.string.home_unfunc), ShadowToast.getTextOfLatestToast());
        }
        home.findViewById(R.id.iv_home_fold).performClick();
        frames(home, 600);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void buttonsOpenWifiSettingsGalleryOrShowUnfunc() {
        PhoneHost.prepare();
        HomeActivity home = startHome();
        ShadowActivity shadow = shadowOf(home);
        tap(home.findViewById(R.id.iv_home_wifi));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadow.getNextStartedActivity().getAction());
        tap(home.findViewById(R.id.iv_home_gallery));
        assertEquals(GalleryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        for (int id : new int[]{R.id.iv_home_community, R.id.iv_home_me}) {
            ShadowToast.reset();
            tap(home.findViewById(id));
            assertEquals(text(R.string.home_unfunc), ShadowToast.getTextOfLatestToast());
        }
        // The two starts above have already been taken by getNextStartedActivity, so null here
        // shows that community and me started nothing.
        assertNull(shadow.getNextStartedActivity());
    }

    private static void press(View view, float upX, float upY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        // The finger is held for 300 ms on the clock, and the 500 ms after the release lets the
        // work the release posted run out before the asserts.
        idle(300);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, upX, upY, 0));
        idle(500);
    }

    @Test
    public void startButtonOpensFlightScreenOnlyWhenReleasedInside() {
        PhoneHost.prepare();
        HomeActivity home = startHome();
        View start = home.findViewById(R.id.fl_home_start);
        // The release point is 50 pixels past the bottom right corner, outside the view, so the
        // press must not start the flight screen.
        press(start, start.getWidth() + 50, start.getHeight() + 50);
        assertNull(shadowOf(home).getNextStartedActivity());
        press(start, start.getWidth() / 2f, start.getHeight() / 2f);
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pressedAgainWhileItsSizeComesBackTheStartButtonOpensTheFlightScreenOnce() {
        PhoneHost.prepare();
        HomeActivity home = startHome();
        View start = home.findViewById(R.id.fl_home_start);
        long now = SystemClock.uptimeMillis();
        start.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, start.getWidth() / 2f, start.getHeight() / 2f, 0));
        idle(300);
        start.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, start.getWidth() / 2f, start.getHeight() / 2f, 0));
        // The second down comes straight after the first release, without the 500 ms idle, and the
        // two asserts below require exactly one start of the flight screen.
        press(start, start.getWidth() / 2f, start.getHeight() / 2f); // down again before the size is back
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backOnceWarnsAndTwiceWithinTwoSecondsLeaves() {
        PhoneHost.prepare();
        HomeActivity home = startHome();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // No time passes between the two back presses, so the second one falls well inside the
        // two-second window that the first one opens.
        assertEquals(text(R.string.again_click_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void asksForStorageAndAsksAgainForADeniedPermission() {
        HomeActivity home = startHome();
        String[] both = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The home screen asks for read and write storage together as soon as it starts.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(both, asked.requestedPermissions);
        // Read is granted and write denied under request code 1, so the next request must ask
        // again for write alone, with the same code.
        home.onRequestPermissionsResult(1, both,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals(1, asked.requestCode);
        // Denied again (or never to be asked again): the answer stands.
        home.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
    }
}
