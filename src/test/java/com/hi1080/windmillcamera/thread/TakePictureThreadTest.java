/*
 * Runs TakePictureThread for one shot while external storage reports as unmounted, and checks that
 * the handler receives a single false and that a toast asks for storage permission. PhoneHost and
 * FPV are prepared before the thread is built. The result comes back through the main looper, so
 * the test polls with sleeps and idles.
 */
package com.hi1080.windmillcamera.thread;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.hi1080.windmillcamera.control.FPV;
import com.hi1080.windmillcamera.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A shot where no photo can be saved. */
@RunWith(RobolectricTestRunner.class)
public class TakePictureThreadTest {

    @Test
    public void withoutStorageTheShotFailsAndAsksForThePermission() throws Exception {
        PhoneHost.prepare();
        // With MEDIA_UNMOUNTED, the external storage state offers nowhere to save the photo.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        FPV.init();
        List<Boolean> results = new ArrayList<>();
        TakePictureThread takePicture = new TakePictureThread(RuntimeEnvironment.getApplication(),
                new View(RuntimeEnvironment.getApplication()));
        takePicture.setPicCount(1);
        takePicture.start(new TakePictureThread.EndHandler() {
            @Override
            public void tekePicResult(boolean result) {
                results.add(result);
            }

            @Override
            public void startTake() {
            }

            @Override
            public void newPicturePath(String path) {
            }
        });
        // Polls for up to 20 × 50 ms and stops as soon as a result arrives.
        for (int i = 0; i < 20 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Comparing the list's string form checks both that exactly one result came and that it
        // was false.
        assertEquals("[false]", results.toString());
        assertEquals("请给予存储的权限", ShadowToast.getTextOfLatestToast());
    }
}
