/*
 * A horizontal slide-to-unlock control: a round knob runs along a rounded track or a bitmap that
 * carries hint text and a pointer at the far end. onMeasure sizes the view, takes the knob radius
 * from the height and places the knob by state and orientation. It also computes the text and
 * pointer positions. Touch events drag the knob inside the track, and release animates it to one
 * end while reporting state changes to the listener. Positions stay unset until the first measure,
 * so drawing and touch both depend on it.
 */
package com.hi1080.windmillcamera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.hi1080.windmillcamera.R;

/**
 * Every knob move goes through setCircleX, which keeps the drawn position in cX and the touch area
 * in circle together.
 */
public class SlideUnlockView extends View {

    public static final String TAG = "SlideUnlockView";
    private Paint mPaint;           // 圆的画笔
    private Paint mSlidePaint;      // 背景及滑过区域的画笔
    private TextPaint mTextPaint;   // 文字的画笔
    private TextPaint mPointerPaint;    // 指针图片画笔
    /**
     * Only one animator exists at a time; a new snap cancels the running one so two animations
     * never both write cX.
     */
    private ValueAnimator circleValueAnimator;

    private int width;              // 控件的宽
    private int height;             // 控件的高
    public final static int ORIENTATION_LEFT = 0;      // 解锁方向，横着向左
    public final static int ORIENTATION_RIGHT = 1;     // 解锁方向，横着向右
    private int orientation = ORIENTATION_RIGHT;       // 解锁的方向
    public final static int STATE_LOCK = 0;      // 锁定状态
    public final static int STATE_UNLOCK = 1;    // 解锁状态
    public final static int STATE_MOVING = 2;   // 正在滑动状态
    /**
     * Taken from XML and rewritten on every report, but only onMeasure reads it to choose where
     * the knob starts; STATE_MOVING starts at the locked end.
     */
    private int currentState = STATE_LOCK;      // 当前状态

    /**
     * Half the measured height, so the knob fills the track's height; it is also the corner radius
     * of the drawn track.
     */
    private int cR = 0;             // 滑块的半径
    private int circleColor;        // 滑块颜色
    private RectF roundRect;        // 圆角框
    private RectF roundRected;      // 滑动后圆角框
    /**
     * A square of side height centred on cX, used as the hit test for ACTION_DOWN.
     */
    private Rect circle;            // 滑块的触摸区域
    /**
     * Kept between cR and width - cR by the drag clamp and the snap targets.
     */
    private int cX = 0;             // 当前滑动区域中心的X坐标
    private int cY = 0;             // 当前滑动区域中心的Y坐标
    private int slideColor;         // 当前滑动区域边框颜色
    private int textColor;          // 文字颜色
    private String text = "";       // 应显示的文字内容
    private float textSize;         // 文字大小
    private int baseLine = 0;       // 文字绘制的y坐标
    private String pointer = "";    // 指针内容
    private int poinX = 0;          // 指针X坐标
    private int pointerBaseLine = 0;// 指针Y坐标
    private Context mContext;

    /**
     * When false, the part of the track behind the knob is never covered, so the hint text stays
     * visible under a dragged knob.
     */
    private boolean isSlideHideHint = true;  // 滑块拖动后用滑过区域遮盖提示文字
    private StateChangeListenter mStateChangeListenter; // 状态监听器


    /**
     * Gates every Log.e call in this class.
     */
    private boolean isDeBug = false;    // 是否调试

    /* 触屏事件相关 */
    private boolean isCircleMove = false;   // 是否正在拖动滑块

    /**
     * Never holds STATE_MOVING; it is the last resting state, used to suppress repeated reports
     * and as the target when a gesture is cancelled.
     */
    private int lastState = STATE_LOCK; // 上次状态

    private Bitmap slideBackground; // 图片背景
    private Bitmap pointerImg;   // 指针

    public SlideUnlockView(Context context) {
        this(context, null);
    }

    public SlideUnlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read only when attrs is non-null; otherwise the colours and textSize keep
     * their int and float defaults of 0, so nothing from XML is applied. Out-of-range state or
     * orientation values are ignored and the defaults are kept. init runs last because the paints
     * copy the colour and size fields read here.
     */
    public SlideUnlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideUnlockView);
            circleColor = a.getColor(R.styleable.SlideUnlockView_suv_circleColor, Color.WHITE);
            slideColor = a.getColor(R.styleable.SlideUnlockView_suv_slideColor, Color.WHITE);
            textColor = a.getColor(R.styleable.SlideUnlockView_suv_textColor, Color.BLACK);
            text = a.getString(R.styleable.SlideUnlockView_suv_text);
            if (text == null) {
                text = "";
            }
            textSize = a.getDimension(R.styleable.SlideUnlockView_suv_textSize, sp2px(16));
            int drawableId = a.getResourceId(R.styleable.SlideUnlockView_suv_background, 0);
            if (drawableId != 0)
                slideBackground = BitmapFactory.decodeResource(getResources(), drawableId);
            int pointerId = a.getResourceId(R.styleable.SlideUnlockView_suv_pointer, 0);
            if (pointerId != 0) {
                pointerImg = BitmapFactory.decodeResource(getResources(), pointerId);
            }
            int curState = a.getInteger(R.styleable.SlideUnlockView_suv_state, STATE_LOCK);
            if (curState >= STATE_LOCK && curState <= STATE_MOVING) {   // 判断当前是否是三种属性的其中一种
                currentState = curState;
            }
            int ori = a.getInt(R.styleable.SlideUnlockView_suv_orientation, ORIENTATION_RIGHT);
            if (ori >= ORIENTATION_LEFT && ori <= ORIENTATION_RIGHT) {  // 判断当前是否是两种方向的其中一种
                orientation = ori;
            }
            a.recycle();
        }
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(circleColor);
        mPaint.setAntiAlias(true);

        mTextPaint = new TextPaint();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(textColor);

        mSlidePaint = new Paint();
        mSlidePaint.setColor(slideColor);
        mSlidePaint.setAntiAlias(true);

        mPointerPaint = new TextPaint();
        mPointerPaint.setColor(Color.WHITE);
        mPointerPaint.setAntiAlias(true);
        mPointerPaint.setTextSize(sp2px(20));
        mPointerPaint.setTextAlign(Paint.Align.CENTER);

        circle = new Rect();
        roundRect = new RectF();
        roundRected = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A background bitmap fixes the view to the bitmap's own pixel size, and the measure specs
        // from the parent are ignored.
        if (slideBackground != null) {
            width = slideBackground.getWidth();
            height = slideBackground.getHeight();
        } else {
            width = getMeasureWidth(widthMeasureSpec);
            height = getMeasureHeight(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
        if (isDeBug) {
            Log.e(TAG, "width = " + width);
            Log.e(TAG, "height = " + height);
        }

        // For example, a height of 100 gives cR = 50; in the locked right-orientation case the
        // knob sits at cX = 50 with touch area 0..100.
        cR = height >> 1;
        switch (currentState) {
            case STATE_LOCK:
            case STATE_MOVING:
                if (orientation == ORIENTATION_RIGHT) {
                    cX = cR;
                    cY = cR;
                    circle.set(0, 0, height, height);
                } else {
                    cX = width - cR;
                    cY = cR;
                    circle.set(width - height, 0, width, height);
                }
                break;
            case STATE_UNLOCK:
                if (orientation == ORIENTATION_RIGHT) {
                    cX = width - cR;
                    cY = cR;
                    circle.set(width - height, 0, width, height);
                } else {
                    cX = cR;
                    cY = cR;
                    circle.set(0, 0, height, height);
                }
                break;
            default:
                break;
        }
        roundRect.set(0, 0, width, height);
        // Text and pointer positions depend on width, height and cR, so they can only be computed
        // after those are known.
        initBaseLine();
    }

    /**
     * Default is 50dp. EXACTLY uses the spec size. UNSPECIFIED adds vertical padding to the
     * default. AT_MOST caps the default: with density 2 the default is 100px, and an AT_MOST of 80
     * yields 80.
     */
    private int getMeasureHeight(int heightMeasureSpec) {
        int result = dp2px(50);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.UNSPECIFIED){
            result += getPaddingTop() + getPaddingBottom();
        } else {
            result = Math.min(result, specSize);
        }
        return result;
    }

    /**
     * Same rules as the height, with a 250dp default and horizontal padding.
     */
    private int getMeasureWidth(int widthMeasureSpec) {
        int result = dp2px(250);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.UNSPECIFIED) {
            result += getPaddingLeft() + getPaddingRight();
        } else {
            result = Math.min(result, specSize);
        }
        return result;
    }

    /**
     * Order matters: track, then hint text and pointer, then the cover over the slid area, then
     * the knob on top of everything.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        if (slideBackground != null)
            canvas.drawBitmap(slideBackground, 0, 0, mPaint);
        else
            canvas.drawRoundRect(roundRect, cR, cR, mSlidePaint);
        canvas.drawText(text, width >> 1, baseLine, mTextPaint);
        if (pointerImg != null) {
            canvas.drawBitmap(pointerImg, poinX, pointerBaseLine, mPointerPaint);
        }else {
            canvas.drawText(pointer, poinX, pointerBaseLine, mPointerPaint);
        }
        if (isSlideHideHint) {
            // The cover appears only once the knob has moved at least one radius from its start.
            // With cR 50 and cX 120, the rectangle spans 0..170, so it ends at the knob's far
            // edge.
            if (orientation == ORIENTATION_RIGHT && cX >= cR << 1) {
                roundRected.set(0, 0, cX + cR, height);
                canvas.drawRoundRect(roundRected, cR, cR, mSlidePaint);
            } else if (orientation == ORIENTATION_LEFT && width - cX >= cR << 1) {
                roundRected.set(cX - cR, 0, width, height);
                canvas.drawRoundRect(roundRected, cR, cR, mSlidePaint);
            }
        }
        canvas.drawCircle(cX, cY, cR, mPaint);
    }

    /**
     * Sets baseLine to height/2 - (top + bottom)/2, which centres the glyph box vertically. For
     * example, height 100, top -40 and bottom 10 give 50 + 20 - 5 = 65.
     */
    private void initBaseLine() {
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;

        baseLine = (int) ((height >> 1) - top / 2 - bottom / 2);
        // The pointer sits at the destination end of the slide. A bitmap is offset by half its
        // width and height so its centre lands at that point; text is drawn centre-aligned at the
        // same x.
        if (pointerImg != null) {
            poinX = orientation == ORIENTATION_RIGHT ? width - cR - (pointerImg.getWidth()>>1) : cR - (pointerImg.getWidth() >> 1);
            pointerBaseLine = (height - pointerImg.getHeight()) >> 1;
        } else {
            poinX = orientation == ORIENTATION_RIGHT ? width - cR : cR;
            Paint.FontMetrics pointerFontMetrics = mTextPaint.getFontMetrics();
            pointerBaseLine = (int) ((height >> 1) - pointerFontMetrics.top / 2 - pointerFontMetrics.bottom / 2);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (circle.contains((int) event.getX(), (int) event.getY())) {
                    if (isDeBug) {
                        Log.e(TAG, "焦点落在圆内");
                    }
                    isCircleMove = true;
                } else {
                    if (isDeBug) {
                        Log.e(TAG, "焦点落在圆外");
                    }
                    isCircleMove = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                isCircleMove = false;
                // Release runs even if no drag happened. For example, width 500, cR 50 and density
                // 2 put the right-orientation threshold at 430: a cX of 440 unlocks and snaps to
                // 450, while a cX of 300 locks and snaps back to 50.
                if (orientation == ORIENTATION_RIGHT) {
                    if (cX > width - cR - dp2px(10)) {
                        callStateChangeListenter(STATE_UNLOCK);
                        startCircleValueAnimator(cX, width - cR);
                    } else {
                        callStateChangeListenter(STATE_LOCK);
                        startCircleValueAnimator(cX, cR);
                    }
                } else {
                    if (cX < cR + dp2px(10)) {
                        callStateChangeListenter(STATE_UNLOCK);
                        startCircleValueAnimator(cX, cR);
                    } else {
                        callStateChangeListenter(STATE_LOCK);
                        startCircleValueAnimator(cX, width - cR);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isDeBug) {
                    Log.e(TAG, "ACTION_MOVE");
                }
                if (isCircleMove) {
                    if (isDeBug) {
                        Log.e(TAG, "正在滑动");
                    }
                    int x = (int) event.getX();
                    // Clamps the knob inside the track: with width 500 and cR 50, x = -20 becomes
                    // 50 and x = 480 becomes 450.
                    if (x < cR) {
                        x = cR;
                    }
                    if (x > width - cR) {
                        x = width - cR;
                    }
                    setCircleX(x);
                    callStateChangeListenter(STATE_MOVING);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A parent took the gesture: the slider goes back to where it last rested, and
                // nothing is reported.
                isCircleMove = false;
                callStateChangeListenter(lastState);
                // Unlocked and rightward, or locked and leftward, both rest at the right end; the
                // other two cases rest at the left end.
                startCircleValueAnimator(cX, (lastState == STATE_UNLOCK) == (orientation == ORIENTATION_RIGHT) ? width - cR : cR);
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Runs for 200 ms, and every frame goes through setCircleX, so the hit area follows the
     * animated knob.
     */
    private void startCircleValueAnimator(int fromX, int toX) {
        if (circleValueAnimator != null) {
            circleValueAnimator.cancel();
            circleValueAnimator = null;
        }
        circleValueAnimator = new ValueAnimator();
        circleValueAnimator.setIntValues(fromX, toX);
        circleValueAnimator.setDuration(200);
        circleValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int x = (int) animation.getAnimatedValue();
                setCircleX(x);
            }
        });
        circleValueAnimator.start();
    }

    /**
     * Redraws on every call, whether the call comes from a drag or from an animation frame.
     */
    private void setCircleX(int x) {
        cX = x;
        circle.set(cX - cR, 0, cX + cR, height);
        invalidate();
    }

    /**
     * The listener fires only when the new state differs from both the current and the last
     * resting state. A drag from lock reports MOVING once, then UNLOCK if released past the
     * threshold. A drag released short of it reports nothing more, because LOCK equals lastState.
     */
    private void callStateChangeListenter(int curState) {
        if (mStateChangeListenter != null && curState != currentState && lastState != curState) {
            mStateChangeListenter.onStateChange(curState);
        }
        if (curState != STATE_MOVING)
            lastState = curState;
        currentState = curState;
    }

    public void setStateChangeListenter(StateChangeListenter stateChangeListenter) {
        this.mStateChangeListenter = stateChangeListenter;
    }

    public StateChangeListenter getStateChangeListenter() {
        return mStateChangeListenter;
    }

    /* sp转px */
    public int sp2px(float spValue) {
        final float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /* dp转px */
    public int dp2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Receives one of the STATE_ constants each time callStateChangeListenter decides to report.
     */
    public interface StateChangeListenter {

        /* 状态改变监听 */
        void onStateChange(int currentState);
    }

}
