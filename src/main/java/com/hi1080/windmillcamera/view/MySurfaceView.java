/*
 * SurfaceView that hands out its holder's Surface for decoding and tears down the codec and decode
 * thread given to it once the surface is destroyed. That cleanup covers only what was passed in
 * through the setters; the create and change callbacks do nothing.
 */
package com.hi1080.windmillcamera.view;

import android.content.Context;
import android.media.MediaCodec;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.hi1080.windmillcamera.codec.DecodeThread;

/**
 * SDK 19 及以下硬解码直接渲染的 SurfaceView；Surface 销毁时结束解码线程并释放解码器。
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private MediaCodec mediaCodec;
    private DecodeThread decodeThread;

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself, so surfaceDestroyed is called when the surface goes away.
        getHolder().addCallback(this);
    }

    public Surface getSurface() {
        return getHolder().getSurface();
    }

    public void setMediaCodec(MediaCodec mediaCodec) {
        this.mediaCodec = mediaCodec;
    }

    public void setDecodeThread(DecodeThread decodeThread) {
        this.decodeThread = decodeThread;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The decode thread is closed before the codec is released, and both fields are set to
        // null, so a later destroy leaves them alone.
        if (decodeThread != null) {
            decodeThread.close();
            decodeThread = null;
        }
        if (mediaCodec != null) {
            mediaCodec.release();
            mediaCodec = null;
        }
    }
}
