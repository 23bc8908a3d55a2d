/*
 * Lets the user draw a route by touch, then replays it as a timed flight in which a circle marker
 * travels along the recorded points while a linked JoystickControlView is pushed toward each
 * segment's heading. Touch events smooth the finger path into pointList, and on release start()
 * launches a worker thread that gives each segment a share of the total time by its length and
 * posts one MoveData per segment to MyHandler. The handler runs an ObjectAnimator that moves the
 * marker through setMove and moves the joystick, and after the last segment ENDMOVE resets
 * everything through clear(). The state field is the shared stop flag: clear() and free() set it
 * to STATE_END and the worker stops at its next check.
 */
package com.hi1080.windmillcamera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.activity.MainActivity;
import com.hi1080.windmillcamera.util.PointUtil;

import java.util.ArrayList;

/**
 *
 * 轨迹绘制View
 */

public class TrackDrawView extends ImageView {
    public static final String TAG = "TrackDrawView";
	private Paint mPaint;
	private Paint trackPaint;
	private Path path;
	private Path trackPath;
	private Path trackPathTemp;
	private float lastX, lastY;
	
	private Paint cPaint;
	private int cX;
	private int cY;
	/**
	 * Radius of the marker circle; init replaces it with half the width of the
	 * contral_track_circle bitmap, so a 30 px wide image gives 15.
	 */
	private int cR = 15;
	
	private int viewWidth;
	private int viewHeight;
	

	private int lineWidth = 5;
	
	/**
	 * Touch coordinates are clamped to this inset from each edge; init sets it to 0, so they are
	 * clamped to the view's bounds.
	 */
	private int touch_Padding = cR;
	private final static int STARTMOVE = 0;
	private final static int ENDMOVE = 1;
	
	private Thread thread;//绘制线程
    private Handler mHandler;
    
    private MoveData data;
	private JoystickControlView jcv;
	private ObjectAnimator oa=null;
	 
    private final static int STATE_END = 3;
    private final static int STATE_MOVE = 2;
    
    /**
     * Starts at 0, which is neither STATE_MOVE nor STATE_END, so the first ACTION_DOWN begins a
     * path. It is written on the UI side and read by the flight thread as its stop flag.
     */
    private int state;
    
    private float trackLastX;
    private float trackLastY;
    
    private long lastShowToastTime;
    
	private Context mContext;
	/**
	 * 当前摇杆是否移动过
	 */
	private boolean isMoved = false;
	/**
	 * 轨迹绘制平均耗费时间
	 */
	private final int aveSleepTime      = 200;
	private final int LOW_SPEED     = 50;
	private final int DEFAULT_SPEED = 45;
	private int speed               = DEFAULT_SPEED;
	/**
	 * 点之间绘制耗费时间
	 */
	private int sleepTime           = aveSleepTime;
	/**
	 * 轨迹路径
	 */
	private Path residueTrack;
	/**
	 * 点集合
	 */
	private ArrayList<Point> pointList;
	/**
	 * 当前是否在跟踪
	 */
    private boolean isTracking      = false;
    /**
     * 轨迹路径上是否绘制小圆点
     */
    private boolean hasData         = false;
    /**
     * 保存移动点的索引
     */
    private int count               = 1;
    
	public TrackDrawView(Context context) {
		this(context, null);
	}
	
	public TrackDrawView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
	}
 
	public TrackDrawView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        mContext = context;
		init();
	}
 
	private void init() {
		lineWidth = (int) getResources().getDimension(R.dimen.track_path_width);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(getResources().getColor(R.color.colorTrack));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(lineWidth);
		
		trackPaint = new Paint();
		trackPaint.setAntiAlias(true);
		trackPaint.setColor(getResources().getColor(R.color.colorTrack));
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(lineWidth);
		
		cPaint = new Paint();
		cPaint.setAntiAlias(true);
		cPaint.setColor(getResources().getColor(R.color.colorTrack));
		
		path = new Path();
		trackPath = new Path();
		pointList = new ArrayList<Point>();
		data = new MoveData();
		// Created during construction, so its messages are handled on the thread that constructs
		// the view.
		mHandler	= new MyHandler(this);
		
		Bitmap bitmap = BitmapFactory.decodeResource (getResources(), R.drawable.contral_track_circle);
		cR= (bitmap.getWidth()>>1);
		
		touch_Padding = 0;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	/**
	 * 获取高度
	 * @param heightMeasureSpec
	 * @return
	 */
	private int getMeasureHeight(int heightMeasureSpec) {
        int result = dp2px(300);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.UNSPECIFIED) {
			result = (int) mPaint.measureText("") + getPaddingLeft()
					+ getPaddingRight();
		} else {
			result = Math.min(result, specSize);
		}
		return result;
	}

    /**
     * 获取宽度
     * @param widthMeasureSpec
     * @return
     */
	private int getMeasureWidth(int widthMeasureSpec) {
        int result = dp2px(300);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.UNSPECIFIED) {
			result = (int) mPaint.measureText("") + getPaddingTop()
					+ getPaddingBottom();
		} else {
			result = Math.min(result, specSize);
		}
		return result;
	}

	/**
	 * sp to px
	 * @param spValue
	 * @return
	 */
	public int sp2px(float spValue) {
		final float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * dp to px
	 * @param dpValue
	 * @return
	 */
	public int dp2px(float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		} else {
			float x = event.getX();
			float y = event.getY();
			if (x < touch_Padding) {
				x = touch_Padding;
			}
			if (x > getWidth() - touch_Padding) {
				x = getWidth() - touch_Padding;
			}
			if (y < touch_Padding) {
				y = touch_Padding;
			}
			if (y > getHeight() - touch_Padding) {
				y = getHeight() - touch_Padding;
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 重新开始画轨迹路线
				if(state==STATE_MOVE){
					// 清空画布
					clear();
							
				}else{
					path.moveTo(x,y);
					pointList.add(new Point((int)x, (int)y));
					lastX = x;
					lastY = y;
					
					invalidate();
					
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// 重新开始画轨迹路线
				if(lastX==0&&lastY==0){
					path.moveTo(x,y);
					pointList.add(new Point((int)x, (int)y));
					lastX = x;
					lastY = y;
					invalidate();
					return true;
				}
				// 画加位移阀值
				if (Math.abs(x - lastX) > 10 || Math.abs(y - lastY) > 10) {
					path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
					
					pointList.add(new Point(((int) (lastX + x)/ 2), ((int) (lastY + y) / 2)));
					lastX = x;
					lastY = y;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				// A single point has no segment to fly, so it is discarded.
				if(pointList.size()>1){
					start();
				}else{
					clear();
				}
				break;
			}

		}
		return true;
	}
	
	/**
	 * The ObjectAnimator calls this through the "move" property on each frame with a point from
	 * QuadTypeEvaluator. The first call after a reset anchors trackPath and sets hasData, which
	 * makes onDraw show the marker.
	 */
	public void setMove( Point p){
		if(!hasData){
			trackPath.moveTo(p.x, p.y);
			trackLastX = p.x;
			trackLastY = p.y;
			
			hasData = true;
		}
		
		cX = p.x;
		cY = p.y;
		trackPathTemp = new Path();
		trackPathTemp.set(getResidueTrack(cX, cY, count));
		
		invalidate();
	}
	
	/**
     * 获取剩余轨迹路径
     * @return  
     */
    public Path getResidueTrack(int x,int y,int c) {
        if(residueTrack==null){
        	residueTrack=new Path();
        }else{
        	residueTrack.reset();
        }
        for (int i = c; i < pointList.size(); i++) {
			Point p1 = pointList.get(i - 1);
			Point p2 = pointList.get(i);
			if (i == c) {
				residueTrack.moveTo(x,y);
				residueTrack.quadTo(x,y,p1.x,p1.y);
			}
			residueTrack.quadTo(p1.x, p1.y,p2.x,p2.y);
		
		}
        
        return residueTrack;
    }
	
	/**
	 * The point is not used; each call makes getResidueTrack start one point later.
	 */
	public void setTrack(Point p){
		count++;
		invalidate();
		
	}
	
	public void setJoystickControlView(JoystickControlView jcv){
		this.jcv = jcv;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, mPaint);
		
		// hasData is false until the first setMove, so the marker appears only once a flight's
		// animator is running.
		if(hasData){
			canvas.drawCircle(cX, cY, cR, cPaint);
		}else{
			canvas.drawPath(path, mPaint);
		}
	}
	
	public void clear(){
		
		// Set first so the flight thread stops at its next state check; the interrupt cuts its
		// current sleep short.
		state   = STATE_END;	
	
		if(oa!=null){
			oa.cancel();
			oa=null;
		}
		
		if(thread!=null){
			thread.interrupt();
			thread=null;
		}
		
		if(mHandler!=null){
			// Drops segment messages already posted but not yet handled, so no animation starts
			// after the reset.
			mHandler.removeMessages(STARTMOVE);
		}
		
		if(jcv!=null){
			jcv.reset();
		}
		
		count = 1;
		hasData = false;
		path.reset();
		trackPath.reset();
		Log.e(TAG,"clear:"+pointList.size());
		pointList.clear();
		lastX   = 0;
	    lastY   = 0;
	  
		invalidate();
	}
	
	
	public ArrayList<Point> getPointList() {
		return pointList;
	}

	public Path getDrawPath(){
		return path;
	}
	
	
	
	
	/**
	 * 获取点集合的长度
	 * @return
	 */
	public int geAllPointLenght(){
		int lenght=0;
		if(pointList.size()>0){
			for (int i = 1; i < pointList.size(); i++) {
				Point point1 = pointList.get(i-1);
				Point point2 = pointList.get(i);
				int x1 = point1.x;
				int y1 = point1.y;
				int x2 = point2.x;
				int y2 = point2.y;
				lenght+=PointUtil.calculate2PointDistance(x1, y1, x2, y2);
				
			}
		}
		return lenght;
	}
	
	/**
	 * 开始轨迹飞行
	 */
	public void start(){
        if(pointList.size()>0){
			// A start during a flight begins nothing; it only refreshes lastShowToastTime once 2 s
			// have passed since the last refresh.
			if(state==STATE_MOVE){
		        long time = System.currentTimeMillis();
		        if(time-lastShowToastTime>2000)
		        {
		            lastShowToastTime = time;
		        }
			}else{
				if(trackPath!=null){
					trackPath.reset();
				}
				isTracking = true;
				isMoved    = false;
				// Hides the marker until the first setMove of this flight.
				hasData = false;
				// The flight reads its own copy of the points and keeps its own handler, as clear()
				// empties the list and free() drops mHandler on this thread while the flight runs.
				final float allLenght=geAllPointLenght();
				final ArrayList<Point> pointList = new ArrayList<Point>(this.pointList);
				final Handler handler = mHandler;
				thread = new Thread(){
					
					@Override
					public void run() {
	
						Log.e(TAG,"轨迹飞行总长度："+allLenght);
						int allTime=0;
						if(pointList.size()>0){
							// The flight lasts 200 ms per segment in total, shared by length: with
							// segments of 30 and 10 px, allTime is 400 ms and they get 300 and 100
							// ms.
							allTime=(pointList.size()-1)*aveSleepTime;
						}
						long startTime = System.currentTimeMillis() ;
						for (int i = 0; i < pointList.size(); i++) {
							// Checked before each point, so clear() and free() end the flight
							// here.
							if(state!=STATE_MOVE){
								break;
							}
							if(i>0){
								
								Point point1 = new Point(pointList.get(i-1).x,pointList.get(i-1).y);
								Point point2 = new Point(pointList.get(i).x,pointList.get(i).y);
								int x1 = point1.x;
								int y1 = point1.y;
								int x2 = point2.x;
								int y2 = point2.y;								
								int degress=PointUtil.calculate2PointDegrees(x1, y1, x2, y2);
								int towPoint_d = (int)PointUtil.calculate2PointDistance(x1, y1, x2, y2);	
								int towPoint_t = (int) (towPoint_d/allLenght*allTime);
								sleepTime = towPoint_t;
								// Each segment has its own MoveData, which its message carries to the
								// handler's thread.
								MoveData data = new MoveData();
								if(jcv!=null){
									if(MainActivity.speed == MainActivity.L_SPEED)
									{
										speed = LOW_SPEED;
									} else {
										speed = DEFAULT_SPEED;
									}
									// Joystick deflection toward the segment's heading: with
									// getCenterX() 200 and speed 45 it is (100 - 4) * 45 / 127 =
									// 34 after truncation; the low-speed setting uses 50 and gives
									// 37.
									int d = (int)((jcv.getCenterX()/2f-4f)*(speed/127f));
									data.jcvMove = PointUtil.calculateCenterToCircle(jcv.getCenterX(), jcv.getCenterY(), d, degress);
								}								
								data.point1 = point1;
								data.point2 = point2;
								data.duration = towPoint_t;
								Message msg   = handler.obtainMessage(STARTMOVE, data);
								handler.sendMessage(msg);
								try {
									// Sleeping for the segment's share paces the messages to each
									// animator's duration; an interrupt ends the sleep early and
									// the state check then ends the loop.
									Thread.sleep(sleepTime);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

							}

						}
						
						long endTime =System.currentTimeMillis() ;
						Log.e(TAG,"计划程序时间："+allTime+",实际总时间："+(endTime-startTime));
						isTracking = false;
						// ENDMOVE is sent only if the handler has handled at least one segment of
						// this flight; the handler then resets the joystick and calls clear().
						if(isMoved) {
							isMoved = false;
							state = STATE_END;
							handler.sendEmptyMessage(ENDMOVE);
						}

					}
					
				};	
				// Set before the thread starts, since the loop breaks on its first check unless
				// state is STATE_MOVE.
				state = STATE_MOVE;
				thread.start();
				
			}
		
        }
        
		
	}
	
	
	/**
	 * Stops a flight like clear() but keeps the drawn route, and drops the handler together with
	 * any pending STARTMOVE or ENDMOVE messages.
	 */
	public void free(){
		// As in clear(), the flight loop breaks at its next check.
		state = STATE_END;
		if(thread!=null){
			thread.interrupt();
			thread=null;
		}
		
		if(mHandler!=null){
			mHandler.removeMessages(STARTMOVE);
			mHandler.removeMessages(ENDMOVE);
			mHandler = null;
		}
		
		if(jcv!=null){
			jcv.reset();
		}
		
	}
	
	public boolean isTracking() {
		return isTracking;
	}

	/**
	 * One segment of a flight: the marker's start and end points, its duration in ms, and the
	 * joystick target, which stays null when no joystick is linked.
	 */
	static class MoveData  {
		
		public int duration;
		public Point point1;
		public Point point2;
		public float[] jcvMove;
	}
	
	/**
	 * Linear interpolation truncated to ints: from (0,0) to (10,5) at t = 0.5 it gives (5,2).
	 */
	static class QuadTypeEvaluator implements TypeEvaluator<Point>{

		@Override
		public Point evaluate(float t, Point startValue, Point endValue) {
			Point point=new Point();
			point.x=(int) (startValue.x + (endValue.x-startValue.x)*t);
			point.y=(int) (startValue.y + (endValue.y-startValue.y)*t);
			return point;
		}
		
	}
	
	static class MyHandler extends Handler {
		private TrackDrawView dv;
		private QuadTypeEvaluator mQuadTypeEvaluator;
		private LinearInterpolator mLinearInterpolator;
		private AnimatorListenerAdapter mAnimatorListenerAdapter;
		public MyHandler(TrackDrawView dravView) {
			dv              = dravView;
			mQuadTypeEvaluator = new QuadTypeEvaluator();
			mLinearInterpolator = new LinearInterpolator();
			mAnimatorListenerAdapter = new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);

				}

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					// Each segment's animation start advances the residue index by one.
					dv.setTrack(dv.data.point1);
				}
				

			};

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STARTMOVE:
					dv.data = (MoveData) msg.obj;
					// Only one segment animates at a time; one still running is cut off when the
					// next message arrives.
					if(dv.oa !=null){
						dv.oa.cancel();
						dv.oa=null;
					}
					
					// The "move" property name makes the animator call setMove(Point) with values
					// from the evaluator.
					dv.oa=ObjectAnimator.ofObject(dv, "move", mQuadTypeEvaluator, dv.data.point1,dv.data.point2);
					dv.oa.setInterpolator(mLinearInterpolator);
					dv.oa.setDuration(dv.data.duration);
					dv.oa.addListener(mAnimatorListenerAdapter);
					dv.oa.start();
					
					if(dv.jcv!=null&&dv.data.jcvMove != null){
						dv.jcv.move(dv.data.jcvMove[0], dv.data.jcvMove[1]);
						dv.jcv.callOnMoveChange();
					}
					// The flight thread reads this flag before it sends ENDMOVE.
					if(!dv.isMoved) {
						dv.isMoved = true;
					}
				break;
			case ENDMOVE:
				if(dv.jcv!=null){
					dv.jcv.reset();
					dv.jcv.callOnMoveChange();
				}
				dv.clear();
				break;
			default:
				break;
			}

		}

	}
	
}
