package com.hi1080.windmillcamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 虚拟摇杆: a round base with a knob that follows the finger inside it. The knob's position is
 * mapped linearly onto the ranges set by setXData and setYData (left to right and bottom to top
 * from min to max) and reported through OnMoveChangeListener. The travel radius is getCenterX().
 */
public class JoystickControlView extends View {

    private Paint basePaint;
    private Paint ringPaint;
    private Paint knobPaint;
    private Paint textPaint;

    private float centerX;
    private float centerY;
    /** 摇杆头当前位置 */
    private float knobX;
    private float knobY;

    private float xMin = -127, xMax = 127;
    private float yMin = -127, yMax = 127;

    private boolean touchEnable = true;
    /** 手指按着摇杆 */
    private boolean isTouched = false;
    /** 3D翻转模式 */
    private boolean isShow3D = false;

    private OnMoveChangeListener onMoveChangeListener;

    public JoystickControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        knobX = centerX;
        knobY = centerY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = centerX;
        float knobR = r / 3f;
        // 3D mode turns the base orange and marks half travel, past which the flip is sent.
        basePaint.setColor(isShow3D ? Color.argb(110, 255, 140, 0) : Color.argb(80, 255, 255, 255));
        ringPaint.setColor(isShow3D ? Color.rgb(255, 140, 0) : Color.argb(180, 255, 255, 255));
        ringPaint.setStrokeWidth(Math.max(2f, r / 30f));
        knobPaint.setColor(isShow3D ? Color.rgb(255, 140, 0) : Color.argb(220, 255, 255, 255));
        canvas.drawCircle(centerX, centerY, r - ringPaint.getStrokeWidth(), basePaint);
        canvas.drawCircle(centerX, centerY, r - ringPaint.getStrokeWidth(), ringPaint);
        if (isShow3D) {
            canvas.drawCircle(centerX, centerY, r / 2f, ringPaint);
        }
        canvas.drawCircle(knobX, knobY, knobR, knobPaint);
        if (isShow3D) {
            textPaint.setTextSize(knobR);
            textPaint.setColor(Color.WHITE);
            canvas.drawText("3D", knobX, knobY + knobR / 3f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are always taken, so the touch listener set by MainActivity also sees the
        // release; with touch disabled (gravity control) the knob just does not follow.
        if (!touchEnable) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTouched = true;
                move(event.getX(), event.getY());
                callOnMoveChange();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouched) {
                    move(event.getX(), event.getY());
                    callOnMoveChange();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isTouched) {
                    isTouched = false;
                    reset();
                    callOnMoveChange();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Puts the knob at view coordinates, kept inside the base (radius getCenterX()). Does not
     * call the listener.
     */
    public void move(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        float d = (float) Math.sqrt(dx * dx + dy * dy);
        if (d > centerX && d > 0) {
            dx = dx * centerX / d;
            dy = dy * centerX / d;
        }
        knobX = centerX + dx;
        knobY = centerY + dy;
        invalidate();
    }

    /** 摇杆回中 */
    public void reset() {
        knobX = centerX;
        knobY = centerY;
        invalidate();
    }

    /** 忘掉仍按着的手指: its moves and release are ignored until the next press. */
    public void resetStat() {
        isTouched = false;
    }

    public void callOnMoveChange() {
        if (onMoveChangeListener != null) {
            onMoveChangeListener.onMoveChange(getXValue(), getYValue());
        }
    }

    private float getXValue() {
        if (centerX <= 0) {
            return (xMin + xMax) / 2f;
        }
        return xMin + knobX / (2f * centerX) * (xMax - xMin);
    }

    private float getYValue() {
        if (centerX <= 0) {
            return (yMin + yMax) / 2f;
        }
        // Bottom is min and top is max.
        return yMin + (centerY - knobY + centerX) / (2f * centerX) * (yMax - yMin);
    }

    public void setXData(float min, float max) {
        xMin = min;
        xMax = max;
    }

    public void setYData(float min, float max) {
        yMin = min;
        yMax = max;
    }

    public void setOnMoveChangeListener(OnMoveChangeListener listener) {
        this.onMoveChangeListener = listener;
    }

    public void setTouchEnable(boolean enable) {
        touchEnable = enable;
        if (!enable) {
            isTouched = false;
        }
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void show3D() {
        isShow3D = true;
        invalidate();
    }

    public void hide3D() {
        isShow3D = false;
        invalidate();
    }

    public boolean isShow3D() {
        return isShow3D;
    }

    public interface OnMoveChangeListener {
        void onMoveChange(float x, float y);
    }
}
