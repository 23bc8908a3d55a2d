/*
 * Writes stream data to files with JCodec and Android Bitmap. takePicture converts an I420 frame
 * to ARGB and saves a JPEG, and takePictureForH264 first decodes a keyframe to I420. Recording
 * state lives in static fields under the class lock. recordStart opens the file and muxer.
 * recordData adds the track only once a unit carries both an SPS and an IDR slice. It also holds
 * each unit back until the next one arrives, so that unit's duration is known. recordStop flushes
 * the held unit, finishes the MP4 and resets everything through close.
 */
package com.hi1080.windmillcamera.codec.jni;

import android.graphics.Bitmap;
import android.util.Log;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * 拍照和录像（纯 Java，用 JCodec）：I420 帧或 H.264 关键帧存成 JPEG；录像时把收到的 H.264 访问单元
 * 写成 MP4。
 */
public class Main {

    private static final String TAG = "Main";
    /**
     * Timestamps and durations are in milliseconds, counted from recordStart.
     */
    private static final int TIMESCALE = 1000;

    private static SeekableByteChannel recordChannel;
    private static MP4Muxer muxer;
    private static MuxerTrack track;
    /** 上一个访问单元，等下一个到来才知道它的时长 */
    private static ByteBuffer lastUnit;
    private static long lastTime;
    private static long recordStartTime;
    private static int frameNo;
    private static String recordPath;

    /**
     * 把一帧 I420 存成 JPEG
     * @return 是否成功
     */
    public static boolean takePicture(String path, byte[] yuv, int width, int height) {
        // Rejects buffers too short for a full frame. For example, 640x480 needs at least 460800
        // bytes.
        if (path == null || yuv == null || width <= 0 || height <= 0 || yuv.length < width * height * 3 / 2) {
            return false;
        }
        int[] argb = new int[width * height];
        // For 640x480: uStart is 307200, vStart is 384000, and each chroma row is cw = 320
        // samples.
        int uStart = width * height, vStart = uStart + uStart / 4, cw = width / 2;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // Each chroma sample covers a 2x2 pixel block. Pixel (5, 3) at width 640 reads
                // chroma index 1*320 + 2 = 322.
                int c = (j / 2) * cw + i / 2;
                int y = (yuv[j * width + i] & 0xff) - 16;
                int u = (yuv[uStart + c] & 0xff) - 128;
                int v = (yuv[vStart + c] & 0xff) - 128;
                // Fixed-point BT.601 studio-range conversion with coefficients scaled by 256,
                // where +128 rounds before the shift. For example, y=235 and u=v=128 give
                // (298*219+128)>>8 = 255 in every channel, which is white.
                int r = clamp((298 * y + 409 * v + 128) >> 8);
                int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * y + 516 * u + 128) >> 8);
                // Alpha is forced to opaque, and the channels are packed as 0xAARRGGBB.
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "takePicture: " + e);
            // A failed write removes the partial file, so a false result leaves nothing behind.
            new File(path).delete();
            return false;
        } finally {
            // Runs on both success and failure, freeing the pixel memory right away.
            bitmap.recycle();
        }
    }

    private static int clamp(int x) {
        return x < 0 ? 0 : (x > 255 ? 255 : x);
    }

    /**
     * 解码一个 H.264 关键帧（SPS、PPS 和 IDR 片），存成 JPEG
     * @return 是否成功
     */
    public static boolean takePictureForH264(String path, byte[] data, int len) {
        try {
            // The decoder gets 1920*1088 bytes of working space for each of the three planes. A
            // null picture or any exception becomes false.
            Picture pic = new H264Decoder().decodeFrame(ByteBuffer.wrap(data, 0, len), new byte[3][1920 * 1088]);
            if (pic == null) {
                return false;
            }
            int w = pic.getCroppedWidth(), h = pic.getCroppedHeight();
            // Uses the cropped size, which matches the buffer toI420 builds.
            return takePicture(path, toI420(pic), w, h);
        } catch (Exception e) {
            Log.e(TAG, "takePictureForH264: " + e);
            return false;
        }
    }

    /** JCodec 图像（每个字节存 像素值-128）转 I420，去掉裁剪边 */
    public static byte[] toI420(Picture pic) {
        int w = pic.getCroppedWidth(), h = pic.getCroppedHeight();
        byte[] yuv = new byte[w * h * 3 / 2];
        int pos = 0;
        for (int p = 0; p < 3; p++) {
            // Chroma planes are half width and half height. stride is the plane's full row width,
            // so each row's padding beyond the cropped width is skipped.
            int pw = p == 0 ? w : w / 2, ph = p == 0 ? h : h / 2, stride = pic.getPlaneWidth(p);
            byte[] plane = pic.getPlaneData(p);
            for (int j = 0; j < ph; j++) {
                for (int i = 0; i < pw; i++) {
                    // JCodec stores each sample as value minus 128, so adding 128 restores 0..255.
                    // For example, a stored -128 becomes 0.
                    yuv[pos++] = (byte) (plane[j * stride + i] + 128);
                }
            }
        }
        return yuv;
    }

    /**
     * 开始录像：此后 recordData 收到的访问单元从第一个关键帧起写入 path 的 MP4，
     * 画面尺寸取自流里的 SPS
     */
    public static synchronized void recordStart(String path, int width, int height) {
        // Any recording in progress is finished first, so a second start never leaves two muxers
        // open.
        recordStop();
        if (path == null) {
            return;
        }
        try {
            recordChannel = NIOUtils.writableChannel(new File(path));
            muxer = MP4Muxer.createMP4MuxerToChannel(recordChannel);
            recordPath = path;
            recordStartTime = System.currentTimeMillis();
            frameNo = 0;
            Log.d(TAG, "recordStart " + path + " " + width + "x" + height);
        } catch (Exception e) {
            Log.e(TAG, "recordStart: " + e);
            // After a failure muxer is null, so recordData ignores every unit until the next
            // successful start.
            close();
        }
    }

    /** 录像中收到的一个 H.264 访问单元（Annex B） */
    public static synchronized void recordData(byte[] data, int len) {
        // Nothing is recorded unless recordStart succeeded.
        if (muxer == null) {
            return;
        }
        try {
            if (track == null) {
                // 从第一个以 SPS、PPS 开头的关键帧开始，画面尺寸取自它的 SPS
                ByteBuffer sps = null;
                boolean idr = false;
                for (ByteBuffer nal : H264Utils.splitFrame(ByteBuffer.wrap(data, 0, len))) {
                    // The low five bits of a NAL header byte give its type: 7 is an SPS and 5 is
                    // an IDR slice.
                    int type = nal.get(nal.position()) & 0x1f;
                    if (type == 7) {
                        sps = nal.duplicate();
                        sps.get();  // readSPS takes what follows the NAL header byte
                    } else if (type == 5) {
                        idr = true;
                    }
                }
                // Units before the first keyframe are discarded, so the file always begins with
                // SPS, PPS and an IDR slice.
                if (sps == null || !idr) {
                    return;
                }
                track = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(
                        H264Utils.getPicSize(H264Utils.readSPS(sps)), ColorSpace.YUV420));
            }
            long now = System.currentTimeMillis() - recordStartTime;
            writeLast(now);
            // Copies the bytes, so later changes to the caller's array do not alter the held unit.
            // Only the first len bytes are kept.
            lastUnit = ByteBuffer.wrap(data.clone(), 0, len);
            lastTime = now;
        } catch (Exception e) {
            // A unit that fails is logged and skipped, and recording goes on with the next one.
            Log.e(TAG, "recordData: " + e);
        }
    }

    private static void writeLast(long now) throws java.io.IOException {
        if (lastUnit != null) {
            // The duration is the gap to the next unit, at least 1 ms. Units at 100 and 133 ms
            // give the first a duration of 33.
            long duration = Math.max(1, now - lastTime);
            // frameNo counts written packets and is the value recordStop logs.
            track.addFrame(Packet.createPacket(lastUnit, lastTime, TIMESCALE, duration, frameNo++,
                    Packet.FrameType.UNKNOWN, null));
            lastUnit = null;
        }
    }

    /** 结束录像，写完 MP4；没有录到画面时删掉文件 */
    public static synchronized void recordStop() {
        if (muxer == null) {
            return;
        }
        boolean empty = track == null;
        try {
            if (!empty) {
                // The final held unit has no successor, so it gets a nominal 1000 / 30 = 33 ms.
                writeLast(lastTime + TIMESCALE / 30);
                muxer.finish();
            }
            Log.d(TAG, "recordStop frames " + frameNo);
        } catch (Exception e) {
            Log.e(TAG, "recordStop: " + e);
        }
        // Runs even if finish threw, so the channel is always closed and the state reset.
        close();
        if (empty) {
            // 没收到关键帧，不留空文件
            new File(recordPath).delete();
        }
    }

    private static void close() {
        NIOUtils.closeQuietly(recordChannel);
        recordChannel = null;
        muxer = null;
        track = null;
        lastUnit = null;
    }
}
