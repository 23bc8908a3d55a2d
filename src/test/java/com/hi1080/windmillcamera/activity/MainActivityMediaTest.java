/*
 * Covers the flight screen's video: decoding the stream into MainActivity.yuv_data, stopping the
 * preview when the screen is left, still capture with delay, burst, sound, flash and thumbnail,
 * and MP4 recording in video mode. The tests run in real time: play sleeps and advances the main
 * looper's clock by the same amount, so looper timers keep step with decoding threads, and until
 * repeats play until a condition holds or a deadline fails the test. Frames are counted by
 * yuv_data changing to a new array, so setUp nulls it first. Outputs are found by listing the
 * WindmillCamera folder on external storage with files.
 */
package com.hi1080.windmillcamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easyview.fpv.CameraDevice;
import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.codec.jni.Main;
import com.hi1080.windmillcamera.control.FPV;
import com.hi1080.windmillcamera.host.PhoneHost;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live video, photos and recording on the flight screen, with the camera stand-in streaming. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityMediaTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private File folder;

    @Before
    public void setUp() {
        PhoneHost.prepare();
        CameraDevice.reset();
        FPV.init();
        // Nulled so the first decoded frame is a new array that until and frames can notice.
        MainActivity.yuv_data = null;
        folder = new File(Environment.getExternalStorageDirectory(), "WindmillCamera");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Main.recordStop();
    }

    /** Lets real time pass, with the main looper's clock keeping step. */
    private void play(long ms) throws InterruptedException {
        // Works in 50 ms steps, so ms is rounded up to a multiple of 50.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void until(String what, long maxMs, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMs;
        while (!done.getAsBoolean()) {
            // The deadline is checked before each wait, so a condition already true returns at
            // once, and a failure names what was awaited.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            play(50);
        }
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** Opens the flight screen and waits for the link and the first decoded frames. */
    private void openStreaming() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // A 1280 by 720 frame and a fully opaque surface mean the first frame has decoded and the
        // preview is shown; 30 s leaves time for the decoder to start.
        until("decoded frames", 30000, () -> MainActivity.yuv_width == 1280 && MainActivity.yuv_height == 720
                && view(R.id.surface).getAlpha() == 1f);
        // The unit counter in tv_video_data must then show a non-zero rate.
        until("units counted", 5000, () -> ((TextView) view(R.id.tv_video_data)).getText().toString()
                .matches("NALU_FPS:[1-9].*"));
    }

    /** Waits for n more decoded frames: with a key frame every 5 units, 6 hold one. */
    private void frames(int n) throws InterruptedException {
        // One-element arrays let the lambda keep the last buffer seen and the count, since
        // captured locals must be effectively final.
        byte[][] last = {MainActivity.yuv_data};
        int[] seen = {0};
        until(n + " frames", 30000, () -> {
            // Compares references: each decoded frame is a new array, so two frames decoded
            // between polls count as one and the wait may cover more than n frames.
            if (MainActivity.yuv_data != last[0]) {
                last[0] = MainActivity.yuv_data;
                seen[0]++;
            }
            return seen[0] >= n;
        });
    }

    private File[] files(String suffix) {
        // listFiles returns null when the folder does not exist, which becomes an empty array;
        // sorting by name puts timestamped names in capture order.
        File[] files = folder.listFiles((d, name) -> name.endsWith(suffix));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    @Test
    public void previewRunsAndStopsAwayFromTheScreen() throws Exception {
        openStreaming();
        byte[] frame = MainActivity.yuv_data;
        // 1280 × 720 × 3 / 2 = 1,382,400 bytes, a full-size luma plane plus two quarter-size
        // chroma planes.
        assertEquals(1280 * 720 * 3 / 2, frame.length);

        // Tapping settings hides the surface at once; SettingsActivity is started only after a
        // delay, here within 600 ms.
        view(R.id.ll_contral_top_set).performClick();
        assertEquals(0f, view(R.id.surface).getAlpha(), 0f);
        play(600);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // While paused and stopped, yuv_data must keep the very same array for 800 ms.
        controller.pause().stop();
        frame = MainActivity.yuv_data;
        play(800);
        assertSame("no frames while away", frame, MainActivity.yuv_data);

        // After coming back a frame must appear and then another new one, proving decoding runs
        // again.
        controller.restart().resume();
        until("frames again", 10000, () -> MainActivity.yuv_data != null && view(R.id.surface).getAlpha() == 1f);
        byte[] again = MainActivity.yuv_data;
        until("the next frame", 5000, () -> MainActivity.yuv_data != again);

        // Leaving for the gallery stops the preview the same way.
        view(R.id.ll_contral_left_gallery).performClick();
        assertEquals(0f, view(R.id.surface).getAlpha(), 0f);
        byte[] last = MainActivity.yuv_data;
        play(800);
        assertSame(last, MainActivity.yuv_data);
    }

    @Test
    public void shutterTakesADelayedBurstWithFlashSoundAndThumbnail() throws Exception {
        openStreaming();
        view(R.id.ll_contral_right_delay).performClick();   // 3 s
        view(R.id.ll_contral_right_shoot).performClick();   // 3 photos
        play(300);
        // The shutter first shows a countdown starting at 3 with no file written; three JPEGs
        // follow within 15 s, and 800 ms later the countdown is hidden.
        view(R.id.view_contral_right_takepic_or_video).performClick();
        until("the countdown", 2000, () -> view(R.id.ll_contral_delay_time).getVisibility() == View.VISIBLE
                && ((TextView) view(R.id.tv_contral_delay_time)).getText().toString().equals("3"));
        assertEquals(0, files(".jpg").length);
        until("three photos", 15000, () -> files(".jpg").length == 3);
        play(800);
        assertEquals(View.GONE, view(R.id.ll_contral_delay_time).getVisibility());

        File[] photos = files(".jpg");
        assertEquals(3, photos.length);
        // File names parse as times to the millisecond, so consecutive burst shots must be at
        // least 500 ms apart.
        SimpleDateFormat name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        for (int i = 1; i < photos.length; i++) {
            long apart = name.parse(photos[i].getName()).getTime() - name.parse(photos[i - 1].getName()).getTime();
            assertTrue("burst shots " + apart + " ms apart", apart >= 500);
        }
        // Photos keep the stream's full 1280 by 720 size.
        Bitmap photo = BitmapFactory.decodeFile(photos[2].getPath());
        assertEquals(1280, photo.getWidth());
        assertEquals(720, photo.getHeight());

        // soundPool is private, so reflection reads it to check that R.raw.camera1 was played.
        Field pool = MainActivity.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(activity)).wasResourcePlayed(R.raw.camera1));
        assertEquals(0f, view(R.id.main_shade).getAlpha(), 0f);   // the flash has faded

        // The thumbnail must be square, with the top-left pixel's alpha (the ARGB value shifted
        // right by 24) at 0 and the centre's at 255, a round image cut from the square.
        Bitmap thumb = ((BitmapDrawable) ((ImageView) view(R.id.iv_contral_left_gallery)).getDrawable()).getBitmap();
        assertEquals(thumb.getWidth(), thumb.getHeight());
        assertEquals(0, thumb.getPixel(0, 0) >>> 24);                                // round: corners clear
        assertEquals(255, thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2) >>> 24);

        // The volume keys take one more photo.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // The volume key adds a fourth file to the three from the burst.
        until("the volume key photo", 5000, () -> files(".jpg").length == 4);
    }

    @Test
    public void withoutStorageTheShutterWritesNothing() throws Exception {
        // Storage is unmounted before the screen opens; both the shutter and the volume key are
        // tried, and after 1.5 s there is no JPEG and the screen is not finishing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        openStreaming();
        view(R.id.view_contral_right_takepic_or_video).performClick();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        play(1500);
        assertEquals(0, files(".jpg").length);
        assertFalse(activity.isFinishing());
    }

    private void switchMode() throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // The mode switch acts on ACTION_DOWN alone, a touch at (5, 5) inside the view with no
        // ACTION_UP, and play gives it 800 ms.
        view(R.id.view_contral_right_cameraswitch).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        play(800);
    }

    private void assertPlayable(File mp4) throws Exception {
        // jcodec reads the file outside the app: at least two frames, 1280 wide, the first packet
        // a key frame that decodes to a 720-high picture.
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4));
        DemuxerTrack track = demuxer.getVideoTrack();
        assertTrue(track.getMeta().getTotalFrames() >= 2);
        assertEquals(1280, track.getMeta().getVideoCodecMeta().getSize().getWidth());
        Packet first = track.nextFrame();
        assertTrue(first.isKeyFrame());
        // Each plane buffer gets the luma size, which is also large enough for the chroma planes.
        Picture pic = new H264Decoder().decodeFrame(first.getData(), new byte[3][1280 * 720]);
        assertEquals(720, pic.getCroppedHeight());
    }

    @Test
    public void videoModeRecordsAPlayableMp4() throws Exception {
        openStreaming();
        switchMode();
        TextView timer = (TextView) view(R.id.tv_comeraTime);
        View shutter = view(R.id.view_contral_right_takepic_or_video);
        // The timer shows as soon as recording starts and must move past 00:00 before the second
        // click stops it and hides it.
        shutter.performClick();
        assertEquals(View.VISIBLE, timer.getVisibility());
        frames(6);
        until("the timer", 5000, () -> !timer.getText().toString().equals("00:00"));
        shutter.performClick();
        assertEquals(View.GONE, timer.getVisibility());

        File[] videos = files(".mp4");
        assertEquals(1, videos.length);
        assertPlayable(videos[0]);
        boolean scanned = false;
        // Among all broadcasts sent there must be an ACTION_MEDIA_SCANNER_SCAN_FILE whose data
        // path is the new file.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())
                    && videos[0].getPath().equals(intent.getData().getPath());
        }
        assertTrue("passed to the media scanner", scanned);
    }

    @Test
    public void photoModeOrLinkLossEndsTheRecording() throws Exception {
        openStreaming();
        switchMode();
        View shutter = view(R.id.view_contral_right_takepic_or_video);
        shutter.performClick();
        frames(6);
        // Switching back to photo mode closes the first recording into a playable file.
        switchMode();
        assertEquals(1, files(".mp4").length);
        assertPlayable(files(".mp4")[0]);

        switchMode();
        shutter.performClick();
        frames(6);
        // Losing the link ends the second recording: the timer hides and a second file, sorted
        // after the first, plays.
        CameraDevice.setLinked(false);
        until("the recording to end", 5000, () -> view(R.id.tv_comeraTime).getVisibility() != View.VISIBLE);
        assertEquals(2, files(".mp4").length);
        assertPlayable(files(".mp4")[1]);
    }
}
