/*
 * Checks how JoystickControlView turns a finger inside a 200x200 base into values in two ranges.
 * The x range is -127..127 from left to right, and the y range is 0..255 from bottom to top. Each
 * test gets a fresh view and an empty list of reports, because JUnit makes a new instance for
 * every test.
 */
package com.hi1080.windmillcamera.view;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JoystickControlViewTest {

    private JoystickControlView joy;
    /**
     * Every onMoveChange call adds an {x, y} pair here. The asserts read the last pair and count
     * how many calls there were.
     */
    private final List<float[]> reports = new ArrayList<>();

    @Before
    public void setUp() {
        joy = new JoystickControlView(RuntimeEnvironment.getApplication(), null);
        joy.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        joy.layout(0, 0, 200, 200);
        joy.setXData(-127, 127);
        joy.setYData(0, 255);
        joy.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float x, float y) {
                reports.add(new float[]{x, y});
            }
        });
    }

    private boolean touch(int action, float x, float y) {
        // Down time and event time are both 0, and the meta state is 0. Only the action and the
        // position matter to the view.
        return joy.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void assertLast(float x, float y) {
        float[] last = reports.get(reports.size() - 1);
        assertEquals(x, last[0], 0.5f);
        assertEquals(y, last[1], 0.5f);
    }

    @Test
    public void fingerMapsLinearlyOntoRangesInsideBaseAndReleaseCentres() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The centre (100, 100) gives 0 for x, the middle of -127..127. For y it gives 127.5, half
        // of 255.
        assertLast(0, 127.5f);                      // centre is the middle of each range
        touch(MotionEvent.ACTION_MOVE, 100, 0);
        assertLast(0, 255);                         // top is max
        touch(MotionEvent.ACTION_MOVE, 0, 100);
        assertLast(-127, 127.5f);                   // left is min
        touch(MotionEvent.ACTION_MOVE, 150, 150);
        // For (150, 150), x = -127 + 150/200 × 254 = 63.5. y is inverted, so y = (200 - 150)/200 ×
        // 255 = 63.75.
        assertLast(63.5f, 63.75f);
        touch(MotionEvent.ACTION_MOVE, 100, 900);
        assertLast(0, 0);                           // clamped to the base: bottom is min
        touch(MotionEvent.ACTION_MOVE, 300, 300);   // clamped along the diagonal to radius 100
        // (300, 300) lies along the diagonal from the centre, so it is pulled back to 100 px away,
        // at 70.71 px on each axis: the point (170.71, 170.71). That gives x ≈ 89.8 and y =
        // 29.29/200 × 255 ≈ 37.3.
        assertLast(-127 + 170.71f / 200 * 254, (29.29f) / 200 * 255);
        int before = reports.size();
        touch(MotionEvent.ACTION_UP, 300, 300);
        // The release gives exactly one more report, and that report is the centre.
        assertEquals(before + 1, reports.size());
        assertLast(0, 127.5f);
    }

    @Test
    public void disabledOrForgottenFingerMovesNothingButTouchesAreStillTaken() {
        joy.setTouchEnable(false);
        // With touch disabled the view still takes the down (returns true) but reports nothing,
        // even on release.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 200, 100));
        touch(MotionEvent.ACTION_UP, 200, 100);
        assertEquals(0, reports.size());

        joy.setTouchEnable(true);
        touch(MotionEvent.ACTION_DOWN, 150, 100);
        // (150, 100) gives x = -127 + 150/200 × 254 = 63.5. The height is the middle, so y =
        // 127.5.
        assertLast(63.5f, 127.5f);
        // After resetStat and reset, the gesture already in progress no longer moves the stick.
        // The move and the release add no reports, so the count stays at the single report from
        // the down.
        joy.resetStat();
        joy.reset();
        touch(MotionEvent.ACTION_MOVE, 200, 100);
        touch(MotionEvent.ACTION_UP, 200, 100);
        assertEquals(1, reports.size());
        // callOnMoveChange reports the stick's current position, which reset left at the centre.
        joy.callOnMoveChange();
        assertLast(0, 127.5f);
    }

    @Test
    public void moveClampsWithoutReportingUntilCalled() {
        // move() alone clamps the stick but does not report. (500, 100) is held at the right edge
        // (200, 100), so the report that follows says x = 127.
        joy.move(500, 100);
        assertEquals(0, reports.size());
        joy.callOnMoveChange();
        assertLast(127, 127.5f);
        joy.move(100, 50);
        joy.callOnMoveChange();
        // (100, 50) gives y = (200 - 50)/200 × 255 = 191.25.
        assertLast(0, 191.25f);
    }
}
