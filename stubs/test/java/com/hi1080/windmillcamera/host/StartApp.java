/*
 * The start: not app code, but a launcher for the app inside Robolectric, its host. It starts App
 * and the launcher activity as a phone's launcher would (storage mounted and the storage
 * permissions granted by PhoneHost), follows each activity the app starts (giving a video player
 * its files' durations and readiness, the phone's media part), plays the user's steps, the drone's
 * status frames and link, the phone's Wi-Fi signal and tilt and the SMS that its user reads, then
 * writes a PNG screenshot of the screen shown and prints the texts on it and on its dialogs, and
 * the toasts.
 *
 *   mvn -q test -Dtest=StartApp [-Dsteps="tap:ll_login_next;wait:500;type:et_login_phone=13800000000;key:BACK"]
 *       [-Dshot=target/screen.png] [-Dqualifiers=w731dp-h411dp-land-xhdpi]
 */
package com.hi1080.windmillcamera.host;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.easyview.fpv.CameraDevice;
import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.util.ConverterUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Toast lastToast;
    private Bitmap screen;
    /** The finger on the screen: the view it pressed, that view's window, when it went down, where it is. */
    private View finger;
    private Window.Callback fingerWindow;
    private long fingerDown;
    private float fingerX, fingerY;

    @Test
    public void start() throws Exception {
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w731dp-h411dp-land-xhdpi"));
        PhoneHost.prepare();
        PhoneHost.accelerometer();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty() || stack.isEmpty()) continue;
            System.out.println("step " + step);
            String[] kv = step.split(":", 2);
            Activity top = stack.peek().get();
            String[] args = kv.length > 1 ? kv[1].split(",") : new String[0];
            if (kv[0].equals("tap")) {
                press(top, kv[1]);
                pass(100);
                release();
            } else if (kv[0].equals("press")) {
                press(top, kv[1]);
            } else if (kv[0].equals("move")) {
                move(Float.parseFloat(args[0]), Float.parseFloat(args[1]));
            } else if (kv[0].equals("release")) {
                release();
            } else if (kv[0].equals("type")) {
                String[] idText = kv[1].split("=", 2);
                ((EditText) find(top, idText[0])).setText(idText[1]);
            } else if (kv[0].equals("sms")) {
                // The user reads the last SMS, which the sign-in stand-in delivers to the log, and types its code.
                List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SmsCodeService");
                if (sms.isEmpty()) {
                    System.out.println("sms: none has come");
                } else {
                    String text = sms.get(sms.size() - 1).msg;
                    System.out.println("sms: " + text);
                    ((EditText) find(top, kv[1])).setText(text.substring(text.lastIndexOf(' ') + 1));
                }
            } else if (kv[0].equals("wait")) {
                pass(Long.parseLong(kv[1]));
            } else if (kv[0].equals("key")) {
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + kv[1]);
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            } else if (kv[0].equals("status")) {
                // The flight controller's frame: 0x66, 7, the seven bytes, their XOR, 0x99.
                byte[] frame = new byte[11];
                frame[0] = 0x66;
                frame[1] = 7;
                frame[10] = (byte) 0x99;
                for (int i = 0; i < 7; i++) {
                    frame[2 + i] = (byte) Integer.parseInt(args[i].trim(), 16);
                    frame[9] ^= frame[2 + i];
                }
                CameraDevice.sendSerial(frame);
            } else if (kv[0].equals("link")) {
                CameraDevice.setLinked(kv[1].equals("1"));
            } else if (kv[0].equals("wifi")) {
                PhoneHost.wifi(Integer.parseInt(kv[1]));
            } else if (kv[0].equals("tilt")) {
                PhoneHost.tilt(Float.parseFloat(args[0]), Float.parseFloat(args[1]), Float.parseFloat(args[2]));
            } else if (kv[0].equals("frame")) {
                byte[] last = CameraDevice.lastSerial();
                System.out.println("frame: " + (last == null ? "none" : ConverterUtil.bytes2Hex(last))
                        + " (" + CameraDevice.serialCount() + " received)");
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
        for (Dialog dialog : dialogs()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Draws the screen, as the phone does every frame (animations, Glide's fade-in and the drawer
     * move on it), with the dialogs shown centred on it.
     */
    private Bitmap draw(View root) {
        if (screen == null || screen.getWidth() != root.getWidth() || screen.getHeight() != root.getHeight()) {
            screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        screen.eraseColor(0);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        for (Dialog dialog : dialogs()) {
            View window = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        return screen;
    }

    /** A finger down on the view, at fractions of its size from its centre ("id@0.3,-0.2"; the centre if omitted). */
    private void press(Activity activity, String target) {
        String[] idAt = target.split("@");
        finger = find(activity, idAt[0]);
        fingerWindow = activity;
        for (Dialog dialog : dialogs()) {
            if (dialog.getWindow().getDecorView() == finger.getRootView()) fingerWindow = dialog;
        }
        String[] at = (idAt.length > 1 ? idAt[1] : "0,0").split(",");
        aim(Float.parseFloat(at[0]), Float.parseFloat(at[1]));
        fingerDown = SystemClock.uptimeMillis();
        fingerWindow.dispatchTouchEvent(MotionEvent.obtain(fingerDown, fingerDown, MotionEvent.ACTION_DOWN, fingerX, fingerY, 0));
    }

    /** The finger slides, in five moves over 100 ms, to another point of the view it pressed. */
    private void move(float fx, float fy) throws InterruptedException {
        float fromX = fingerX, fromY = fingerY;
        aim(fx, fy);
        float toX = fingerX, toY = fingerY;
        for (int i = 1; i <= 5; i++) {
            pass(20);
            fingerX = fromX + (toX - fromX) * i / 5;
            fingerY = fromY + (toY - fromY) * i / 5;
            fingerWindow.dispatchTouchEvent(MotionEvent.obtain(fingerDown, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, fingerX, fingerY, 0));
        }
    }

    /** The finger's point at fractions of its view's size from the view's centre, in the view's window. */
    private void aim(float fx, float fy) {
        int[] origin = new int[2];
        finger.getLocationInWindow(origin);
        fingerX = origin[0] + finger.getWidth() * (0.5f + fx);
        fingerY = origin[1] + finger.getHeight() * (0.5f + fy);
    }

    private void release() {
        fingerWindow.dispatchTouchEvent(MotionEvent.obtain(fingerDown, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, fingerX, fingerY, 0));
    }

    /** The view with that id in the newest dialog shown that has it, else in the activity. */
    private View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", R.class.getPackage().getName());
        List<Dialog> shown = dialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View view = shown.get(i).findViewById(id);
            if (view != null) return view;
        }
        return activity.findViewById(id);
    }

    private static List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) shown.add(dialog);
        }
        return shown;
    }

    /**
     * Lets time pass as on a phone, in 10 ms slices: in real time for the app's own threads (the
     * camera's stream, the decoder), and on the main looper, which runs the tasks that are due (at
     * most 1000, as a message that posts itself again would run forever) before its clock moves
     * on. Starts the activities the app asks for and closes the finished.
     */
    private void pass(long ms) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms && !stack.isEmpty(); t += 10) {
            Thread.sleep(10);
            for (int n = 0; n < 1000 && !looper.isIdle(); n++) looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            if (t % 50 != 0) continue;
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
            int ms = duration(path);
            if (ms > 0) {
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
            }
        }
    }

    /** The MP4's length in ms, 0 if the file is no video. */
    private static int duration(String path) {
        try (SeekableByteChannel in = NIOUtils.readableChannel(new File(path))) {
            return (int) Math.round(MP4Demuxer.createMP4Demuxer(in).getVideoTrack().getMeta().getTotalDuration() * 1000);
        } catch (IOException e) {
            System.out.println("not a video: " + path);
            return 0;
        }
    }

    /** The phone's media player: each video view's file is ready to play, with its length. */
    private static void preparePlayers(View view) {
        if (view instanceof VideoView && shadowOf((VideoView) view).getOnPreparedListener() != null) {
            ShadowVideoView player = shadowOf((VideoView) view);
            player.setDuration(duration(player.getVideoPath()));
            player.getOnPreparedListener().onPrepared(null);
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
