/*
 * Draws a two-position photo/video switch from three bitmaps, with a white round knob that slides
 * between the two ends. progress runs from 0 (photo, knob at the left) to 100 (video, knob at the
 * right). Each touch-down starts a 300 ms ValueAnimator across the full range, and every animated
 * value passes through setProgress into onProgress. onProgress moves the knob, cross-fades the two
 * icons and notifies the progress listener; only when it reaches an end does it flip isVideo and
 * tell the state listener. The view's size comes from the background bitmap alone, and onMeasure
 * must run before drawing because it fills in the knob and icon positions that onDraw reads.
 */
package com.hi1080.windmillcamera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.util.BitmapUtil;

public class CameraSlideSwitchView extends View implements ValueAnimator.AnimatorUpdateListener
{
    public static final String TAG = "CameraSlideSwitchView";
    private RectF roundRectf;
    private Rect leftRect;
    private Rect rightRect;
    private Rect circleRect;
    private Paint takePicPaint;
    private Paint videoPaint;
    private Paint circlePaint;
    private StateChangeListenter mStateChangeListenter;
    private ProgressChangeListenter mProgressChangeListenter;
    private int viewHeight;
    private int viewWidth;
    /**
     * Range 0 to 100. A value of 0 pairs with isVideo false and the knob at the left; 100 pairs
     * with isVideo true and the knob at the right.
     */
    private int progress = 0;
    private ValueAnimator valueAnimator;
    private static final int TIME = 300;//默认执行完成时间，单位:毫秒
    private static final int alpha = 1;//起始透明度最小为1，最大255
    /**
     * Alpha of the faded icon, set to 2 in init. onProgress blends each icon between this value
     * and 255.
     */
    private int startAlpha;
    /**
     * When false, onProgress leaves both icon paints at whatever alpha they already have.
     */
    private boolean isActivateAmin = true;//是否激活动画
    private int circleColor = Color.WHITE;//滑块的背景色

    /**
     * Only onProgress changes this, and only when progress lands exactly on 0 or 100.
     */
    private boolean isVideo = false;
    /**
     * Computed in onMeasure from the view height and moved by onProgress. All three stay 0 until
     * the first measure.
     */
    private int cX, cY, cR;//圆的参数
    private Paint mPaint;
    private Context mContext;
    private Bitmap takePic;
    private Bitmap video;
    private Bitmap bg;//背景位图
    /**
     * Top-left corners of the two icons, each centred in its half of the view. They are computed
     * in onMeasure.
     */
    private int takePicX, takePicY, videoX, videoY;

    /**
     * 状态监听器
     */
    public interface StateChangeListenter
    {
        void onStateChange(boolean isVideo);
    }

    /**
     * 滑动进度监听
     */
    public interface ProgressChangeListenter
    {
        void onProgressChange(int progress);
    }

    private boolean isCanMove = false;//是否可以手动拖动

    public CameraSlideSwitchView(Context context)
    {
        this(context, null);
    }

    public CameraSlideSwitchView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the bitmaps and paints exist before any measure or draw.
     * init runs after super(), so a tag set in XML can already be read there.
     */
    public CameraSlideSwitchView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mPaint = new Paint();
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The parent's result is overwritten: setMeasuredDimension below fixes the size to the
        // background bitmap whatever the measure specs ask for.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = bg.getWidth();
        viewHeight = bg.getHeight();
        setMeasuredDimension(viewWidth, viewHeight);
        roundRectf.set(0, 0, viewWidth, viewHeight);
        leftRect.set(0, 0, viewWidth >> 1, viewHeight);
        rightRect.set(viewWidth >> 1, 0, viewWidth, viewHeight);
        // The knob diameter equals the view height. For h=68, cR=34, and the knob centre sits where
        // the progress puts it, as in onProgress: (34,34) at 0.
        cR = viewHeight >> 1;
        cY = cR;
        cX = (int) (progress / 100.0f * (viewWidth - (cR << 1)) + cR);
        circleRect.set(cX - cR, 0, cX + cR, viewHeight);

        // Minus binds tighter than >>, so this is (half width - icon width) / 2, which centres the
        // icon in the left half. For width 136 and icon 24: (68 - 24) >> 1 = 22.
        takePicX = ((viewWidth >> 1) - takePic.getWidth() >> 1);
        takePicY = (viewHeight - takePic.getHeight()) >> 1;

        // The same centring offset, added to the start of the right half. For width 136 and icon
        // 20: 68 + ((68 - 20) >> 1) = 92.
        videoX = (viewWidth >> 1) + ((viewWidth >> 1) - video.getWidth() >> 1);
        videoY = (viewHeight - video.getHeight()) >> 1;
    }

    /**
     * @param heightMeasureSpec
     * @return 获取测量View的高度
     */
    private int getMeasureHeight(int heightMeasureSpec)
    {
        int height = dp2px(40);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);//获取测量的宽/高/设置的值
        int hModel = MeasureSpec.getMode(heightMeasureSpec);//获取测量的模式
        switch (hModel)
        {
            case MeasureSpec.EXACTLY:
                height = hSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                height = (int) mPaint.measureText("") + this.getPaddingLeft() + this.getPaddingRight();
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(height, hSize);
            default:
                break;
        }
        return height;
    }

    private int getMeasureWidth(int widthMeasureSpec)
    {
        int width = dp2px(80);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);//获取测量的宽/高/设置的值
        int wModel = MeasureSpec.getMode(widthMeasureSpec);//获取测量的模式
        switch (wModel)
        {
            case MeasureSpec.EXACTLY:
                width = wSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                width = (int) mPaint.measureText("") + this.getPaddingTop() + this.getPaddingBottom();
                break;
            case MeasureSpec.AT_MOST:
                width = Math.min(width, wSize);
            default:
                break;
        }
        return width;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Background first, then both icons, then the knob on top, so the knob covers whichever
        // icon it is over.
        canvas.drawBitmap(bg, 0, 0, mPaint);
        canvas.drawBitmap(takePic, takePicX, takePicY, takePicPaint);
        canvas.drawBitmap(video, videoX, videoY, videoPaint);
        canvas.drawCircle(cX, cY, cR, circlePaint);
    }

    /**
     * @param spValue
     * @return 将sp值转换为px值，保证文字大小不变
     */
    public int sp2px(float spValue)
    {
        final float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * @param dpValue
     * @return 将dp值转换为px值，保证尺寸大小不变
     */
    public int dp2px(float dpValue)
    {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5f rounds to the nearest pixel before the int cast. For 13dp at density 2.75:
        // 35.75 + 0.5 = 36.25, which becomes 36.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * @return 获取View的宽度
     */
    public int getViewWidth()
    {
        return viewWidth;
    }

    /**
     * @return 获取View的高度
     */
    public int getViewHeight()
    {
        return viewHeight;
    }

    /**
     * 初始化
     */
    private void init()
    {
        takePic = BitmapFactory.decodeResource(getResources(), R.drawable.contral_takephoto_switch_camera);
        video = BitmapFactory.decodeResource(getResources(), R.drawable.contral_takephoto_switch_video);
        bg = BitmapFactory.decodeResource(getResources(), R.drawable.contral_takephoto_switch_gray);

        Log.e(TAG, "takePic:" + takePic.getWidth());

        // Only a String tag equal to "tablet" enlarges the three bitmaps through big(), and the
        // sizes measured later follow from those bitmaps.
        if (getTag() != null && (getTag() instanceof String) && ((String) getTag()).equals("tablet"))
        {
            takePic = big(takePic, R.drawable.contral_takephoto_switch_camera);
            video = big(video, R.drawable.contral_takephoto_switch_video);
            bg = big(bg, R.drawable.contral_takephoto_switch_gray);
        }

        roundRectf = new RectF();
        circleRect = new Rect();
        leftRect = new Rect();
        rightRect = new Rect();

        takePicPaint = new Paint();
        takePicPaint.setAntiAlias(true);
        videoPaint = new Paint();
        videoPaint.setAntiAlias(true);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);
        // Paint alphas start at 255 and change only when onProgress runs, so until the first
        // progress change both icons are drawn fully opaque.
        startAlpha = 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only ACTION_DOWN toggles the switch. Returning true consumes the whole gesture, so the
        // move and up events that follow come here and are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            slideSwitch();
        }
        return true;
    }

    /**
     * 是否自动滑动
     */
    private void autoSlide()
    {

        // A running animation is left alone; a finished one is dropped and rebuilt.
        if (valueAnimator != null)
        {
            if (valueAnimator.isRunning())
                return;
            else
            {
                valueAnimator.cancel();
                valueAnimator = null;
            }
        }
        int animTime;
        // Heads to the nearer end, with the time in proportion to the distance left. At progress
        // 30 it runs to 0 in 30/50 * 300 = 180 ms; at 80 it runs to 100 in (1 - 30/50) * 300 = 120
        // ms.
        if (progress < 50)
        {//向左滑动
            valueAnimator = ValueAnimator.ofInt(progress, 0);
            animTime = (int) ((float) progress / 50 * TIME);
        }
        else
        {
            valueAnimator = ValueAnimator.ofInt(progress, 100);
            animTime = (int) ((1 - (float) (progress - 50) / 50) * TIME);
        }
        valueAnimator.setDuration(animTime);
        valueAnimator.addUpdateListener(this);
        valueAnimator.start();
    }

    /**
     * 点击切换 ,滑块过度效果
     */
    private void slideSwitch()
    {

        // Touches that arrive while a slide is still running are ignored.
        if (valueAnimator != null)
        {
            if (valueAnimator.isRunning())
                return;
            else
            {
                valueAnimator.cancel();
                valueAnimator = null;
            }
        }

        // Always animates the full range, starting from the end of the current mode, over a fixed
        // 300 ms.
        if (isVideo)
        {
            valueAnimator = ValueAnimator.ofInt(100, 0);
        }
        else
        {
            valueAnimator = ValueAnimator.ofInt(0, 100);
        }
        valueAnimator.setDuration(TIME);
        valueAnimator.addUpdateListener(this);
        valueAnimator.start();
    }


    /**
     * @param progress 设置滑动的进度
     */
    private void onProgress(int progress)
    {
        // The two ends are pinned exactly; between them the knob centre moves over viewWidth -
        // 2cR. With width 136 and cR 34, progress 50 gives 0.5 * 68 + 34 = 68.
        switch (progress)
        {
            case 0:
                cX = cR;
                break;
            case 100:
                cX = viewWidth - cR;
                break;
            default:
                cX = (int) (progress / 100.0f * (viewWidth - (cR << 1)) + cR);
        }

        circleRect.set(cX - cR, 0, cX + cR, viewHeight);

        if (isActivateAmin)
        {
            if (progress == 0)
            {
                takePicPaint.setAlpha(startAlpha);
                videoPaint.setAlpha(255);
            }
            else if (progress == 100)
            {
                takePicPaint.setAlpha(255);
                videoPaint.setAlpha(startAlpha);
            }
            else
            {
                // Linear blend between startAlpha and 255. At progress 50 with startAlpha 2, each
                // icon gets (int)(253 * 0.5) + 2 = 128.
                takePicPaint.setAlpha((int) ((255 - startAlpha) * (progress / 100f)) + startAlpha);
                videoPaint.setAlpha((int) ((255 - startAlpha) * (1 - (progress / 100f))) + startAlpha);
            }
        }
        // Called for every distinct progress value, including each intermediate animation frame.
        if (mProgressChangeListenter != null)
        {
            mProgressChangeListenter.onProgressChange(progress);
        }
        // isVideo and onStateChange change only at the ends, and only when the mode actually
        // flips, so hitting the same end again fires nothing.
        if (progress == 0)
        {
            if (isVideo)
            {
                isVideo = false;
                if (mStateChangeListenter != null)
                {
                    mStateChangeListenter.onStateChange(isVideo);
                }
            }
        }
        else if (progress == 100)
        {
            if (!isVideo)
            {
                isVideo = true;
                if (mStateChangeListenter != null)
                {
                    mStateChangeListenter.onStateChange(isVideo);
                }
            }
        }
        // onDraw reads cX and the paint alphas, so a redraw is requested after every change.
        invalidate();
    }

    /**
     * @param progress 设置进度
     */
    public void setProgress(int progress)
    {
        // Repeated equal values are dropped, so each value reaches onProgress once in a row.
        // Before the first measure, viewWidth and cR are 0, and onMeasure then recomputes cX from
        // the stored progress.
        if (this.progress != progress)
        {
            this.progress = progress;
            onProgress(progress);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        // ValueAnimator.ofInt produces Integer values, so the cast unboxes them.
        int value = (int) animation.getAnimatedValue();
        setProgress(value);
    }

    private Bitmap big(Bitmap bitmap, int drawableID)
    {
        // Each known drawable gets a target height in px (13, 34 or 11 dp). The left operand of >
        // reads the old height before height is reassigned, so a bitmap already taller than the
        // target is returned as is. At density 2, a 24px camera icon is scaled to 26px, while a
        // 30px one is kept. Any other id passes 0 as the height.
        int height = 0;
        switch (drawableID)
        {
            case R.drawable.contral_takephoto_switch_camera:
                height = bitmap.getHeight();
                if (height > (height = dp2px(13)))
                {
                    return bitmap;
                }
                break;
            case R.drawable.contral_takephoto_switch_gray:
                height = bitmap.getHeight();
                if (height > (height = dp2px(34)))
                {
                    return bitmap;
                }
                break;
            case R.drawable.contral_takephoto_switch_video:
                height = bitmap.getHeight();
                if (height > (height = dp2px(11)))
                {
                    return bitmap;
                }
                break;
        }
        bitmap = BitmapUtil.scaleBitmap(bitmap, height);
        return bitmap;
    }

    /**
     * Holds only one listener of each kind: setting a new one replaces the old, and passing null
     * stops the callbacks.
     */
    public void setStateChangeListenter(StateChangeListenter stateChangeListenter)
    {
        mStateChangeListenter = stateChangeListenter;
    }

    public StateChangeListenter getStateChangeListenter()
    {
        return mStateChangeListenter;
    }

    public void setProgressChangeListenter(ProgressChangeListenter progressChangeListenter)
    {
        mProgressChangeListenter = progressChangeListenter;
    }

    public ProgressChangeListenter getProgressChangeListenter()
    {
        return mProgressChangeListenter;
    }
}
