package com.hi1080.windmillcamera.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * 切圆
     * @param size 最终图像尺寸
     **/
    public static Bitmap circleClip(Bitmap source,int size){
        // Output is always size×size ARGB_8888. The squared copy made below is recycled after
        // drawing; where no copy was needed, the caller's bitmap is left alone.
        if(source==null){
            return null;
        }
        Bitmap original = source;
        //裁切
        source = centerSquareClip(source, size);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        // Both sides equal size after centerSquareClip, so r is half of it, rounded down by the
        // shift: size 101 gives r 50.
        float r = Math.max(source.getWidth(), source.getHeight()) >> 1;
        canvas.drawCircle(r, r, r, paint);
        if(source!=original){
            source.recycle();
        }
        return output;
    }

    /**
     * 拉伸图片的短边至设置长度
     * @param sbitmap
     * @param size 拉伸之后图片的短边尺寸
     * @return 返回的图片短边尺寸等于size
     */
    public static Bitmap scaleBitmap(Bitmap sbitmap,int size){
        if(sbitmap==null){
            return null;
        }
        // Scales so the shorter side becomes size: 400×300 with size 150 gives s=0.5 and a 200×150
        // result.
        int smin=Math.min(sbitmap.getWidth(), sbitmap.getHeight());
        float s= size / (float) smin;//缩放比例
        Matrix matrix=new Matrix();
        matrix.setScale(s, s);
        return Bitmap.createBitmap(sbitmap, 0, 0, sbitmap.getWidth(), sbitmap.getHeight(), matrix, true);
    }

    /**
     * 固定大小缩放，可能会变形
     * @param sbitmap
     * @param width
     * @return
     */
    public static Bitmap BitmapCilp(Bitmap sbitmap,int width,int height){
        if(sbitmap==null){
            return null;
        }
        // The result is width by height, with no regard for the source aspect ratio.
        return Bitmap.createScaledBitmap(sbitmap, width, height, true);
    }

    /**
     * 按短边裁切，裁切图片的中间正方形区域
     * @param sbitmap
     * @param size 裁切的正方形边长
     * @return
     */
    public static Bitmap centerSquareClip(Bitmap sbitmap,int size){
        if(sbitmap==null){
            return null;
        }
        // After scaling, the longer side is cropped evenly on both ends: 200×150 with size 150
        // gives x=25, y=0.
        sbitmap = scaleBitmap(sbitmap, size);
        int x=0,y=0;
        if(sbitmap.getWidth()>size){
            x=(sbitmap.getWidth()-size)>>1;
        }
        if(sbitmap.getHeight()>size){
            y=(sbitmap.getHeight()-size)>>1;
        }
        sbitmap = Bitmap.createBitmap(sbitmap, x, y, size, size);
        return sbitmap;
    }

    /**
     * 剪切圆角
     * @param sbitmap
     * @param topleftR 左上角半径
     * @param toprightR 右上角半径
     * @param bottomleftR 左下角半径
     * @param bottomRightR 右下角半径
     * @return
     */
    public static Bitmap roundClip(Bitmap sbitmap,int topleftR,int toprightR,int bottomleftR,int bottomRightR){
        // The path runs clockwise from the top-left corner. Each corner's arc sits in a square
        // whose side is twice that corner's radius, and straight edges join the arcs. The input
        // bitmap is recycled, so the caller must not use it afterwards.
        if(sbitmap==null){
            return null;
        }
        int w=sbitmap.getWidth();
        int h=sbitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(sbitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        Path path=new Path();
        //左上
        path.moveTo(0, topleftR);
        path.arcTo(new RectF(0, 0, 2*topleftR, 2*topleftR), 180, 90);
        //右上
        path.lineTo(w-toprightR, 0);
        path.arcTo(new RectF(w-2*toprightR, 0, w, 2*toprightR), 270, 90);
        //右下
        path.lineTo(w, h-bottomRightR);
        path.arcTo(new RectF(w-2*bottomRightR, h-2*bottomRightR, w, h), 0, 90);
        //左下
        path.lineTo(bottomleftR, h);
        path.arcTo(new RectF(0, h-2*bottomleftR, 2*bottomleftR, h), 90, 90);
        path.close();
        canvas.drawPath(path, paint);
        sbitmap.recycle();
        return output;
    }

    /**
     * 剪切圆角
     * @param sbitmap
     * @param r 圆角半径
     * @return
     */
    public static Bitmap roundClip(Bitmap sbitmap,int r){
        // Same value for all four corners.
        return roundClip(sbitmap, r,r,r,r);
    }

    /**
     * 获取视频帧
     * @param path  本地路径
     * @return 视频帧图片
     */
    public static Bitmap videoGetFrame(String path){
        // getFrameAtTime() with no time asks the retriever for a representative frame of the
        // video.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(path);
        return media.getFrameAtTime();
    }


    /**
     * 将bitmap对象转byte
     * @param bm
     * @param quality 质量 1-100
     * @return  图片字节数组，bm为空时返回空
     */
    public static byte[] getBytesForBitmap(Bitmap bm,int quality){
        if(bm==null){
            return null;
        }
        else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so compress ignores quality for this format.
            bm.compress(Bitmap.CompressFormat.PNG, quality, baos);
            return baos.toByteArray();
        }
    }

    public static byte[] getBytesForBitmap(Bitmap bm){
        return getBytesForBitmap(bm, 100);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) // drawable 转换成 bitmap
    {
        if(drawable==null){
            return null;
        }
        // A drawable with no intrinsic size (a colour or a shape) reports -1, which createBitmap
        // rejects, so it is drawn into 1 pixel on that side.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);   // 取 drawable 的长宽
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        // Opaque drawables use RGB_565, which has no alpha and 2 bytes per pixel; all others keep
        // alpha with ARGB_8888.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;      // 取 drawable 的颜色格式
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);     // 建立对应 bitmap
        Canvas canvas = new Canvas(bitmap);         // 建立对应 bitmap 的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);      // 把 drawable 内容画到画布中
        return bitmap;
    }
}
