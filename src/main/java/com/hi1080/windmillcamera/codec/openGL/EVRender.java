/*
 * Draws decoded video with OpenGL ES 2.0 on a GLSurfaceView that renders only on request.
 * writeSample may be called from any thread: under the object lock it swaps in the newest I420
 * frame, then asks for a redraw. onDrawFrame runs on the GL thread and takes that reference under
 * the same lock. It uploads the three planes as luminance textures on units 0 to 2 and draws one
 * full-viewport quad whose shader converts YUV to RGB. onSurfaceCreated must run first to build
 * the program and textures.
 */
package com.hi1080.windmillcamera.codec.openGL;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLES 2.0 视频渲染：writeSample 保存最新的 I420 帧并请求重绘，onDrawFrame 把 Y、U、V 三个平面作为纹理上传，
 * 用 YUV 转 RGB 的着色器铺满整个画面。
 */
public class EVRender implements GLSurfaceView.Renderer {

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTexCoord = aTexCoord;\n" +
            "}\n";

    /**
     * Studio-range BT.601: luma is offset by 16/256 = 0.0625 and scaled by 1.164, and chroma is
     * centred on 0.5. Each texture's red channel carries the luminance value.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D yTex;\n" +
            "uniform sampler2D uTex;\n" +
            "uniform sampler2D vTex;\n" +
            "void main() {\n" +
            "    float y = 1.164 * (texture2D(yTex, vTexCoord).r - 0.0625);\n" +
            "    float u = texture2D(uTex, vTexCoord).r - 0.5;\n" +
            "    float v = texture2D(vTex, vTexCoord).r - 0.5;\n" +
            "    gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n" +
            "}\n";

    /** 全屏矩形（三角形带），x、y 与纹理 s、t；纹理第一行在画面顶部 */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 1f,
            1f, -1f, 1f, 1f,
            -1f, 1f, 0f, 0f,
            1f, 1f, 1f, 0f,
    };

    private final GLSurfaceView glSurfaceView;
    /**
     * A direct buffer in native byte order, as glVertexAttribPointer needs for client-side vertex
     * data.
     */
    private final FloatBuffer quad;
    private final int[] textures = new int[3];
    private int program;

    private byte[] frame;
    private int frameWidth, frameHeight;

    public EVRender(GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
        // 16 floats at 4 bytes each give a 64-byte buffer.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    /** 保存最新的一帧 I420 并请求重绘；未画的旧帧被丢弃 */
    public void writeSample(byte[] yuv, int width, int height) {
        // A null frame is ignored, and the previous frame stays on screen.
        if (yuv == null) {
            return;
        }
        synchronized (this) {
            // Only the reference is kept and read later on the GL thread, so the array must not be
            // refilled after it is handed over.
            frame = yuv;
            frameWidth = width;
            frameHeight = height;
        }
        glSurfaceView.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Frames are drawn only when writeSample calls requestRender, not continuously.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // ES 2.0 needs clamp-to-edge and no mipmaps for textures whose sizes are not powers of
            // two, such as 1280x720.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Plane rows are tightly packed. A width of 350 gives chroma rows of 175 bytes, which the
        // default 4-byte alignment would misread.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The quad always fills the whole view, so the picture is stretched to the view's aspect
        // ratio.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clearing every time leaves a black screen until the first frame arrives.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        byte[] yuv;
        int w, h;
        // Reads all three values under the lock, so the size always matches the array it came
        // with.
        synchronized (this) {
            yuv = frame;
            w = frameWidth;
            h = frameHeight;
        }
        if (yuv == null) {
            return;
        }
        GLES20.glUseProgram(program);
        // For 1280x720, U starts at 921600 and V at 1152000, each plane 230400 bytes.
        int ySize = w * h;
        upload(0, "yTex", ByteBuffer.wrap(yuv, 0, ySize), w, h);
        // slice makes the buffer start at the plane, because glTexImage2D reads from position 0 of
        // the buffer it gets.
        upload(1, "uTex", ByteBuffer.wrap(yuv, ySize, ySize / 4).slice(), w / 2, h / 2);
        upload(2, "vTex", ByteBuffer.wrap(yuv, ySize + ySize / 4, ySize / 4).slice(), w / 2, h / 2);

        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // The stride of 16 bytes is four floats per vertex. Offset 0 gives x, y and offset 2 gives
        // s, t.
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        // Four vertices as a triangle strip make the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private void upload(int unit, String sampler, ByteBuffer plane, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
        // The texture is re-specified every draw, so a change in frame size takes effect at once.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
        // Points the named sampler at the texture unit just bound.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, sampler), unit);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
