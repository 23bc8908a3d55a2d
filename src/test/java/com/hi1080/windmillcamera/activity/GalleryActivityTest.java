/*
 * Robolectric tests that drive the gallery screen end to end over real files. setUp writes three
 * JPEGs and two MP4s, each with a chosen modification time, into the storage folder. start()
 * builds the activity and runs the main looper until the pictures page holds three entries and the
 * videos page holds two. The helpers reach the two pages by the "android:switcher:<pager
 * id>:<index>" tag that a FragmentPagerAdapter gives its fragments, and each UI helper idles the
 * main looper after acting so that posted work has run before the asserts.
 */
package com.hi1080.windmillcamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.host.PhoneHost;
import com.hi1080.windmillcamera.model.GalleryFragment;
import com.hi1080.windmillcamera.view.ControlSlideViewPager;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * a, b and c are the pictures and v1 and v2 the videos; the times set in setUp make the
     * newest-first order b, c, a, which is not the order of the names, and v2 before v1.
     */
    private File a, b, c, v1, v2;
    private ActivityController<GalleryActivity> controller;
    private GalleryActivity activity;

    /** The app's storage folder, WindmillCamera on the phone's storage. */
    static File folder() {
        // mkdirs has no effect when the folder already exists, so every helper that writes a file
        // can call this first.
        File dir = new File(Environment.getExternalStorageDirectory(), "WindmillCamera");
        dir.mkdirs();
        return dir;
    }

    /** A real small JPEG, as the flight screen saves one, made at the given time. */
    static File jpeg(String name, long time) throws Exception {
        File file = new File(folder(), name);
        // An 80 by 60 bitmap filled with one colour is enough to give the scan and Glide a
        // decodable picture.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The time is set after the stream is closed, because writing the file stamps it with the
        // current time and would overwrite an earlier setting.
        file.setLastModified(time);
        return file;
    }

    /** A real small H.264 MP4 of a few frames. */
    static File mp4(String name, long time) throws Exception {
        File file = new File(folder(), name);
        // The encoder writes at 5 frames per second, and the three blank 64 by 48 frames give a
        // short but valid video.
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 5);
        for (int i = 0; i < 3; i++) {
            encoder.encodeNativeFrame(Picture.create(64, 48, ColorSpace.RGB));
        }
        encoder.finish();
        file.setLastModified(time);
        return file;
    }

    /** Runs the main looper until the condition holds (the folder scan and Glide work off it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The loop runs at most 300 rounds of idle plus a 10 ms sleep, about three seconds of wall
        // time; the sleep gives background threads time to post their results to the looper.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that never came true fails the test
        // here instead of in a later assert.
        assertTrue(condition.call());
    }

    @Before
    public void setUp() throws Exception {
        PhoneHost.prepare();
        a = jpeg("20240101_100000_000.jpg", 1000000L);
        b = jpeg("20240101_100001_000.jpg", 3000000L);
        c = jpeg("20240101_100002_000.jpg", 2000000L);
        v1 = mp4("20240101_100003_000.mp4", 1000000L);
        v2 = mp4("20240101_100004_000.mp4", 2000000L);
    }

    private void start() throws Exception {
        controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        activity = controller.get();
        // Both pages must be filled before any test touches them, because the helpers index into
        // their data and grid children.
        waitFor(() -> page(0).getDatas().size() == 3 && page(1).getDatas().size() == 2);
    }

    private GalleryFragment page(int index) {
        // Fragments created by the pager are found by this tag and not held in fields, so after
        // recreate the same call returns the new fragments.
        return (GalleryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.gallery_viewpager + ":" + index);
    }

    /** The grid item at the position, once laid out. */
    private View item(int page, int position) {
        // Idling first lets the grid lay out its children; the child index is relative to the
        // first visible position, and null comes back for a position that is off screen.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) page(page).getView();
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private void tap(int page, int position) {
        GridView grid = (GridView) page(page).getView();
        // The position is passed as both the position and the id, so it reaches the grid's item
        // click listener as a plain tap would.
        grid.performItemClick(item(page, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger held on the item past the long press timeout. */
    private void longPress(int page, int position) {
        View item = item(page, position);
        GridView grid = (GridView) page(page).getView();
        // getLeft and getTop are relative to the grid, so this is the item's centre in the grid's
        // own coordinates, which is where the events are dispatched.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // One second on the looper's clock is longer than the platform's long press timeout, so
        // the long press fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean selecting() {
        // Selection mode is judged by whether the select bar is visible.
        return activity.findViewById(R.id.rl_gallery_select).getVisibility() == View.VISIBLE;
    }

    @Test
    public void picturesAndVideosPagesNewestFirstSwitchedByButtonsAndSwipe() throws Exception {
        start();
        // b has the newest time (3,000,000) and a the oldest (1,000,000), so b comes first and a
        // last even though a has the earliest name.
        assertEquals(b.getPath(), page(0).getDatas().get(0).getPath());
        assertEquals(a.getPath(), page(0).getDatas().get(2).getPath());
        assertEquals(v2.getPath(), page(1).getDatas().get(0).getPath());
        assertEquals(3, ((GridView) page(0).getView()).getChildCount());
        ControlSlideViewPager pager = (ControlSlideViewPager) activity.findViewById(R.id.gallery_viewpager);
        click(R.id.iv_gralley_video);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.tv_gralley_video)).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.colorGalleryTextGray),
                ((TextView) activity.findViewById(R.id.tv_gralley_pic)).getCurrentTextColor());
        pager.setCurrentItem(0, true); // where a swipe ends
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.tv_gralley_pic)).getCurrentTextColor());
    }

    @Test
    public void selectLabelAndLongPressEnterSelectionAndTapsToggle() throws Exception {
        start();
        click(R.id.tv_gallery_select);
        assertTrue(selecting());
        // isLongClick on the fragment is expected to follow selection mode.
        assertTrue(page(0).isLongClick());
        assertEquals(activity.getString(R.string.fragment_gallery_unselect), text(R.id.tv_gallery_select));
        click(R.id.tv_gallery_select);
        assertFalse(selecting());

        // Position 1 is c in the order b, c, a, so the long press both enters selection mode and
        // selects c.
        longPress(0, 1);
        assertTrue(selecting());
        assertEquals(c.getPath(), page(0).getFirstSelectPath());
        // Tapping b adds it and tapping c again removes it, which leaves one selected item, b.
        tap(0, 0);
        tap(0, 1);
        assertEquals(1, page(0).getSelectCount());
        assertEquals(b.getPath(), page(0).getFirstSelectPath());
        // The pager is expected to stop sliding while selection mode is on.
        assertFalse(((ControlSlideViewPager) activity.findViewById(R.id.gallery_viewpager)).isSlide());
    }

    @Test
    public void selectAllAndUnselectAllWithLabel() throws Exception {
        start();
        click(R.id.ll_gallery_allselect);
        // Select all marks all three pictures and turns selection mode on by itself.
        assertEquals(3, page(0).getSelectCount());
        assertTrue(selecting());
        assertEquals(activity.getString(R.string.fragment_gallery_unallselect), text(R.id.tv_gallery_allselect));
        // Deselecting a (position 2) puts the label back to "select all"; the second tap reselects
        // it, so the click that follows clears all three.
        tap(0, 2);
        assertEquals(activity.getString(R.string.fragment_gallery_allselect), text(R.id.tv_gallery_allselect));
        tap(0, 2);
        click(R.id.ll_gallery_allselect);
        assertEquals(0, page(0).getSelectCount());
        assertEquals(activity.getString(R.string.fragment_gallery_allselect), text(R.id.tv_gallery_allselect));
    }

    @Test
    public void shareSendsTheSelectedFiles() throws Exception {
        start();
        click(R.id.iv_gralley_video);
        // The click on the video tab first moves the pager to page 1, so select all acts on the
        // two videos.
        click(R.id.ll_gallery_allselect);
        click(R.id.gallery_share);
        // The started activity is a chooser, and the send intent it wraps is taken from
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("video/*", send.getType());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The URIs follow the page's order, so the newest video, v2, comes first.
        assertEquals(Uri.fromFile(v2), uris.get(0));
        assertEquals(2, uris.size());
        assertFalse(selecting());
        assertEquals(0, page(1).getSelectCount());
    }

    @Test
    public void deleteAsksThenRemovesTheSelectedFiles() throws Exception {
        start();
        // Long pressing position 0 selects b, and tapping position 2 adds a; c, the middle item,
        // stays unselected.
        longPress(0, 0);
        tap(0, 2);
        click(R.id.gallery_delate);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_del_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(b.exists());
        assertFalse(a.exists());
        assertTrue(c.exists());
        assertEquals(1, page(0).getDatas().size());
        // The grid is expected to show one child once the two deletions have been applied to the
        // page.
        assertEquals(1, ((GridView) page(0).getView()).getChildCount());
        assertFalse(selecting());
    }

    @Test
    public void cancelledDeleteKeepsFilesAndLeavesSelection() throws Exception {
        start();
        longPress(0, 0);
        click(R.id.gallery_delate);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_del_no).performClick();
        assertTrue(b.exists());
        // Answering "no" keeps the file but still ends selection mode.
        assertEquals(0, page(0).getSelectCount());
        assertFalse(page(0).isLongClick());
    }

    @Test
    public void backLeavesSelectionFirst() throws Exception {
        start();
        longPress(0, 0);
        // The first back press only ends selection mode; only the second finishes the activity.
        activity.onBackPressed();
        assertFalse(selecting());
        assertFalse(page(0).isLongClick());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabTapInSelectionOnlyLeavesSelection() throws Exception {
        start();
        longPress(0, 0);
        click(R.id.iv_gralley_video);
        assertFalse(selecting());
        // The video tab was tapped, but the pager stays on page 0 because the tap only ends
        // selection.
        assertEquals(0, ((ControlSlideViewPager) activity.findViewById(R.id.gallery_viewpager)).getCurrentItem());
    }

    @Test
    public void tapOpensPictureViewerOrVideoPlayer() throws Exception {
        start();
        tap(0, 1);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the page's whole list, and c is second in it (after b), so the index
        // extra is 1.
        assertEquals(c.getPath(), viewer.getStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS).get(1));
        assertEquals(1, viewer.getIntExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, -1));
        tap(1, 0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayMp4Activity.class.getName(), player.getComponent().getClassName());
        // The player is checked through its "paths" and "index" extras: the path at the given
        // index must be v2, the first item on the videos page.
        assertEquals(v2.getPath(), player.getStringArrayListExtra("paths").get(player.getIntExtra("index", -1)));
    }

    @Test
    public void rotatedScreenKeepsItsPagesAndItsButtonsActOnThem() throws Exception {
        start();
        // recreate rebuilds the activity and its fragments, so the activity field is refreshed and
        // the pages are awaited again before the buttons are used.
        controller.recreate();
        activity = controller.get();
        waitFor(() -> page(0).getDatas().size() == 3 && page(1).getDatas().size() == 2);
        click(R.id.ll_gallery_allselect);
        assertTrue(selecting());
        assertEquals(3, page(0).getSelectCount());
    }

    @Test
    public void leavingWhileTheFolderIsScannedIsNoCrash() throws Exception {
        // A paused executor holds the AsyncTask work until runAll, so the scan completes only
        // after the activity has been destroyed; the test passes if nothing throws.
        PausedExecutorService scans = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(scans);
        controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        controller.pause().stop().destroy();
        scans.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyFolderShowsEmptyPages() throws Exception {
        start();
        // Every file in the storage folder is removed, the pictures and videos this test made
        // among them.
        for (File file : folder().listFiles()) {
            file.delete();
        }
        controller.pause().resume(); // back from another screen: the folder is scanned again
        waitFor(() -> ((GridView) page(0).getView()).getCount() == 0
                && ((GridView) page(1).getView()).getCount() == 0);
    }
}
