/*
 * Drives PlayMp4Activity over two MP4s made by GalleryActivityTest.mp4 and opened at index 1 of
 * the path list. Robolectric's VideoView shadow stands in for the phone's player: setUp gives it a
 * 10 s duration and fires the prepared listener, and tests move the position with seekTo and fire
 * completion by hand. ShadowMediaMetadataRetriever reports 10000 ms for each file, so seek bar
 * values and skip steps are on a 10000 ms scale. tearDown pauses the video.
 */
package com.hi1080.windmillcamera.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.control.FPV;
import com.hi1080.windmillcamera.host.PhoneHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static com.hi1080.windmillcamera.activity.GalleryActivityTest.mp4;
import static com.hi1080.windmillcamera.activity.GalleryActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayMp4ActivityTest {

    private final ArrayList<String> paths = new ArrayList<>();
    private PlayMp4Activity activity;
    private VideoView video;
    private ShadowVideoView player;

    @Before
    public void setUp() throws Exception {
        PhoneHost.prepare();
        FPV.init(); // as HomeActivity does on the way here
        for (int i = 0; i < 2; i++) {
            String path = mp4("VID_0" + i + ".mp4", 1000000L * (2 - i)).getPath();
            // What the phone's media framework reads from the file: 10 s
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
            paths.add(path);
        }
        // The intent carries both paths and index 1, so VID_01 is the file played.
        Intent intent = new Intent().setClassName("com.hi1080.windmillcamera", PlayMp4Activity.class.getName())
                .putStringArrayListExtra("paths", paths).putExtra("index", 1);
        activity = Robolectric.buildActivity(PlayMp4Activity.class, intent).setup().get();
        video = (VideoView) activity.findViewById(R.id.vv_mp4);
        player = shadowOf(video);
        // The phone's player has opened the file
        player.setDuration(10000);
        // Passes null as the MediaPlayer, which the activity's prepared listener has to cope with.
        player.getOnPreparedListener().onPrepared(null);
    }

    @After
    public void tearDown() {
        video.pause(); // ends the progress poller
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click lets any work the click posted run before the assertions.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SeekBar seekBar() {
        return (SeekBar) activity.findViewById(R.id.video_seekbar);
    }

    @Test
    public void playsTheChosenVideoWithDurationAndPosition() throws Exception {
        assertEquals(paths.get(1), player.getVideoPath());
        assertTrue(video.isPlaying());
        // 10000 ms shows as 00:10, and the seek bar's maximum is in milliseconds.
        assertEquals("00:10", text(R.id.video_long_time_tv));
        assertEquals(10000, seekBar().getMax());
        // The position reaches the seek bar and label only through the progress poller, so waitFor
        // polls; 3500 ms shows as 00:03, seconds rounded down.
        video.seekTo(3500); // playback goes on
        waitFor(() -> seekBar().getProgress() == 3500 && text(R.id.video_current_time_tv).equals("00:03"));
    }

    @Test
    public void playPauseResumesWhereItStopped() {
        // Pausing at 2000 and moving to 0 while paused, then pressing play again, must resume at
        // 2000, the position where the pause happened.
        video.seekTo(2000);
        click(R.id.video_start_iv);
        assertFalse(video.isPlaying());
        video.seekTo(0);
        click(R.id.video_start_iv);
        assertTrue(video.isPlaying());
        assertEquals(2000, video.getCurrentPosition());
    }

    @Test
    public void draggingTheSeekBarSeeksAndPlays() {
        // The tap shows the panels so the seek bar can take touches.
        click(R.id.video_all_layout); // shows the panels
        SeekBar bar = seekBar();
        // Touch x is the left padding plus a fraction of the track width between the paddings.
        float y = bar.getHeight() / 2f, left = bar.getPaddingLeft();
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        long down = SystemClock.uptimeMillis();
        // Pressing at a quarter pauses; moving to three quarters and releasing seeks to about 7500
        // of 10000, within 100 for rounding, and playback resumes.
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, left + width / 4, y, 0));
        assertFalse(video.isPlaying());
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, left + width * 3 / 4, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, left + width * 3 / 4, y, 0));
        assertEquals(7500, video.getCurrentPosition(), 100);
        assertTrue(video.isPlaying());
    }

    @Test
    public void skipsAFifthOfTheLengthFromWherePlaybackIs() {
        // A fifth of 10000 is 2000 ms: iv_video_reterat moves 4000 to 6000, and two presses of
        // iv_video_fast move 6000 to 4000 to 2000, with playback continuing.
        video.seekTo(4000); // playback has reached 4 s
        click(R.id.iv_video_reterat);
        assertEquals(6000, video.getCurrentPosition());
        click(R.id.iv_video_fast);
        click(R.id.iv_video_fast);
        assertEquals(2000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
    }

    @Test
    public void completionShowsPanelsDisablesSkipsAndPlaysAgainFromTheStart() {
        // At the end the completion listener shows the panels, leaves progress at the maximum and
        // disables iv_video_reterat; play then restarts from 0.
        video.seekTo(10000);
        video.pause();
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_top_layout).getVisibility());
        assertEquals(10000, seekBar().getProgress());
        assertFalse(activity.findViewById(R.id.iv_video_reterat).isEnabled());
        click(R.id.video_start_iv);
        assertTrue(video.isPlaying());
        assertEquals(0, video.getCurrentPosition());
    }

    @Test
    public void deleteAsksThenRemovesTheVideoAndCloses() {
        // The trash button pauses and opens a dialog; its yes button deletes only the current file
        // and finishes the activity.
        click(R.id.video_trash_layout);
        assertFalse(video.isPlaying());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_del_yes).performClick();
        assertFalse(new File(paths.get(1)).exists());
        assertTrue(new File(paths.get(0)).exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheVideo() {
        click(R.id.video_export_layout);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(new File(paths.get(1))), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void panelsShownByATapHideAfterFiveSeconds() {
        // The panels start GONE; a tap shows the top and bottom panels, which are still visible
        // after 1 s.
        View top = activity.findViewById(R.id.video_top_layout);
        assertEquals(View.GONE, top.getVisibility());
        click(R.id.video_all_layout);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_all_layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, top.getVisibility());
        // After 5.1 s in all the top panel is INVISIBLE and rl_video_ctrl GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(View.INVISIBLE, top.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_video_ctrl).getVisibility());
    }
}
