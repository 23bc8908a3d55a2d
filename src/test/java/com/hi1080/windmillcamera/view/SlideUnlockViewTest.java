/*
 * Checks where a drag of SlideUnlockView may begin and how tall the view makes itself without a
 * size. For every orientation and state tried, the slider rests at the right end, so only a press
 * on it starts a move. Inside a scrolling parent it falls back to a default height.
 */
package com.hi1080.windmillcamera.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.hi1080.windmillcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SlideUnlockViewTest {

    /**
     * Shared by the loop's iterations, so it is cleared at the end of each one.
     */
    private final List<Integer> reports = new ArrayList<>();

    private static int exactly(int px) {
        return View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY);
    }

    private static void press(View view, float x, float toX) {
        // A down at x followed by a single move to toX, both at half the view's 100 px height.
        // There is no up, so each call to press begins a fresh gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, 50, 0));
    }

    @Test
    public void sliderRestingAtTheRightEndIsWhereADragStarts() {
        String[][] leftLockAndRightUnlock = {{"left", "lock"}, {"right", "unlock"}};
        for (String[] at : leftLockAndRightUnlock) {
            SlideUnlockView slider = new SlideUnlockView(RuntimeEnvironment.getApplication(),
                    Robolectric.buildAttributeSet()
                            .addAttribute(R.attr.suv_orientation, at[0])
                            .addAttribute(R.attr.suv_state, at[1]).build());
            // With a 100 px height the slider is a circle of radius 50, so at the right end it
            // covers x 400..500.
            slider.measure(exactly(500), exactly(100));     // the slider's radius is 50
            slider.layout(0, 0, 500, 100);
            slider.setStateChangeListenter(reports::add);
            press(slider, 30, 250);                         // on the empty track
            // at[0] is the assert message, so a failure names the orientation being tested.
            assertEquals(at[0], Collections.emptyList(), reports);
            // 490 lies on the slider at the right end. The move must report STATE_MOVING exactly
            // once, in both the left-lock and the right-unlock setups.
            press(slider, 490, 250);                        // on the slider's right half
            assertEquals(at[0], Collections.singletonList(SlideUnlockView.STATE_MOVING), reports);
            reports.clear();
        }
    }

    @Test
    public void scrollingParentWithoutBackgroundGetsTheDefaultHeight() {
        SlideUnlockView slider = new SlideUnlockView(RuntimeEnvironment.getApplication());
        ScrollView scroll = new ScrollView(RuntimeEnvironment.getApplication());
        scroll.addView(slider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A ScrollView measures its child's height as UNSPECIFIED. The slider has no background to
        // take a size from, so it must answer dp2px(50).
        scroll.measure(exactly(500), exactly(400));         // measures its child's height unspecified
        assertEquals(slider.dp2px(50), slider.getMeasuredHeight());
    }
}
