package com.hi1080.windmillcamera.codec;

/**
 * 解码输出：DecodeThread 把每一帧解出的 I420 图像交给它。
 */
public interface DecodeOut {

    /**
     * 一帧解码完成
     * @param yuv I420（Y、U、V 三个平面依次排列），width*height*3/2 字节
     */
    void onFrame(byte[] yuv, int width, int height);

    /**
     * 录像重新开始
     */
    void onRestartRecord();
}
