package com.hi1080.windmillcamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hi1080.windmillcamera.R;

/**
 * 竖向Tab指示栏,通过setViewPager与ViewPager关联
 */
public class VerticalTabLinearLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
	public static final String TAG = "VerticalTabLinearLayout";
	private Paint indicatorPaint, selectPaint;
	private int indicatorColor, selectColor, textColor;
	private int indicatorWidth, indicatorHeight;
	private Rect indicatorRect, selectRect;
	private int width, height;
	private ViewPager viewPager;
	private int itemCount;
	private int startPositionOffsetPixels = -1;
	private int pageScrollState;
	private boolean isSlide = false;
	private int curr=-1;
	
	public VerticalTabLinearLayout(Context context) {
		this(context, null);
	}
	
	public VerticalTabLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerticalTabLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		// LinearLayout skips onDraw unless this is turned off, and the indicator would never be
		// drawn.
		setWillNotDraw(false);
		indicatorColor = getResources().getColor(R.color.colorSettingsPointer);
		textColor = getResources().getColor(R.color.colorWhite);
		selectColor = getResources().getColor(R.color.colorSettingsBg);
		indicatorRect = new Rect();
		selectRect = new Rect();
		// The indicator is a 2 dp bar on the left edge; selectRect covers the full width.
		indicatorWidth = dp2px(2);
		indicatorPaint = new Paint();
		indicatorPaint.setColor(indicatorColor);
		selectPaint = new Paint();
		selectPaint.setColor(selectColor);
	}
	
	/**
	 * UI宽高
	 * @param w
	 * @param h
	 * @param oldw
	 * @param oldh
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
	}
	
	/**
	 * 设置ViewPager
	 * @param vp
	 */
	public void setViewPager(ViewPager vp) {
		if (vp != null) {
			viewPager = vp;
			viewPager.addOnPageChangeListener(this);
			// The pager must already have an adapter. The tab count is read once, so later adapter
			// changes do not rebuild the tabs.
			itemCount = viewPager.getAdapter().getCount();
			removeAllViews();
			int textHeight = dp2px(100);
			// Indicator height equals tab height, so tab i spans i*h to (i+1)*h.
			indicatorHeight = textHeight;
			for (int i = 0; i < itemCount; i++) {
				TextView textView = new TextView(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, textHeight);
				textView.setLayoutParams(lp);
				textView.setText(viewPager.getAdapter().getPageTitle(i));
				textView.setTextColor(textColor);
				textView.setTextSize(20);
				textView.setGravity(Gravity.CENTER);
				// The tag holds the page index used by the click handler.
				textView.setTag(i);
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getTag() instanceof Integer) {
							viewPager.setCurrentItem((Integer) v.getTag());
						}
					}
				});
				addView(textView);
			}
			// The pager's current page is selected now, as no page change may come before it is shown.
			onPageSelected(viewPager.getCurrentItem());
		}
	}
	
	/**
	 * sp转px
	 * @param spValue
	 * @return
	 */
	public int sp2px(float spValue) {
		final float fontScale = getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * dp转px
	 * @param dpValue
	 * @return
	 */
	public int dp2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * 绘制图层
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(selectRect, selectPaint);
		canvas.drawRect(indicatorRect, indicatorPaint);
	}
	
	/**
	 * 滑动ViewPager,移动指示器位置
	 * @param position
	 * @param positionOffset
	 * @param positionOffsetPixels
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// curr stays -1 until setViewPager selects the pager's page, and until then neither branch
		// moves the rects. Toward the next page: with h = 300 px, curr 1 and offset 0.5, top =
		// 450. Toward the previous page: with curr 2 and offset 0.25, top = 600 - 225 = 375. Jumps
		// of more than one page leave the rects unchanged.
		if(curr == position){
			int top = curr * indicatorHeight + (int) (indicatorHeight * positionOffset);
			indicatorRect.set(0, top, indicatorWidth, indicatorHeight + top);
			selectRect.set(0, top, width, indicatorHeight + top);
		}else if (curr>position&&(curr-position==1) ){
			int top = curr * indicatorHeight - (int) (indicatorHeight * (1-positionOffset));
			indicatorRect.set(0, top, indicatorWidth, indicatorHeight + top);
			selectRect.set(0, top, width, indicatorHeight + top);
		}		
		invalidate();
	}
			  
	/**
	 * 滑动ViewPager,形成选中色差异
	 * @param position
	 */
	@Override
	public void onPageSelected(int position) {
		// The selected tab's text takes the indicator colour; all others return to the normal text
		// colour.
		curr = position;
		for (int i = 0; i < getChildCount(); i++) {
			// view必然是textView,因为里面只能添加textView
			View v = getChildAt(i);
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				if (position == i) {
					tv.setTextColor(indicatorColor);
				} else {
					tv.setTextColor(textColor);
				}
			}
		}
	}

	/**
	 * 滑动ViewPager,获取当前的滑动状态
	 * @param state
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		// Only stored; nothing in this class reads it.
		pageScrollState = state;
	}
}
