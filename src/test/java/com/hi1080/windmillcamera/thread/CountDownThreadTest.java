/*
 * Checks that stopping CountDownThread and starting it again straight away leaves a single worker
 * feeding the EndHandler. Ticks arrive through the main looper, so the test sleeps and idles in
 * turn, then compares the recorded value/count pairs with the sequence one worker would produce.
 */
package com.hi1080.windmillcamera.thread;

import android.os.Looper;

import com.hi1080.windmillcamera.control.FPV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The photo countdown: ten ticks of about 100 ms per second, counted down to 0. */
@RunWith(RobolectricTestRunner.class)
public class CountDownThreadTest {

    @Test
    public void aRestartRightAfterStopLeavesOneWorker() throws Exception {
        FPV.init();
        List<String> ticks = new ArrayList<>();
        // The count starts at 5.
        CountDownThread countDown = new CountDownThread(5);
        CountDownThread.EndHandler endHandler = new CountDownThread.EndHandler() {
            @Override
            public void process(int value, int count) {
                ticks.add(value + "/" + count);
            }

            @Override
            public void timeOver() {
            }
        };
        countDown.start(endHandler);
        // 250 ms lets the first worker start ticking before stop, so any worker that lingered
        // would show up as extra or out-of-order ticks.
        Thread.sleep(250);
        countDown.stop();
        countDown.start(endHandler);
        shadowOf(Looper.getMainLooper()).idle();
        // Ticks posted before this point are discarded, so the check starts from the restarted
        // count.
        ticks.clear();
        // About 1.2 s of ticks, which is enough to cross into the second value.
        for (int i = 0; i < 12; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        countDown.stop();
        // One worker: each tick once, in order, from the start of the count.
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < ticks.size(); i++) {
            // Counts run from 1 to 10 within each value, and the value drops once every ten ticks:
            // i = 0 gives 5/1, i = 9 gives 5/10 and i = 10 gives 4/1.
            expected.add((5 - i / 10) + "/" + (i % 10 + 1));
        }
        assertEquals(expected, ticks);
    }
}
