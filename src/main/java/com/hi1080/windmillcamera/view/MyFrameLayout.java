/*
 * FrameLayout with one added check: whether a touch event's position falls within the layout's own
 * bounds.
 */
package com.hi1080.windmillcamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 能判断手指是否在自身范围内抬起的FrameLayout
 */
public class MyFrameLayout extends FrameLayout {

    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 事件坐标（相对本view）是否落在view范围内
     */
    public boolean isTouchUpInView(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The bounds are inclusive, so x equal to getWidth() still counts as inside; the event
        // must carry coordinates relative to this view, as the events it receives itself do.
        return x >= 0 && y >= 0 && x <= getWidth() && y <= getHeight();
    }
}
