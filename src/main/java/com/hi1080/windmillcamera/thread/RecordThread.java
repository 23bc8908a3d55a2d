/*
 * Shows elapsed recording time in a TextView. A worker on FPV.threadPool waits about one second at
 * a time on a class-wide monitor, counts the seconds and posts each count to a Handler that
 * formats it into the view. stop sets a flag and wakes the waiting worker early, after which it
 * posts one more count and ends. start launches a new worker that replaces any earlier one.
 */
package com.hi1080.windmillcamera.thread;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.hi1080.windmillcamera.control.FPV;
import com.hi1080.windmillcamera.util.MediaUtil;

/**
 * 录制计时线程
 */

public class RecordThread {

    private boolean stop = false;
    /** The latest timer; an older one sees it has been replaced and ends. */
    private volatile TimeThread worker;
    private TextView tv_record_time;

    public RecordThread(TextView tv_record_time) {
        this.tv_record_time = tv_record_time;
    }

    /**
     * 停止
     */
    public void stop() {
        stop = true;
        // All timers, from every RecordThread instance, wait on this one monitor, so this wakes
        // them all.
        synchronized (TimeThread.class) {
            TimeThread.class.notifyAll();
        }
    }

    /**
     * 开始
     */
    public void start() {
        TimeThread timeThread = new TimeThread(tv_record_time);
        worker = timeThread;
        FPV.threadPool.submit(timeThread);
        stop = false;
    }

    private class TimeThread extends Thread {

        private TextView tv_record_time;

        public TimeThread(TextView tv_record_time) {
            this.tv_record_time = tv_record_time;

        }

        @Override
        public void run() {
            // The count is local to each worker, so every start begins again from zero.
            int recodeTime = 0;
            do {
                try {
                    synchronized (TimeThread.class) {
                        TimeThread.class.wait(1000);
                    }
                    recodeTime += 1;
                    // The seconds count travels as the message's what code; the handler below
                    // reads every what as a time value.
                    handler.sendEmptyMessage(recodeTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (!stop && worker == this);
        }
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            tv_record_time.setText(MediaUtil.getTimeString(msg.what));
            return false;
        }
    });
}
