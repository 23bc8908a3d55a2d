/*
 * The start: not app code, but a launcher for the app inside Robolectric, its host. It starts App
 * and the launcher activity as a phone's launcher would (storage mounted and the storage
 * permissions granted by PhoneHost), follows each activity the app starts (giving a video player
 * its files' durations and readiness, the phone's media part), plays the user's steps,
 * then writes a PNG screenshot of the screen shown and prints the texts on it and the toasts.
 *
 *   mvn -q test -Dtest=StartApp [-Dsteps="tap:ll_login_next;wait:500;type:et_login_phone=13800000000;key:BACK"]
 *       [-Dshot=target/screen.png] [-Dqualifiers=w731dp-h411dp-land-xhdpi]
 */
package com.hi1080.windmillcamera.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.hi1080.windmillcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Toast lastToast;
    private Bitmap screen;

    @Test
    public void start() throws Exception {
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w731dp-h411dp-land-xhdpi"));
        PhoneHost.prepare();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty() || stack.isEmpty()) continue;
            System.out.println("step " + step);
            String[] kv = step.split(":", 2);
            Activity top = stack.peek().get();
            if (kv[0].equals("tap")) {
                touch(top, find(top, kv[1]));
            } else if (kv[0].equals("type")) {
                String[] idText = kv[1].split("=", 2);
                ((EditText) find(top, idText[0])).setText(idText[1]);
            } else if (kv[0].equals("wait")) {
                pass(Long.parseLong(kv[1]));
            } else if (kv[0].equals("key")) {
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + kv[1]);
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            }
            pass(100);
        }
        pass(1000);
        if (stack.isEmpty()) {
            System.out.println("the app has left the screen");
            return;
        }
        Activity top = stack.peek().get();
        View root = top.getWindow().getDecorView();
        Bitmap shot = draw(root);
        String file = System.getProperty("shot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + top.getClass().getSimpleName() + " -> " + file);
        printTexts(root);
    }

    /** Draws the screen, as the phone does every frame (animations, Glide's fade-in and the drawer move on it). */
    private Bitmap draw(View root) {
        if (screen == null || screen.getWidth() != root.getWidth() || screen.getHeight() != root.getHeight()) {
            screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        screen.eraseColor(0);
        root.draw(new Canvas(screen));
        return screen;
    }

    /** A finger's tap in the middle of the view, through the activity's window. */
    private void touch(Activity activity, View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        pass(100);
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", R.class.getPackage().getName());
        return activity.findViewById(id);
    }

    /**
     * Lets time pass, on the main looper and in real time for the app's own threads (the camera's
     * stream, the decoder), starting the activities the app asks for and closing the finished.
     */
    private void pass(long ms) throws InterruptedException {
        for (long t = 0; t < ms && !stack.isEmpty(); t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            draw(stack.peek().get().getWindow().getDecorView());
            if (ShadowToast.getLatestToast() != lastToast) {
                lastToast = ShadowToast.getLatestToast();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            follow();
        }
    }

    private void follow() throws InterruptedException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() == null) {
            System.out.println("started outside the app: " + next);
        } else if (next != null) {
            stack.peek().pause().stop();
            open(next);
            return;
        }
        ActivityController<? extends Activity> top = stack.peek();
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c.get().isFinishing()) {
                if (c == top) {
                    c.pause().stop();
                }
                c.destroy();
                it.remove();
            }
        }
        if (!stack.isEmpty() && stack.peek() != top) {
            stack.peek().restart().resume();
        }
    }

    private void open(Intent intent) throws InterruptedException {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            registerVideos(intent.getStringArrayListExtra("paths"));
            stack.push(Robolectric.buildActivity(type, intent).setup());
            preparePlayers(stack.peek().get().getWindow().getDecorView());
            System.out.println("opened " + type.getSimpleName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        follow();
    }

    /** The phone's media framework: a video's duration, read from the MP4 as the phone would. */
    private static void registerVideos(List<String> paths) {
        if (paths == null) return;
        for (String path : paths) {
            try (SeekableByteChannel in = NIOUtils.readableChannel(new File(path))) {
                double seconds = MP4Demuxer.createMP4Demuxer(in).getVideoTrack().getMeta().getTotalDuration();
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                        String.valueOf(Math.round(seconds * 1000)));
            } catch (IOException e) {
                System.out.println("not a video: " + path);
            }
        }
    }

    /** The phone's media player: each video view's file is ready to play. */
    private static void preparePlayers(View view) {
        if (view instanceof VideoView && shadowOf((VideoView) view).getOnPreparedListener() != null) {
            shadowOf((VideoView) view).getOnPreparedListener().onPrepared(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) preparePlayers(group.getChildAt(i));
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
