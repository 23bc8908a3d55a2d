/*
 * Checks two BitmapUtil helpers. circleClip must cut a round thumbnail without changing or
 * recycling its source, and drawableToBitmap must still give a bitmap for a drawable that has no
 * size.
 */
package com.hi1080.windmillcamera.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Bitmaps cut round for thumbnails and drawn from drawables. */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    @Test
    public void circleClipLeavesAnImmutableBitmapOfTheSizeUsable() {
        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.BLUE);
        // The copy is made immutable, as a decoded bitmap is, so circleClip cannot draw onto its
        // input.
        Bitmap decoded = drawn.copy(Bitmap.Config.ARGB_8888, false);

        Bitmap round = BitmapUtil.circleClip(decoded, 40);
        // The source must come back unrecycled and unchanged after the clip.
        assertFalse(decoded.isRecycled());
        assertEquals(Color.BLUE, decoded.getPixel(0, 0));
        // The corner lies outside the circle, so it is fully transparent (0). The centre keeps its
        // blue.
        assertEquals(0, round.getPixel(0, 0));
        assertEquals(Color.BLUE, round.getPixel(20, 20));
    }

    @Test
    public void aColourWithoutSizeBecomesOnePixel() {
        // A ColorDrawable reports an intrinsic size of -1, so drawableToBitmap has to fall back to
        // a 1x1 bitmap.
        Bitmap bitmap = BitmapUtil.drawableToBitmap(new ColorDrawable(Color.RED));
        assertEquals(1, bitmap.getWidth());
        assertEquals(1, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
    }
}
