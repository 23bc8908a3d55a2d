/*
 * A dismissible message bar that inflates a text view and a cancel image into itself. The setters
 * return this so calls can be chained. Tapping cancel sets the auto-close time to 0, removes the
 * bar from the parent given to setSuperLayout and sets the flag that isRemove reports.
 */
package com.hi1080.windmillcamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hi1080.windmillcamera.R;

public class InfoLayout extends LinearLayout implements View.OnClickListener {
	
	private TextView tv_text;
	private ImageView iv_cencel;
	private ViewGroup superLayout;
	private boolean isRemoveFlag = false;//标记当前view是否已经被移除
	private int autoCloseTime;
	
	private Runnable runnable;
	
	public InfoLayout(Context context) {
		this(context, null);
	}
	
	public InfoLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public InfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		init(context);
	}
	
	private void init(Context context) {
		// Inflating into this layout lets findViewById find the text and cancel views below.
		inflate(context, R.layout.view_infolayout, this);
		tv_text = (TextView) findViewById(R.id.tv_infolayout_text);
		iv_cencel = (ImageView) findViewById(R.id.iv_infolayout_cancel);
		iv_cencel.setOnClickListener(this);
	}
	
	public InfoLayout setText(CharSequence text) {
		tv_text.setText(text);
		return this;
	}
	
	public InfoLayout setSuperLayout(ViewGroup superLayout) {
		this.superLayout = superLayout;
		return this;
	}
	
	/**
	 * setSuperLayout must be called first; close() does not check whether the bar was already
	 * removed.
	 */
	public void close() {
		superLayout.removeView(this);
		isRemoveFlag = true;
	}
	
	public void setAutoCloseTime(int closeTime) {
		autoCloseTime = closeTime;
	}
	
	public int getAutoCloseTime() {
		return autoCloseTime;
	}

	@Override
	public void onClick(View v) {
		// Zeroing first means getAutoCloseTime reads 0 and isRemove reads true once the cancel tap
		// is handled.
		setAutoCloseTime(0);
		close();
	}
	
	public boolean isRemove() {
		return isRemoveFlag;
	}
	
	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}
}
