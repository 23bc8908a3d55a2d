/*
 * Draws a round shutter button: a thin white ring with a filled inner shape that start() shrinks
 * into a small rounded square and stop() grows back into a circle, each over 500 ms. Sizes come
 * from the shutter bitmap's width in onMeasure, so start() and stop() only give sensible shapes
 * once the view has been measured. Each call cancels the running ObjectAnimator and starts a new
 * one. The animator drives setStartWidth or setStopWidth, which rewrite the shared oval and corner
 * radius that onDraw paints. A listener hears each state change, and colorEvaluate blends the
 * inner colour from a 0–100 progress value.
 */
package com.hi1080.windmillcamera.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.util.BitmapUtil;

public class CameraView extends View {
	private final static String TAG = "CameraView";
	
	private Paint mPaint, bgPaint;
	private int viewWidth;
	private RectF oval;
	private int cWidth;
	/**
	 * Inner-shape widths in px set by onMeasure: start is the view width minus 5dp, stop is a
	 * third of the width; both stay 0 until the first measure.
	 */
	private int def_cwidth_start, def_cwidth_stop;
	private ObjectAnimator oa;
	public String path;
	private StateChangeListenter mStateChangeListenter;
	private float bgR;
	private Bitmap button;
	private Context mContext;
	
	private final int TIME= 500;
	
	private boolean state = false;
	/**
	 * ARGB channels, alpha first, passed to Color.argb and to colorEvaluate; both are fully
	 * opaque.
	 */
	private int[] startColor = {0xff, 0xff, 0xff, 0xff};
	private int[] stopColor = {0xff, 0xd4, 0x36, 0x35};
	
	public CameraView(Context context) {
		this(context, null);
	}
	
	public CameraView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	// 如果本手机是平板则将按钮放大
	private Bitmap big(Bitmap bitmap) {
		int height = bitmap.getHeight();
		// Only bitmaps no taller than 83dp go to BitmapUtil.scaleBitmap with 83dp as the target;
		// taller ones are returned unchanged.
		int newH = dp2px(83);

		if (height <= newH) {
			bitmap = BitmapUtil.scaleBitmap(bitmap, newH);
		}
		return bitmap;
	}
	
	private void init() {
		viewWidth = dp2px(70);
		
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.argb(startColor[0], startColor[1], startColor[2], startColor[3]));
		mPaint.setAntiAlias(true);
		
		oval = new RectF();
		
		bgPaint = new Paint();
		bgPaint.setStyle(Paint.Style.STROKE);
		bgPaint.setColor(Color.WHITE);
		bgPaint.setAntiAlias(true);
		
		// onDraw never draws this bitmap; only its width is used, to size the view in onMeasure.
		button = BitmapFactory.decodeResource(getResources(),
				R.drawable.contral_takephoto_shutter);
		// The View constructor has already read android:tag from the layout, so a view tagged
		// "tablet" gets the enlarged bitmap.
		if (getTag()!=null && (getTag() instanceof String) && ((String)getTag()).equals("tablet")) {
			button = big(button);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Both measure specs are ignored: the view is always a square as wide as the shutter
		// bitmap.
		viewWidth = button.getWidth();
		setMeasuredDimension(viewWidth, viewWidth);
		
		// Example: a 210 px bitmap at density 3 gives start 210 - 15 = 195 and stop 70. The oval
		// then spans 8..202, because the integer halves are 105 and 97.
		def_cwidth_start = viewWidth - dp2px(5);
		def_cwidth_stop = viewWidth / 3;
		cWidth = def_cwidth_start;
		oval.set(viewWidth / 2 - cWidth / 2, viewWidth / 2 - cWidth / 2, viewWidth / 2 + cWidth / 2, viewWidth / 2 + cWidth / 2);
		bgPaint.setStrokeWidth(dp2px(1));
		// The 1dp stroke is centred on this radius, which sits 1dp inside half the width, so the
		// ring's outer edge stays inside the view.
		bgR = viewWidth / 2 - dp2px(1);
	}
	
	private int getMeasureWidth(int widthMeasureSpec) {
		int result = viewWidth;
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		
		//该值为具体尺寸
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.UNSPECIFIED) {
			result = (int) mPaint.measureText("") + getPaddingTop() + getPaddingBottom();
		} else {
			result = Math.min(result, specSize);
		}
		return result;
	}
	
	//dp转px
	public int dp2px(float dpValue) {
		// Adding 0.5 rounds to nearest, e.g. 83dp at density 2.75 gives 228.25 + 0.5 = 228 px.
		float scale = mContext.getResources().getDisplayMetrics().density;
		return (int)(dpValue * scale + 0.5f);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(viewWidth / 2, viewWidth / 2, bgR, bgPaint);
		// The corner radius is cWidth while the side is the oval width. At rest the radius is 195
		// on a 195 side, so the shape is a circle; corners only show once the radius falls below
		// half the side.
		canvas.drawRoundRect(oval, cWidth, cWidth, mPaint);
	}
	
	/**
	 * 设置圆形内部颜色
	 */
	public void setInCircleColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}
	
	/**
	 * 设置圆形内部颜色
	 */
	public void setInCircleColor(int[] argb) {
		// Index 0 is alpha, then red, green, blue; the array needs at least four entries.
		int color = Color.argb(argb[0], argb[1], argb[2], argb[3]);
		mPaint.setColor(color);
		invalidate();
	}
	
	
	public void setStartWidth(float width) {
		// The animator in start() calls this through the property "StartWidth", with width falling
		// from start to stop. The radius is width minus stop: with 195/70, width 195 gives 125
		// (still round), and width 70 gives 0, which is clamped to 10, making a 70 px square with
		// 10 px corners.
		oval.set(viewWidth / 2 - width / 2, viewWidth / 2 - width / 2, viewWidth / 2 + width / 2, viewWidth / 2 + width / 2);
		cWidth = (int) width - def_cwidth_stop;
		if (cWidth <= 10) {
			cWidth = 10;
		}
		invalidate();
	}
	
	public void start() {
		state = true;
		
		// Cancelling first stops an earlier start or stop animation from writing widths after this
		// one begins.
		if (oa != null) {
			oa.cancel();
			oa = null;
		}
		
		// Resetting to full size makes the shrink begin from the rest shape even if stop()'s
		// animation was midway.
		cWidth = def_cwidth_start;
		oval.set(viewWidth / 2 - cWidth / 2, viewWidth / 2 - cWidth / 2, viewWidth / 2 + cWidth / 2, viewWidth / 2 + cWidth / 2);
		invalidate();
		oa = ObjectAnimator.ofFloat(this, "StartWidth", cWidth, def_cwidth_stop).setDuration(TIME);
		oa.start();
		
		if (mStateChangeListenter != null) {
			// Called with true, after the animation starts, even if the state was already true.
			mStateChangeListenter.onStateChange(state);
		}
	}
	
	public void stop() {
		state = false;
		if (oa != null) {
			oa.cancel();
			oa = null;
		}
		// Starting at stop + 10 makes setStopWidth's radius (width minus stop) begin at 10, the
		// value start() ends on. With 195/70 the width grows 80 to 195 and the radius 10 to 125.
		cWidth = def_cwidth_stop + 10;
		oval.set(viewWidth / 2 - cWidth / 2, viewWidth / 2 - cWidth / 2, viewWidth / 2 + cWidth / 2, viewWidth / 2 + cWidth / 2);
		invalidate();
		oa = ObjectAnimator.ofFloat(this, "StopWidth", cWidth, def_cwidth_start).setDuration(TIME);
		oa.start();
		
		if (mStateChangeListenter != null) {
			mStateChangeListenter.onStateChange(state);
		}
	}
	
	public void setStopWidth(float width) {
		oval.set(viewWidth / 2 - width / 2, viewWidth / 2 - width / 2, viewWidth / 2 + width / 2, viewWidth / 2 + width / 2);
		// There is no clamp here; widths from stop() never fall below stop + 10, so the radius
		// stays at least 10.
		cWidth = (int) width - def_cwidth_stop;
		Log.e(TAG, "cWidth:"+cWidth+",width:"+(int)width+",oval:"+oval.left+","+oval.top+","+oval.right+","+oval.bottom);
		invalidate();
	}
	
	public void setInCircleColorForProgress(int progress) {
		int[] rgb = colorEvaluate(progress, startColor, stopColor);
		setInCircleColor(rgb);
	}
	
	public boolean isOpen() {
		return state;
	}
	
	public void setStateChangeListenter(StateChangeListenter stateChangeListenter) {
		mStateChangeListenter = stateChangeListenter;
	}
	
	public StateChangeListenter getStateChangeListenter() {
		return mStateChangeListenter;
	}
	
	/**
	 * 从0-100渐变色产生器
	 */
	public static int[] colorEvaluate(int progress, int[] startARGB, int[] endARGB) {
		// Null in either array gives null. Progress 0 or 100 returns the passed array object
		// itself, not a copy.
		if (startARGB == null || endARGB == null) {
			return null;
		}
		
		int[] color = null;
		
		if (progress == 0) {
			color = startARGB;
		} else if (progress == 100) {
			color = endARGB;
		} else {
			color = new int[startARGB.length];
			for (int i=0; i<color.length; i++) {
				int diff = endARGB[i] - startARGB[i];
				float every = diff / 100f;
				// The result is truncated toward zero. Example, progress 50 on channel 1 from 0xff
				// to 0xd4: the diff is -43, -0.43 × 50 = -21.5, which becomes -21, giving 234.
				color[i] = startARGB[i] + (int)(every * progress);
			}
		}
		
		return color;
	}
	
	/**
	 * Fired by start() with true and stop() with false on every call, whether or not the state
	 * changed.
	 */
	public interface StateChangeListenter {
		/**
		 * 当拍摄状态发生变化时会回调此方法
		 * @param state 当前状态，true表示正在拍摄，false表示暂停拍摄
		 */
		public void onStateChange(boolean state);
	}
}
