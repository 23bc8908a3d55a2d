/*
 * Test and run side, not app code: what a phone gives the app before it starts (Robolectric is the
 * phone here). Mounts the shared storage, grants the storage permissions the user would grant and
 * registers the stand-in for the phone's hardware H.264 decoder.
 */
package com.hi1080.windmillcamera.host;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class PhoneHost {

    public static void prepare() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AvcDecoderStandIn.register();
    }
}
