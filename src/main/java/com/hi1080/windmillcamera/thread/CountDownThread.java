/*
 * Runs a countdown on FPV's shared thread pool, reporting ticks through a Handler bound to the
 * looper of the thread that built this object. A worker sleeps through rounds of ten 100 ms ticks
 * and posts process(count, tick) for each tick. After each round it decrements count, and once a
 * round finishes with count already at zero it posts timeOver instead. pause and resume freeze and
 * release the ticking from another thread, stop ends the worker at its next check, and a later
 * start replaces the worker.
 */
package com.hi1080.windmillcamera.thread;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.hi1080.windmillcamera.control.FPV;

/**
 * 倒计时线程
 */

public class CountDownThread {

    private final int MSG_PROCESS = 1;
    private final int MSG_TIMEOVER = 2;

    private EndHandler endHandler;
    /**
     * Remaining whole units; the worker lowers it by one after each round of ten ticks.
     */
    private int count = 0;
    private TextView textView;
    private boolean stop = false;
    private boolean pause = false;
    /** The latest worker; an older one sees it has been replaced and returns. */
    private volatile SecondThread worker;


    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROCESS:
                    if (endHandler != null) {
                        endHandler.process(msg.arg1, msg.arg2);
                    }
                    break;
                case MSG_TIMEOVER:
                    if (endHandler != null) {
                        endHandler.timeOver();
                    }
                    break;
            }
            return false;
        }
    });

    public CountDownThread(int count) {
        this.count = count;
    }

    public void stop() {
        stop = true;
    }

    public void pause() {
        pause = true;
    }

    public void resume() {
        pause = false;
    }

    public boolean isPause() {
        return pause;
    }

    /**
     * Each call submits a new worker to FPV.threadPool and clears stop; a worker started before
     * returns at its next stop check.
     */
    public void start(EndHandler endHandler) {
        SecondThread secondThread = new SecondThread();
        this.endHandler = endHandler;
        // Setting worker before submitting makes the new worker current, so any earlier worker
        // fails its worker != this check and returns.
        worker = secondThread;
        FPV.threadPool.submit(secondThread);
        stop = false;
    }


    private class SecondThread extends Thread {

        @Override
        public void run() {
            while (true) {
                // One pass of this loop is one round of about one second; when paused, control
                // falls to the 30 ms polling below.
                while (!pause) {
                    for (int i = 0; i < 10; i++) {
                        // A pause arriving mid-round holds the current tick here; stop or
                        // replacement only breaks this wait, and the check after the next sleep
                        // then returns.
                        while (pause) {
                            try {
                                sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (stop || worker != this) {
                                break;
                            }
                        }
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (stop || worker != this) {
                            return;
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_PROCESS;
                        msg.arg1 = count;
                        // arg2 is the tick number 1 to 10 within the round, while arg1 carries the
                        // count for the whole round.
                        msg.arg2 = i + 1;
                        handler.sendMessage(msg);
                    }

                    if (!stop && worker == this) {
                        // Example with count 2: rounds report counts 2, 1 and 0, and after the
                        // third round timeOver is posted, roughly three seconds plus any paused
                        // time.
                        if (count != 0) {
                            count--;
                        } else {
                            handler.sendEmptyMessage(MSG_TIMEOVER);
                            return;
                        }
                    } else {
                        return;
                    }
                }
                // Reached only while paused; polls every 30 ms until resumed, stopped or replaced.
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (stop || worker != this) {
                    return;
                }
            }
        }
    }

    public interface EndHandler {
        void process(int count, int tick);

        void timeOver();
    }
}
