/*
 * Checks the codec Main helpers on a 64×48 frame, red on the left half and green on the right. The
 * helpers either write an I420 frame or a single H.264 key frame out as a JPEG, or record H.264
 * access units into an MP4. redGreen builds the raw frame and encode turns it into access units
 * with JCodec. Each test decodes the output again, with BitmapFactory or JCodec, and compares
 * colours or luma within a tolerance. Every file goes into the test's own TemporaryFolder.
 */
package com.hi1080.windmillcamera.codec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.hi1080.windmillcamera.codec.jni.Main;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Main's JPEGs and MP4 recording, on a small picture so that JCodec stays quick. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Both are even, so each 4:2:0 chroma plane is exactly 32×24.
     */
    private static final int W = 64, H = 48;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** I420: luma 81, U 90, V 240 (pure red), the right half luma 145, U 54, V 34 (green). */
    private static byte[] redGreen() {
        // I420 stores W*H luma bytes followed by a quarter of that for U and again for V:
        // 64*48*3/2 = 4608 bytes.
        byte[] yuv = new byte[W * H * 3 / 2];
        for (int j = 0; j < H; j++) {
            for (int i = 0; i < W; i++) {
                yuv[j * W + i] = (byte) (i < W / 2 ? 81 : 145);
                // There is one chroma sample per 2×2 block, taken at even rows and columns. U
                // starts at offset W*H = 3072 and V at W*H*5/4 = 3840.
                if (j % 2 == 0 && i % 2 == 0) {
                    int c = (j / 2) * (W / 2) + i / 2;
                    yuv[W * H + c] = (byte) (i < W / 2 ? 90 : 54);
                    yuv[W * H * 5 / 4 + c] = (byte) (i < W / 2 ? 240 : 34);
                }
            }
        }
        return yuv;
    }

    /** Access units of the picture as a camera sends them: a key frame (SPS, PPS, IDR) every 3. */
    private static List<byte[]> encode(byte[] yuv, int frames) {
        // Y, U and V are copied in that order, matching the I420 layout. Each unsigned sample is
        // shifted down by 128 into JCodec's signed bytes, so 81 becomes -47.
        Picture pic = Picture.create(W, H, ColorSpace.YUV420J);
        int at = 0;
        for (int p = 0; p < 3; p++) {
            byte[] plane = pic.getPlaneData(p);
            for (int i = 0; i < plane.length; i++) {
                plane[i] = (byte) ((yuv[at++] & 0xff) - 128);
            }
        }
        H264Encoder encoder = H264Encoder.createH264Encoder();
        // With a key interval of 3, frames 0 and 3 are key frames and frames 1 and 2 are P frames,
        // which the tests use as units that cannot be decoded alone.
        encoder.setKeyInterval(3);
        List<byte[]> units = new ArrayList<>();
        for (int n = 0; n < frames; n++) {
            // The same picture is encoded every time, and each packet's data is copied out into
            // its own byte array.
            units.add(NIOUtils.toArray(encoder.encodeFrame(pic, ByteBuffer.allocate(100000)).getData()));
        }
        return units;
    }

    private static void assertColor(int expected, int actual) {
        // A tolerance of 24 per channel absorbs rounding from JPEG compression and YUV-to-RGB
        // conversion.
        assertEquals(Color.red(expected), Color.red(actual), 24);
        assertEquals(Color.green(expected), Color.green(actual), 24);
        assertEquals(Color.blue(expected), Color.blue(actual), 24);
    }

    @Test
    public void takePictureWritesTheI420FrameAsJpeg() throws Exception {
        String path = new File(dir.getRoot(), "a.jpg").getPath();
        assertTrue(Main.takePicture(path, redGreen(), W, H));
        Bitmap jpeg = BitmapFactory.decodeFile(path);
        assertEquals(W, jpeg.getWidth());
        assertEquals(H, jpeg.getHeight());
        // x 8 and x 56 on row 24 lie well inside each half, away from the colour edge at x 32
        // where compression blends the two colours.
        assertColor(Color.RED, jpeg.getPixel(8, 24));
        assertColor(Color.GREEN, jpeg.getPixel(56, 24));

        // No frame yet, or a frame shorter than its size: nothing written.
        String none = new File(dir.getRoot(), "b.jpg").getPath();
        assertFalse(Main.takePicture(none, null, 0, 0));
        assertFalse(Main.takePicture(none, new byte[10], W, H));
        assertFalse(new File(none).exists());
    }

    @Test
    public void takePictureForH264DecodesTheKeyFrame() throws Exception {
        byte[] key = encode(redGreen(), 1).get(0);
        String path = new File(dir.getRoot(), "k.jpg").getPath();
        assertTrue(Main.takePictureForH264(path, key, key.length));
        Bitmap jpeg = BitmapFactory.decodeFile(path);
        assertColor(Color.RED, jpeg.getPixel(8, 24));
        assertColor(Color.GREEN, jpeg.getPixel(56, 24));
        // A P frame alone can't be decoded.
        byte[] p = encode(redGreen(), 2).get(1);
        assertFalse(Main.takePictureForH264(path + "2", p, p.length));
    }

    @Test
    public void recordingIsAPlayableMp4FromTheFirstKeyFrame() throws Exception {
        List<byte[]> units = encode(redGreen(), 4);
        File mp4 = new File(dir.getRoot(), "v.mp4");
        Main.recordStart(mp4.getPath(), W, H);
        Main.recordData(units.get(1), units.get(1).length);   // a P frame before any key frame
        for (byte[] unit : units) {
            Main.recordData(unit, unit.length);
        }
        Main.recordStop();
        Main.recordData(units.get(1), units.get(1).length);   // after the stop: ignored

        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4));
        DemuxerTrack track = demuxer.getVideoTrack();
        assertEquals(4, track.getMeta().getTotalFrames());
        assertEquals(W, track.getMeta().getVideoCodecMeta().getSize().getWidth());
        Packet first = track.nextFrame();
        assertTrue(first.isKeyFrame());
        // The demuxer hands the key frame back in Annex B, with the SPS and PPS of the file's avcC.
        Picture pic = new H264Decoder().decodeFrame(first.getData(), new byte[3][W * H]);
        // toI420 reverses the signed shift, so luma reads back near 81 in the red half and near
        // 145 in the green half, within 6.
        byte[] yuv = Main.toI420(pic);
        assertEquals(81, yuv[W * 24 + 8] & 0xff, 6);
        assertEquals(145, yuv[W * 24 + 56] & 0xff, 6);

        // Stopped before any key frame arrived: no file is left.
        File empty = new File(dir.getRoot(), "e.mp4");
        Main.recordStart(empty.getPath(), W, H);
        Main.recordData(units.get(1), units.get(1).length);
        Main.recordStop();
        assertFalse(empty.exists());
    }
}
