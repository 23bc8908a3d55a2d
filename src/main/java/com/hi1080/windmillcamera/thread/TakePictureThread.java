/*
 * Takes a single picture or a burst on FPV.threadPool, then drives a flash-like shade overlay and
 * the result callbacks on the Handler's thread. Each shot picks a save path and calls the native
 * encoder, which uses the current YUV frame on API levels above 19 and the stored H.264 frame
 * IFrame otherwise. The handler takes the posted result, lowers picCount and submits the next shot
 * until the count runs out or stop is set. A successful shot also schedules the shade: after
 * delayTime ms it turns fully opaque, then fades out over shadeTime ms. Call setPicCount before
 * start, since it sets the burst length and clears stop.
 */
package com.hi1080.windmillcamera.thread;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.hi1080.windmillcamera.activity.MainActivity;
import com.hi1080.windmillcamera.codec.jni.Main;
import com.hi1080.windmillcamera.control.FPV;
import com.hi1080.windmillcamera.util.MediaUtil;
import com.hi1080.windmillcamera.util.ToastUtil;

/**
 * 拍照处理线程
 */

public class TakePictureThread {

    private final String TAG = "TakePictureThread";

    private final int MSG_SHADE_START = 1;
    private final int MSG_SHADE_END = 2;
    private final int MSG_TAKEPIC_RESULT = 3;
    private final int MSG_START_TAKE = 4;
    private final int MSG_CANNOT_WRITE = 5;

    /**
     * Delay in ms between a successful shot and the shade appearing.
     */
    private final int delayTime = 300;

    /**
     * Time in ms the shade stays opaque, and also the length of its fade.
     */
    private final int shadeTime = 100;

    private ValueAnimator animator;

    private Context context;
    private View takePicShade;
    private String takePicPath;
    /**
     * Used only on API 19 and below; if it is null when a shot runs there, that shot fails.
     */
    public static byte[] IFrame;
    private long takePicStartTime;
    private long takePicEndTime;

    /**
     * Shots still to take; lowered once per successful shot on the handler's thread, and at least
     * one shot runs even when it starts at zero.
     */
    private int picCount = 0;
    private boolean stop = false;

    private EndHandler endHandler;

    public TakePictureThread(Context context, View shade) {
        this.context = context;
        takePicShade = shade;
    }

    /**
     * 设置拍摄数量
     */
    public void setPicCount(int count) {
        picCount = count;
        // Clearing stop lets a new burst run after an earlier stop().
        stop = false;
    }

    /**
     * 停止
     */
    public void stop() {
        stop = true;
    }

    /**
     * Stores the callbacks for the whole burst; the private start below reuses them for the
     * follow-up shots.
     */
    public void start(EndHandler endHandler) {
        this.endHandler = endHandler;
        TakePicture takePicture = new TakePicture();
        FPV.threadPool.submit(takePicture);
    }

    private void start() {
        TakePicture takePicture = new TakePicture();
        FPV.threadPool.submit(takePicture);
    }

    private class TakePicture extends Thread {
        @Override
        public void run() {
            takePicStartTime = System.currentTimeMillis();
            Log.e(TAG, "TakePicture takePicStartTime:" + takePicStartTime);
            takePicPath = MediaUtil.getCurrentPath(true, context);
            // With a null path nothing can be written: the permission toast is shown and the shot
            // ends as failed.
            if (takePicPath != null) {
                FPV._fpv.snapShot(1, false, null);
                Message msg = handler.obtainMessage();
                msg.what = MSG_TAKEPIC_RESULT;
                // arg1 encodes the outcome: 0 for success, 1 for failure.
                if (Build.VERSION.SDK_INT > 19) {
                    msg.arg1 = (Main.takePicture(takePicPath, MainActivity.yuv_data, MainActivity.yuv_width, MainActivity.yuv_height)) ? 0 : 1;
                } else {
                    if (IFrame != null) {
                        Log.e(TAG, "MSG_TAKE_PICTURE IFrame Length:" + IFrame.length);
                        msg.arg1 = (Main.takePictureForH264(takePicPath, IFrame, IFrame.length)) ? 0 : 1;
                    } else {
                        msg.arg1 = 1;
                        Log.e(TAG, "MSG_TAKE_PICTURE IFrame == null");
                    }
                }
                // The shade is scheduled at once, before the result message is posted, so it can
                // appear while the burst gap below is still running.
                if (msg.arg1 == 0) {
                    //拍照成功
                    handler.sendEmptyMessage(MSG_START_TAKE);
                }
                takePicEndTime = System.currentTimeMillis();
                Log.e(TAG, "TakePicture takePicEndTime:" + takePicEndTime);
                //连拍时两次拍照间隔至少500毫秒
                try {
                    // Example: a burst shot taking 320 ms sleeps 180 ms more, so shots start at
                    // least 500 ms apart; a negative difference skips the wait.
                    if (picCount > 0) {
                        long diffTime = takePicEndTime - takePicStartTime;
                        Log.e(TAG, "TakePicture TIME=" + diffTime);
                        if (diffTime >= 0 && diffTime < 500) {
                            sleep(500 - diffTime);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Posting the result only after the gap keeps the next shot from being submitted
                // early.
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(MSG_CANNOT_WRITE);
                // The toast message is queued first, so the permission toast shows before
                // tekePicResult(false).
                handler.sendMessage(handler.obtainMessage(MSG_TAKEPIC_RESULT, 1, 0));
            }
        }
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHADE_START:
                    if (endHandler != null) {
                        // startTake fires as the shade shows, about delayTime ms after the shot
                        // succeeded.
                        endHandler.startTake();
                    }
                    takePicShade.setAlpha(1);
                    handler.sendEmptyMessageDelayed(MSG_SHADE_END, shadeTime);
                    break;
                case MSG_SHADE_END:
                    animator = new ValueAnimator();
                    // Alpha runs from 1 down to 0 over shadeTime ms, with each animated value
                    // applied to the shade.
                    animator.setFloatValues(1, 0);
                    animator.setDuration(shadeTime);
                    animator.start();
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            takePicShade.setAlpha((Float) valueAnimator.getAnimatedValue());
                        }
                    });
                    break;
                case MSG_TAKEPIC_RESULT:
                    // A failure ends the burst at once with tekePicResult(false) and leaves
                    // picCount unchanged.
                    if (msg.arg1 == 0) {
                        picCount--;
                        if (endHandler != null) {
                            endHandler.newPicturePath(takePicPath);
                        }
                        Log.e(TAG, "picCount:" + picCount + "; stop:" + stop);
                        // Example: picCount 3 gives three shots, with the count dropping to 2, 1
                        // and 0; at 0 tekePicResult(true) is reported. A stop set during a burst
                        // also reports true, after the current shot.
                        if (picCount > 0 && !stop) {//继续拍
                            start();
                        } else {//拍完
                            if (endHandler != null) {
                                endHandler.tekePicResult(true);
                            }
                        }
                    } else {
                        if (endHandler != null) {
                            endHandler.tekePicResult(false);
                        }
                    }
                    break;
                case MSG_START_TAKE:
                    handler.sendEmptyMessageDelayed(MSG_SHADE_START, delayTime);
                    break;
                case MSG_CANNOT_WRITE:
                    ToastUtil.showToast("请给予存储的权限");
                    break;
            }
            return false;
        }
    });

    public interface EndHandler {
        void tekePicResult(boolean result);

        void startTake();

        void newPicturePath(String path);
    }
}
