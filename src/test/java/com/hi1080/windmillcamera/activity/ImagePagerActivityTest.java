/*
 * Robolectric tests of the full-screen picture pager, opened the way the gallery opens it: three
 * JPEGs and the index of the second. setUp writes the files through GalleryActivityTest.jpeg,
 * builds the activity from that intent and keeps its ViewPager. The tests check the page indicator
 * and name, the top bar that a tap shows and a timer hides, the fitted and double-tap-zoomed
 * picture, deleting the shown picture and sharing it.
 */
package com.hi1080.windmillcamera.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.host.PhoneHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static com.hi1080.windmillcamera.activity.GalleryActivityTest.jpeg;
import static com.hi1080.windmillcamera.activity.GalleryActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    /**
     * Holds the paths in page order; page 1, where the pager opens, is IMG_01.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private ImagePagerActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        PhoneHost.prepare();
        for (int i = 0; i < 3; i++) {
            // i = 0 gives IMG_00.jpg at 3,000,000 ms and i = 2 gives IMG_02.jpg at 1,000,000 ms,
            // so the names run opposite to the times.
            paths.add(jpeg("IMG_0" + i + ".jpg", 1000000L * (3 - i)).getPath());
        }
        // As the gallery opens the second picture
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("com.hi1080.windmillcamera",
                ImagePagerActivity.class.getName())
                .putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, paths)
                .putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, 1);
        activity = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.hacky_view_pager);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The picture of the page on screen, once Glide has shown every page's picture. */
    private ImageView shownPicture() throws Exception {
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Every page the pager has attached must show a drawable, not just the current
                // one, because the test goes on to measure the shown page.
                if (((ImageView) pager.getChildAt(i).findViewById(R.id.title_img)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        // Each picture fades in, and each frame of a fade moves the looper's clock on, so the fades
        // play out here and not inside the timing of a tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The page on screen is the child whose left edge equals the pager's scroll position; the
        // loop has no bound of its own and ends only when such a child is found.
        for (int i = 0; ; i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return (ImageView) page.findViewById(R.id.title_img);
            }
        }
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        // The down time stays fixed while the event time is the current uptime, so an up event
        // carries the time that passed since its down.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** A finger tap at the view's centre, followed by the given pause. */
    private static void tap(View view, long pauseMs) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        // The finger is held 50 ms on the looper's clock, short enough to count as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(view, down, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pauseMs));
    }

    private static RectF shownRect(ImageView image) {
        RectF rect = new RectF(image.getDrawable().getBounds());
        // Mapping the drawable's bounds through the image matrix gives the rectangle the picture
        // covers in the ImageView's coordinates.
        image.getImageMatrix().mapRect(rect);
        return rect;
    }

    @Test
    public void pagesFromTheChosenPictureWithIndicatorAndName() {
        assertEquals(1, pager.getCurrentItem());
        // The indicator is one-based, so index 1 shows "2/3", and the name is shown without its
        // extension.
        assertEquals("2/3", text(R.id.indicator));
        assertEquals("IMG_01", text(R.id.picture_name));
        pager.setCurrentItem(2);
        assertEquals("3/3", text(R.id.indicator));
        assertEquals("IMG_02", text(R.id.picture_name));
    }

    @Test
    public void tapTogglesTheTopBarWhichHidesAfterFiveSeconds() throws Exception {
        ImageView picture = shownPicture();
        View bar = activity.findViewById(R.id.video_top_layout);
        // The bar may start shown or hidden, so the test records which and afterwards makes sure
        // it is shown.
        boolean shown = bar.getVisibility() == View.VISIBLE;
        // The 400 ms pause is longer than the platform's double-tap timeout, so a following tap is
        // read as a new single tap and not as a double tap.
        tap(picture, 400);
        assertEquals(!shown, bar.getVisibility() == View.VISIBLE);
        if (shown) {
            tap(picture, 400);
        }
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Counting the 400 ms pause of the last tap, the bar is still visible 4,400 ms after that
        // tap and gone by 5,500 ms, which puts the hiding at five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void pictureIsFittedInItsPageAndZoomsOnDoubleTap() throws Exception {
        ImageView picture = shownPicture();
        RectF fitted = shownRect(picture);
        // A fitted picture is centred in its view to within one pixel on both axes.
        assertEquals(picture.getWidth() / 2f, fitted.centerX(), 1f);
        assertEquals(picture.getHeight() / 2f, fitted.centerY(), 1f);
        // Only 100 ms lies between the two taps, so the second one completes a double tap.
        tap(picture, 100);
        tap(picture, 0);
        // The zoom animates over the wall clock
        for (int i = 0; i < 50 && shownRect(picture).width() < fitted.width() * 1.5f; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // More than one and a half times the fitted width counts as zoomed in.
        assertTrue(shownRect(picture).width() > fitted.width() * 1.5f);
    }

    @Test
    public void deleteAsksThenRemovesTheShownPictureAndCloses() {
        // The trash button acts on the page shown at open, index 1, so IMG_01 is deleted while
        // IMG_00 stays.
        activity.findViewById(R.id.video_trash_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_del_yes).performClick();
        assertFalse(new File(paths.get(1)).exists());
        assertTrue(new File(paths.get(0)).exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheShownPicture() {
        // Moving to page 0 first checks that share takes the page now shown and not the one the
        // pager opened on.
        pager.setCurrentItem(0);
        activity.findViewById(R.id.video_export_layout).performClick();
        // The started activity is a chooser; the send intent is the one it wraps in EXTRA_INTENT,
        // and it carries a single file URI.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        assertEquals(Uri.fromFile(new File(paths.get(0))), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
