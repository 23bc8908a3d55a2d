package com.hi1080.windmillcamera.host;

import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.hi1080.windmillcamera.codec.jni.Main;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.Picture;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

/**
 * Stand-in for the phone's hardware H.264 decoder, for Robolectric runs and tests (not app code).
 * Registered as the "video/avc" decoder of Robolectric's ShadowMediaCodec: each queued input
 * buffer (one Annex B access unit) is decoded with JCodec's pure-Java H264Decoder, and a decoded
 * picture comes out as I420 (planar Y, U, V) in the matching output buffer; SPS/PPS-only input
 * gives an empty output buffer. The output format says COLOR_FormatYUV420Planar.
 */
public class AvcDecoderStandIn implements ShadowMediaCodec.CodecConfig.Codec {

    /** Largest access unit and largest picture (1920x1088 I420) it takes. */
    private static final int IN_SIZE = 1024 * 1024, OUT_SIZE = 1920 * 1088 * 3 / 2;

    private H264Decoder decoder = new H264Decoder();
    private final byte[][] picture = new byte[3][1920 * 1088];

    public static void register() {
        ShadowMediaCodec.addDecoder("video/avc",
                new ShadowMediaCodec.CodecConfig(IN_SIZE, OUT_SIZE, new AvcDecoderStandIn()));
    }

    @Override
    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        // A new codec instance: start from a fresh stream.
        decoder = new H264Decoder();
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
    }

    @Override
    public void process(ByteBuffer in, ByteBuffer out) {
        Picture pic = decoder.decodeFrame(in, picture);
        if (pic != null) {
            out.put(Main.toI420(pic));
        }
    }
}
