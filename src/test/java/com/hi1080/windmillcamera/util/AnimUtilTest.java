/*
 * Checks that the rotate-exit animation from AnimUtil pivots on the view's own centre: halfway
 * through, the centre point is mapped back onto itself.
 */
package com.hi1080.windmillcamera.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnimUtilTest {

    @Test
    public void theSpinTurnsAViewAboutItsCentre() {
        Animation spin = new AnimUtil(RuntimeEnvironment.getApplication()).getRotateExitAnim();
        // The view is 100 by 60 inside a 400 by 300 parent, so its centre in its own coordinates
        // is (50, 30).
        spin.initialize(100, 60, 400, 300);
        spin.setStartTime(0);
        Transformation t = new Transformation();
        spin.getTransformation(400, t);   // half a turn
        float[] centre = {50, 30};
        // The centre is mapped through the animation's matrix. A rotation about that point leaves
        // it in place, and the asserts allow half a pixel of rounding.
        t.getMatrix().mapPoints(centre);
        assertEquals(50, centre[0], 0.5);
        assertEquals(30, centre[1], 0.5);
    }
}
