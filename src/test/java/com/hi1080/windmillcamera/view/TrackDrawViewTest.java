/*
 * Checks that TrackDrawView's free() stops a flight in progress. A track is drawn from (20, 100)
 * to (380, 100) and released. The test then takes the view's private thread, lets the first
 * segment start, frees the view and expects the thread to stop within 3 s. The thread must not
 * throw, and the view must no longer be tracking.
 */
package com.hi1080.windmillcamera.view;

import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackDrawViewTest {

    @Test
    public void freeDuringAFlightEndsItsThreadCleanly() throws Exception {
        TrackDrawView track = new TrackDrawView(RuntimeEnvironment.getApplication());
        track.layout(0, 0, 400, 400);
        track.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 100, 0));
        for (int x = 50; x <= 380; x += 30) {
            track.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        track.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 380, 100, 0));
        // The flight thread is only reachable through the private field "thread", so it is read by
        // reflection.
        Field field = TrackDrawView.class.getDeclaredField("thread");
        field.setAccessible(true);
        Thread flight = (Thread) field.get(track);
        final Throwable[] failure = {null};
        // The thread's handler keeps any exception it throws, so a crash after free() fails the
        // test instead of vanishing.
        flight.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        // Polls for up to 200 × 10 ms = 2 s until the flight thread posts work to the main looper,
        // which is seen as the looper no longer being idle.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();            // the first segment starts moving
        track.free();
        flight.join(3000);
        assertFalse(flight.isAlive());
        assertNull(failure[0]);
        assertFalse(track.isTracking());
    }
}
