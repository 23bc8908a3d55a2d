/*
 * Checks that CameraSlideSwitchView keeps its knob at the video end after a tap. The test taps the
 * switch, lets the main looper's clock run so the switch finishes and reports video, then measures
 * again and draws. It then looks for the white knob at the right end.
 */
package com.hi1080.windmillcamera.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraSlideSwitchViewTest {

    @Test
    public void knobStaysAtTheVideoEndWhenLaidOutAgain() {
        CameraSlideSwitchView view = new CameraSlideSwitchView(RuntimeEnvironment.getApplication());
        final boolean[] video = {false};
        view.setStateChangeListenter(isVideo -> video[0] = isVideo);
        // UNSPECIFIED specs let the view choose its own width and height, which the test then
        // reads back.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int w = view.getMeasuredWidth(), h = view.getMeasuredHeight();
        view.layout(0, 0, w, h);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Robolectric's paused main looper runs nothing by itself. Advancing its clock by 500 ms
        // lets the switch's delayed or animated work finish and call the listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(video[0]);
        // The view is measured again after the state change, and the knob must not jump back to
        // the photo end.
        view.requestLayout();                               // a later layout pass
        view.measure(unspecified, unspecified);
        Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // The knob's centre is taken as h/2 in from the right edge, at half height. This is where
        // a round knob of radius h/2 sits at the video end.
        assertEquals(Color.WHITE, shot.getPixel(w - h / 2, h / 2));   // the knob at the video end
    }
}
