/*
 * Checks that ControlSlideViewPager ignores swipes while sliding is off and pages normally when it
 * is on. The pages are plain Views that take no touches, so the pager itself gets the whole
 * gesture in both cases.
 */
package com.hi1080.windmillcamera.view;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlSlideViewPagerTest {

    /** A finger swipes from right to left over pages that take no touches. */
    private static void swipe(ControlSlideViewPager pager) {
        // The swipe has 11 events 20 ms apart: a down, nine moves and an up. x runs from 0.9 of
        // the width down to 0.1 (0.9 - 10 × 0.08) at half the height, far and fast enough for a
        // page change.
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, pager.getWidth() * (0.9f - i * 0.08f), y, 0));
        }
        // Runs the pager's queued scrolling so that the current item has settled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void slidingOffKeepsThePageEvenWhereNoChildTakesTheTouch() {
        // A set-up Activity gives the pager a window, so it is attached and laid out with a real
        // size after idle().
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ControlSlideViewPager pager = new ControlSlideViewPager(activity);
        pager.setAdapter(VerticalTabLinearLayoutTest.pages());
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();

        // With sliding off, the same swipe must leave page 0. Turned on again, it moves to page 1.
        pager.setSlide(false);
        swipe(pager);
        assertEquals(0, pager.getCurrentItem());
        pager.setSlide(true);
        swipe(pager);
        assertEquals(1, pager.getCurrentItem());
    }
}
