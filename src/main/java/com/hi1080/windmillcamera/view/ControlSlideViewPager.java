package com.hi1080.windmillcamera.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ControlSlideViewPager extends ViewPager {
	//是否可以进行滑动
	private boolean isSlide = true;

	public ControlSlideViewPager(Context context) {
		super(context);
	}
	
	public ControlSlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 设置是否可以进行滑动
	 */
	public void setSlide(boolean isSlide) {
		this.isSlide = isSlide;
	}
	
	/**
	 * 判断是否可以滑动，true表示可以滑动，false表示不可滑动
	 */
	public boolean isSlide() {
		return isSlide;
	}
	
	/**
	 * This stops the pager taking over gestures from its children; onTouchEvent stops the touches
	 * that reach the pager directly.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//如果不可滑动则不对事件进行拦截
		if (!isSlide) return false;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isSlide) return false;
		return super.onTouchEvent(ev);
	}
}
