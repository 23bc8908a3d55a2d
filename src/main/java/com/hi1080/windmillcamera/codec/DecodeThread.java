/*
 * Runs a decode loop on its own thread. inputData can forward each H.264 unit to Main's recorder,
 * then queues it. run feeds queued units into free MediaCodec input buffers with synthetic
 * timestamps and drains every ready output buffer after each step. The codec, handler, message
 * code and DecodeOut must be set before start. close clears the running flag, interrupts and
 * joins, so the codec is no longer touched once it returns. Any other exception ends the loop and
 * sets the flag read by isError.
 */
package com.hi1080.windmillcamera.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.hi1080.windmillcamera.codec.jni.Main;
import com.hi1080.windmillcamera.constants.Constants;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * H.264 硬解码线程：inputData 收到的访问单元依次送入已启动的 MediaCodec，并取出解码结果。
 * SDK 19 以上每帧以 I420 交给 DecodeOut.onFrame；SDK 19 及以下直接渲染到 configure 时给的 Surface。
 * 解出第一帧时向 handler 发送 setMSG 设置的消息。
 */
public class DecodeThread extends Thread {

    private static final String TAG = "DecodeThread";
    /**
     * Used, in microseconds, both as the queue poll timeout and as the input-buffer dequeue
     * timeout: 10 ms each.
     */
    private static final long TIMEOUT_US = 10000;

    private MediaCodec mCodec;
    private Handler handler;
    private int msg;
    private DecodeOut decodeOut;

    /**
     * Unbounded queue between the producer's thread and run. offer never blocks the producer or
     * drops a unit.
     */
    private final LinkedBlockingQueue<byte[]> units = new LinkedBlockingQueue<>();
    private volatile boolean running = true;
    private volatile boolean inRecord = false;
    private volatile boolean error = false;
    /**
     * Read and written only on the decoder thread. Nothing resets it, so the first-frame message
     * is sent once per thread.
     */
    private boolean firstFrame = true;

    /**
     * Defaults until the codec reports INFO_OUTPUT_FORMAT_CHANGED. toI420 sizes its copy from
     * these values.
     */
    private int width = Constants.WIDTH, height = Constants.HEIGHT;
    private int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;

    public void setMCodec(MediaCodec codec) {
        mCodec = codec;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** 第一帧解出时发给 handler 的消息 */
    public void setMSG(int msg) {
        this.msg = msg;
    }

    public void setDecodeOut(DecodeOut decodeOut) {
        this.decodeOut = decodeOut;
    }

    /** 录像中每个访问单元同时交给 Main 的录像 */
    public void setInRecord(boolean inRecord) {
        this.inRecord = inRecord;
    }

    public boolean isError() {
        return error;
    }

    /** 收到的一个 H.264 访问单元（Annex B） */
    public void inputData(byte[] unit) {
        if (inRecord) {
            // Recording happens on the caller's thread in arrival order, before and independent of
            // the decode queue.
            Main.recordData(unit, unit.length);
        }
        units.offer(unit);
    }

    /** 结束解码循环，等线程退出后解码器才可释放 */
    public void close() {
        // Clearing running stops both loops in run. interrupt wakes a blocked units.poll, which
        // throws InterruptedException and ends run at once.
        running = false;
        interrupt();
        try {
            join();
        } catch (InterruptedException e) {
            // Restores the caller's interrupt status, which join cleared by throwing.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long pts = 0;
        try {
            ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mCodec.getOutputBuffers();
            while (running) {
                byte[] unit = units.poll(TIMEOUT_US, TimeUnit.MICROSECONDS);
                if (unit != null) {
                    int index;
                    // While no input buffer is free, output keeps being drained so the codec can
                    // release input slots. If close clears running meanwhile, index stays negative
                    // and the unit is dropped.
                    while ((index = mCodec.dequeueInputBuffer(TIMEOUT_US)) < 0 && running) {
                        outputBuffers = drain(info, outputBuffers);
                    }
                    if (index >= 0) {
                        ByteBuffer in = inputBuffers[index];
                        in.clear();
                        in.put(unit);
                        mCodec.queueInputBuffer(index, 0, unit.length, pts, 0);
                        // One fixed step per unit, as if the stream were 30 fps: 1000000 / 30
                        // truncates to 33333 us.
                        pts += 1000000 / 30;
                    }
                }
                // Drains even when the poll timed out, so frames still come out when no new input
                // arrives.
                outputBuffers = drain(info, outputBuffers);
            }
        } catch (InterruptedException e) {
            // close()
        } catch (Exception e) {
            Log.e(TAG, "decode error: " + e);
            // Any codec failure ends the thread for good. The owner learns of it only by polling
            // isError.
            error = true;
        }
    }

    /** 取出所有已解码的输出 */
    private ByteBuffer[] drain(MediaCodec.BufferInfo info, ByteBuffer[] outputBuffers) {
        int index;
        // A timeout of 0 makes each dequeue non-blocking. The loop stops at the first
        // INFO_TRY_AGAIN_LATER, so one call takes everything currently ready.
        while ((index = mCodec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = mCodec.getOutputFormat();
                width = format.getInteger(MediaFormat.KEY_WIDTH);
                height = format.getInteger(MediaFormat.KEY_HEIGHT);
                if (format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
                    colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                }
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The new array is returned so that run uses it for later drains.
                outputBuffers = mCodec.getOutputBuffers();
            } else if (index >= 0) {
                // A zero-size output buffer is released, but it is never shown, passed on or
                // counted as the first frame.
                boolean frame = info.size > 0;
                // Above SDK 19 the bytes are copied out and the buffer is released without
                // rendering. At 19 and below a buffer with data is rendered straight to the
                // configured surface.
                if (Build.VERSION.SDK_INT > 19) {
                    if (frame && decodeOut != null) {
                        ByteBuffer out = outputBuffers[index];
                        // Only the start is moved to info.offset. toI420 then reads exactly
                        // width*height*3/2 bytes from there.
                        out.position(info.offset);
                        decodeOut.onFrame(toI420(out), width, height);
                    }
                    mCodec.releaseOutputBuffer(index, false);
                } else {
                    mCodec.releaseOutputBuffer(index, frame);
                }
                // Fires once, on the first buffer that holds data, whichever output path was
                // taken.
                if (frame && firstFrame) {
                    firstFrame = false;
                    if (handler != null) {
                        handler.sendEmptyMessage(msg);
                    }
                }
            }
        }
        return outputBuffers;
    }

    /** 输出缓冲转 I420；半平面（NV12）的 UV 交错拆成 U、V 两个平面 */
    private byte[] toI420(ByteBuffer out) {
        // For 1280x720, ySize is 921600, the array is 1382400 bytes, and q below is 230400 samples
        // per chroma plane.
        int ySize = width * height;
        byte[] yuv = new byte[ySize * 3 / 2];
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            out.get(yuv, 0, ySize);
            int q = ySize / 4;
            // Semi-planar chroma alternates U and V per sample, so each pass puts one byte into
            // the U plane and the next into the V plane.
            for (int i = 0; i < q; i++) {
                yuv[ySize + i] = out.get();
                yuv[ySize + q + i] = out.get();
            }
        } else {
            // Any other colour format is copied unchanged, as planar I420.
            out.get(yuv);
        }
        return yuv;
    }
}
