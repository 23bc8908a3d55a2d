/*
 * Plugs BitmapUtil.circleClip into Glide as a bitmap transformation. The output side comes from
 * the outWidth given to the constructor, not from the target size Glide passes to transform, so
 * every result is an outWidth by outWidth square holding a circle.
 */
package com.hi1080.windmillcamera.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideCircleTransform extends BitmapTransformation {
    public int outWidth;

    public GlideCircleTransform(Context context,int outWidth) {
        super(context);
        this.outWidth=outWidth;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(toTransform,this.outWidth);
    }

    private static Bitmap circleCrop(Bitmap source,int outWidth) {
        if (source == null) return null;
        return BitmapUtil.circleClip(source,outWidth);
    }

    /**
     * The id includes outWidth, so instances with different widths keep apart in the cache.
     */
    @Override public String getId() {
        return getClass().getName() + outWidth;
    }

}
