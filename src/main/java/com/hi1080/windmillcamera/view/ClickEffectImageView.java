/*
 * Draws an optional icon bitmap and text, both taken from custom attributes, centred over an
 * ImageView whose own image stays invisible until touched. Pressing fades the image's alpha to 255
 * in 100 ms, and lifting or cancelling fades it back to 0. The alpha field tracks the fade so a
 * reversed fade starts where the last one stopped. onMeasure fixes the icon and text positions.
 * When both are present, it splits them vertically around the centre with a small margin. The
 * click listener runs only from onTouchEvent, on a release inside the view.
 */
package com.hi1080.windmillcamera.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.hi1080.windmillcamera.R;

/**
 * 带点击效果的ImageView
 */
public class ClickEffectImageView extends ImageView {

	private static final String TAG = "ClickEffectImageView";
	
	private static final int TIME = 100;//动画进行的时间
	
	private View.OnClickListener mOnClickListener;
	
	private Bitmap icon;
	private String text = null;
	
	private Rect viewRect;
	private int width, height;//ImageView本身的宽高
	private Paint paint;
	private int textX, textY, textW, textH;//text的最终显示位置
	private int iconX, iconY, iconW, iconH;//icon的最终显示位置
	/**
	 * Updated by setImageAlpha, so startAnim always begins from the alpha actually shown.
	 */
	private int alpha = 0;
	
	private int iconAndTextMargin;
	private float textSize;
	private ObjectAnimator oa;
	
	/**
	 * 0 means use the bitmap's own size.
	 */
	private int imgMinWidth, imgMinHeight;//icon的最小尺寸
	
	public ClickEffectImageView(Context context) {
		this(context, null);
	}
	
	public ClickEffectImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ClickEffectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClickEffectImageView);
		int icon_id = ta.getResourceId(R.styleable.ClickEffectImageView_cei_icon, -1);
		// -1 means the attribute is absent, so no icon is drawn.
		if (icon_id != -1) {
			this.icon = BitmapFactory.decodeResource(getResources(), icon_id);
		}
		text = ta.getString(R.styleable.ClickEffectImageView_cei_text);
		// Defaults to 13sp when the attribute is absent.
		textSize = ta.getDimension(R.styleable.ClickEffectImageView_cei_textSize, sp2px(13));
		
		imgMinWidth = (int) ta.getDimension(R.styleable.ClickEffectImageView_cei_iconMinWidth, 0);
		imgMinHeight = (int) ta.getDimension(R.styleable.ClickEffectImageView_cei_iconMinHeight, 0);
		ta.recycle();
		
		init();
	}
	
	private void init() {
		
		// The image starts invisible and only shows during a press fade.
		setImageAlpha(0);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		
		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		paint.setTypeface(font);
		
		iconAndTextMargin = dp2px(5);
		
		Log.e(TAG, "textSize:"+textSize);
		viewRect = new Rect();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		// Local coordinates, matching event.getX/getY in onTouchEvent.
		viewRect.set(0, 0, width, height);
		
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float top = fontMetrics.top;
		float bottom = fontMetrics.bottom;
		
		if (icon != null) {
			// The icon size is the larger of the attribute minimum and the bitmap size: a minimum
			// of 48 with a 36 px bitmap gives 48, while a minimum of 24 gives 36.
			if (imgMinWidth == 0) {
				imgMinWidth = icon.getWidth();
			} else if (imgMinWidth < icon.getWidth()) {
				imgMinWidth = icon.getWidth();
			}
			if (imgMinHeight == 0) {
				imgMinHeight = icon.getHeight();
			} else if (imgMinHeight < icon.getHeight()) {
				imgMinHeight = icon.getHeight();
			}
			
			iconW = imgMinWidth;
			iconH = imgMinHeight;
			// A shift right by one halves the value for centring, e.g. width 100 and iconW 48 give
			// 26.
			iconX = (width - iconW) >> 1;
			iconY = (height - iconH) >> 1;
			Log.e(TAG, "iconW:"+iconW+",iconH:"+iconH);
		}
		
		if (text != null) {
			textW = (int) paint.measureText(text);
			textH = (int) (top - bottom);
			textX = (width - textW) >> 1;
		
			//以文字上下边界的中点对齐到视图中心
			textY = (int) ((height >> 1) - top / 2.0f - bottom / 2.0f);
		}
		
		if (icon != null && text != null) {
			// Shift by half the icon height plus half the margin: iconH 48 and margin 15 give 24 +
			// 7 = 31 px up for the icon and down for the text.
			iconY = iconY - (iconH >> 1) - (iconAndTextMargin >> 1);
			textY = textY + (iconH >> 1) + (iconAndTextMargin >> 1);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (icon != null) {
			// The whole bitmap is stretched into the iconW × iconH box. It is drawn after super,
			// so the icon and text stay opaque over the fading image.
			canvas.drawBitmap(icon, 
					new Rect(0,0,icon.getWidth(),icon.getHeight()), 
					new Rect(iconX, iconY, iconX + iconW, iconY + iconH), paint);
		}
		
		if (text != null) {
			canvas.drawText(text, textX, textY, paint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//按下时,渐变为不透明
			startAnim(alpha, 255);
			break;
		case MotionEvent.ACTION_UP:
			//手指松开时,开始渐变回原状态
			startAnim(alpha, 0);
			//在区域内抬起才算点击
			if (mOnClickListener != null && viewRect.contains((int)event.getX(), (int)event.getY())) {
				mOnClickListener.onClick(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A parent took the gesture: fade back as on release, without a click.
			startAnim(alpha, 0);
			break;
		}
		// Returning true for every event keeps the gesture here, so UP and CANCEL are delivered.
		return true;
	}
	
	/**
	 * 开始渐变动画
	 */
	private void startAnim(int startValue, int endValue) {
		if (oa != null) {
			oa.cancel();
			oa = null;
		}
		// "ImageAlpha" resolves to the setImageAlpha override below, stepping int values over 100
		// ms.
		oa = ObjectAnimator.ofInt(this, "ImageAlpha", startValue, endValue);
		oa.setDuration(TIME);
		oa.start();
	}
	
	@Override
	public void setImageAlpha(int alpha) {
		super.setImageAlpha(alpha);
		this.alpha = alpha;
	}
	
	//dp转px
	public int dp2px(float dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		return (int)(dpValue * scale + 0.5f);
	}
	
	//sp转px
	public int sp2px(float spValue) {
		// scaledDensity includes the user's font-size setting, unlike density in dp2px.
		float fontScale = getResources().getDisplayMetrics().scaledDensity;
		return (int)(spValue * fontScale + 0.5f);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mOnClickListener = l;
	}
}
