/*
 * Plays a list of MP4 files whose paths arrive in the launching Intent, with a seek bar, a
 * play/pause toggle, skip buttons, delete and share. The video length comes from
 * MediaMetadataRetriever and sets the seek bar range. Each start of playback submits a
 * SeekBarThread that polls the VideoView every 100 ms. The title, control and bottom panels hide
 * on a timer kept in clickHandler; touches and taps restart or cancel that timer. The shared
 * fields time, flage, isPlay and inPause carry the playback position and state between the click
 * handlers, the lifecycle callbacks and the prepared listener.
 */
package com.hi1080.windmillcamera.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.constants.Constants;
import com.hi1080.windmillcamera.control.FPV;
import com.hi1080.windmillcamera.util.AnimUtil;
import com.hi1080.windmillcamera.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class PlayMp4Activity extends BaseAppCompatActivity implements View.OnClickListener{
	public static final String TAG = "PlayMp4Activity";
	private LinearLayout backLayout;
	private VideoView vv_mp4;
	private RelativeLayout rl_video_ctrl;//视频播放面板
	private RelativeLayout video_all_layout;
	private FrameLayout video_top_layout;//视频播放title面板
	private LinearLayout bottom_allLayout;//视频播放底部
	private LinearLayout video_export_layout;//导出
	private LinearLayout video_trash_layout;//删除
	private ImageView video_fast_layout;//快退
	private ImageView video_reterat_layout;//快进
	private String mp4Path= "";
	/**
	 * Set by pausePlay and read by startplay: true means playback was paused on purpose at the
	 * position saved in time, so the next start resumes there.
	 */
	private boolean flage = false;
	private MediaMetadataRetriever retriever;
	private TextView video_long_time_tv;
	private TextView video_current_time_tv;
	private SeekBar video_seekbar;
	/**
	 * Last saved playback position in milliseconds; the prepared listener seeks here after
	 * onPause, and it is reset to 0 when the video completes.
	 */
	private int time;
	private boolean isPlay = false;
	/**
	 * False while the user drags the seek bar, so the polling task does not overwrite the thumb
	 * position.
	 */
	private boolean isRefresh = true;
	private boolean inPause;
	/**
	 * Duration in milliseconds from the file metadata; the skip buttons use a fifth of it as their
	 * step.
	 */
	private int videoTime;
	private Thread thread;
	private ImageView video_start_iv;
	private clickHandler ch;
	/**
	 * The only message clickHandler acts on; when it arrives, all panels are hidden.
	 */
	private static final int MSG_CLICK = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_mp4);
		//获取MP4视频路径
		paths = getIntent().getStringArrayListExtra("paths");
		index = getIntent().getIntExtra("index", 0);
		// index defaults to 0 and must be a valid position in paths, because get throws otherwise.
		mp4Path = paths.get(index);
		//初始化VideoView
		initView();

		//播放视频
		initVideo(mp4Path);
		autoShowHideNextAndPrev();
	}

	/**
	 * Paths of the videos that can be browsed; index points at the one playing and is moved by
	 * playNext and playPrev.
	 */
	private ArrayList<String> paths;
	private int index;

	private void initView() {
		video_seekbar = (SeekBar) findViewById(R.id.video_seekbar);
		video_current_time_tv = (TextView) findViewById(R.id.video_current_time_tv);
		video_long_time_tv = (TextView) findViewById(R.id.video_long_time_tv);
		video_start_iv = (ImageView) findViewById(R.id.video_start_iv);
		video_start_iv.setOnClickListener(this);
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		rl_video_ctrl = (RelativeLayout) findViewById(R.id.rl_video_ctrl);//视频播放面板
		backLayout.setOnClickListener(this);
		vv_mp4 = (VideoView) findViewById(R.id.vv_mp4);
		video_all_layout = (RelativeLayout) findViewById(R.id.video_all_layout);
		video_all_layout.setOnClickListener(this);
		video_top_layout = (FrameLayout) findViewById(R.id.video_top_layout);//视频播放title面板
		bottom_allLayout = (LinearLayout) findViewById(R.id.bottom_all_layout);//视频播放底部
		video_export_layout = (LinearLayout) findViewById(R.id.video_export_layout);//导出
		video_export_layout.setOnClickListener(this);
		video_trash_layout = (LinearLayout) findViewById(R.id.video_trash_layout);//删除
		video_trash_layout.setOnClickListener(this);
		video_fast_layout = (ImageView) findViewById(R.id.iv_video_fast);
		video_fast_layout.setOnClickListener(this);
		video_reterat_layout = (ImageView) findViewById(R.id.iv_video_reterat);
		video_reterat_layout.setOnClickListener(this);
		ch = new clickHandler();
		// Pins the VideoView to all four parent edges so it fills the whole layout.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																				   ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		vv_mp4.setLayoutParams(layoutParams);
		video_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			// On release, resumes from the chosen position, starts a new polling task (the old one
			// ended when playback paused), and restarts the auto-hide timer.
			public void onStopTrackingTouch(SeekBar seekBar) {
				isRefresh = true;
				time = seekBar.getProgress();
				video_fast_layout.setEnabled(true);
				video_reterat_layout.setEnabled(true);
				video_start_iv.setImageResource(R.drawable.video_icon_play);
				video_current_time_tv.setText(ShowTime(seekBar.getProgress()));
				vv_mp4.seekTo(seekBar.getProgress());
				vv_mp4.start();
				isPlay = true;
				thread = new Thread(new SeekBarThread());
				FPV.threadPool.submit(thread);
				resetTime();
			}
			
			// Pausing here makes the running polling task leave its loop, since it only runs while
			// the video is playing.
			public void onStartTrackingTouch(SeekBar seekBar) {
				isRefresh = false;
				vv_mp4.pause();
			}
			
			// Only user drags seek live; progress set by the polling task just updates the time
			// label, so it does not seek against itself.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				video_current_time_tv.setText(ShowTime(progress));
				if (fromUser) {
					vv_mp4.seekTo(progress);
				}
			}
		});

		// At the end, cancels auto-hide so all panels stay visible, rewinds the saved position to
		// 0 and disables skipping until playback starts again.
		vv_mp4.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				ch.removeMessages(MSG_CLICK);
				video_top_layout.setVisibility(View.VISIBLE);
				rl_video_ctrl.setVisibility(View.VISIBLE);
				bottom_allLayout.setVisibility(View.VISIBLE);
				video_start_iv.setImageResource(R.drawable.video_icon_pause);
				time = 0;//当视频播放完之后将时间设为0
				video_fast_layout.setEnabled(false);
				video_reterat_layout.setEnabled(false);
				flage = false;
				isPlay = false;
				video_seekbar.setProgress(video_seekbar.getMax());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		video_top_layout.setVisibility(View.GONE);
		bottom_allLayout.setVisibility(View.GONE);
		// Playback starts only once the player is prepared: after a pause it seeks to the saved
		// time, otherwise to 0, then shows the duration and starts a polling thread.
		vv_mp4.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			public void onPrepared(MediaPlayer mp) {
				if (inPause) {
					vv_mp4.seekTo(time);
				} else {
					vv_mp4.seekTo(0);
				}
				vv_mp4.start();
				video_long_time_tv.setText(ShowTime(vv_mp4.getDuration()));
				isPlay = true;
				thread = new Thread(new SeekBarThread());
				thread.start();
				flage = false;
			}
		});

	}

	/**
	 * Suspends any playing video, replaces the retriever, and reads the duration in milliseconds
	 * into videoTime and the seek bar maximum. If the duration key is missing, extractMetadata
	 * returns null and parseInt throws; every throwable is rethrown unchecked.
	 */
	private void initVideo(final String mp4Path) {
		try {
			if (vv_mp4 != null && vv_mp4.isPlaying()) {
				vv_mp4.suspend();
			}
			if (retriever != null) {
				retriever.release();
				retriever = null;
			}
			retriever = new MediaMetadataRetriever();    //解析视频文件
			retriever.setDataSource(this, Uri.parse(mp4Path)); //根据视频文件路径初始化
			String viodeTimeSt = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			videoTime = Integer.parseInt(viodeTimeSt);
			video_seekbar.setMax(videoTime);
			vv_mp4.setVideoPath(mp4Path);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Expects index + 1 to be within paths; the new video starts from the prepared listener once
	 * setVideoPath finishes preparing.
	 */
	public void playNext() {
		mp4Path = paths.get(++index);
		initVideo(mp4Path);
		isPlay = true;
		video_fast_layout.setEnabled(true);
		video_reterat_layout.setEnabled(true);
		autoShowHideNextAndPrev();
	}

	/**
	 * Mirror of playNext; expects index - 1 to be at least 0.
	 */
	public void playPrev() {
		mp4Path = paths.get(--index);
		initVideo(mp4Path);
		isPlay = true;
		video_fast_layout.setEnabled(true);
		video_reterat_layout.setEnabled(true);
		autoShowHideNextAndPrev();
	}

	public void autoShowHideNextAndPrev() {
	}

	/**
	 * Saving the position and setting inPause lets the prepared listener resume from here when the
	 * video is prepared again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		inPause = true;
		time = vv_mp4.getCurrentPosition();
		Log.e("videotime", time + "");
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.video_trash_layout:
			//删除
			pausePlay();
			ToastUtil.showDelDialog(this, mp4Path, new ToastUtil.DelMethod() {
				
				public void deleteImp() {
					File file = new File(mp4Path);
					if (file.exists()) {
						file.delete();
						onBackPressed();
					}
				}
				
				public void cancelImp() {
				}
			});
			break;
		case R.id.video_export_layout:
			//分享
			pausePlay();
			shareMsg("share", "", mp4Path);
			break;
		case R.id.video_all_layout:
			// Tapping the video toggles the panels; when they become visible, the hide timer is
			// started so they disappear again.
			setLayoutAnimStart(video_top_layout.getVisibility() != View.VISIBLE);
			if (video_top_layout.getVisibility() == View.VISIBLE) {
				resetTime();
			}
			break;
		// Each skip moves a fifth of the duration, for example with videoTime 60000 a rewind from
		// 30000 lands at 18000; startplay then continues playback.
		case R.id.iv_video_fast:
			//快退
			vv_mp4.seekTo(vv_mp4.getCurrentPosition() - videoTime / 5);
			time = vv_mp4.getCurrentPosition();
			Log.e("videoTime", time + "");
			video_start_iv.setImageResource(R.drawable.video_icon_play);
			startplay();
			break;
		case R.id.iv_video_reterat:
			//快进
			vv_mp4.seekTo(vv_mp4.getCurrentPosition() + videoTime / 5);
			time = vv_mp4.getCurrentPosition();
			Log.e("videoTime", time + "");
			video_start_iv.setImageResource(R.drawable.video_icon_play);
			startplay();
			break;
		case R.id.video_start_iv:
			// isPlay decides the toggle direction, not the player's own state.
			if (isPlay) {
				pausePlay();
			}else{
				startplay();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Saves the position and sets flage so startplay resumes at it; the cancelled hide message
	 * keeps the panels from hiding during the pause.
	 */
	public void pausePlay() {
		video_start_iv.setImageResource(R.drawable.video_icon_pause);
		time = vv_mp4.getCurrentPosition();
		isPlay = false;
		flage=true;
		vv_mp4.pause();
		setLayoutAnimStart(video_top_layout.getVisibility() != View.VISIBLE);
		ch.removeMessages(MSG_CLICK);
	}


	/**
	 * Has three cases: already playing only refreshes the saved position; paused on purpose
	 * (flage) resumes at time; otherwise, as after completion, it resets the seek bar range from
	 * the player and starts at time. Every case submits a new polling task.
	 */
	public void startplay() {
		if(vv_mp4.isPlaying()){
			time = vv_mp4.getCurrentPosition();
			flage=true;
			isPlay = true;
			Log.e("PlayMp4Activity", "1 -- flage = true , isPlay = false , vv_mp4.isPlaying() = true");
		}else{
			if(flage){
				vv_mp4.seekTo(time);
				vv_mp4.start();
				isPlay = true;
				flage=false;
				video_fast_layout.setEnabled(true);
				video_reterat_layout.setEnabled(true);
				Log.e("PlayMp4Activity", "2 -- flage = false , isPlay = true , vv_mp4.isPlaying() = false");
				video_start_iv.setImageResource(R.drawable.video_icon_play);
			}else{
				video_seekbar.setMax(vv_mp4.getDuration());
				vv_mp4.seekTo(time);
				isPlay = true;
				vv_mp4.start();
				video_fast_layout.setEnabled(true);
				video_reterat_layout.setEnabled(true);
				Log.e("PlayMp4Activity", "3 --  isPlay = true , vv_mp4.isPlaying() = false,flage = "+flage);
				video_start_iv.setImageResource(R.drawable.video_icon_play);
			}
		}
		thread = new Thread(new SeekBarThread());
		FPV.threadPool.submit(thread);
	}

	/**
	 * Runs until the video stops playing, so every start or resume needs a new instance.
	 */
	class SeekBarThread implements Runnable{

		public void run() {
			while(vv_mp4.isPlaying()){
				if (isRefresh) {
					video_seekbar.setProgress(vv_mp4.getCurrentPosition());
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Converts milliseconds to "mm:ss", or "h:mm:ss" from one hour. For example, 125400 ms gives
	 * 125 s, which is 2 minutes and 5 seconds, shown as "02:05"; 65 minutes show as "1:05:00".
	 */
	public String ShowTime(int time){
		// Integer division drops the sub-second part, so 1999 ms shows as one second.
		time /=1000;
		int minute = time / 60;
		int hour = minute / 60;
		int second = time % 60;
		minute %= 60;
		if (hour > 0) {
			return String.format("%d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d",minute, second);
	}


	/**
	 * Picks the share MIME type from the file extension; an empty path shares text only, and an
	 * existing file that is neither a picture nor mp4 gets no type or stream.
	 */
	public void shareMsg(String activityTitle, String msgText,
						 String imgPath) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain");
		} else {
			File f = new File(imgPath);
			// The path is lowercased first, so "clip.MP4" gives "mp4"; with no dot, lastIndexOf is
			// -1 and the whole lowercased path becomes the suffix.
			String suffix = imgPath.toLowerCase().substring(imgPath.lastIndexOf('.') + 1);
			if (f != null && f.exists() && f.isFile() && isPic(suffix)) {
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			} else if (f != null && f.exists() && f.isFile() && suffix.equals("mp4") ){
				intent.setType("video/*");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}

		intent.putExtra(Intent.EXTRA_TEXT, msgText);

		startActivity(Intent.createChooser(intent, activityTitle));

	}

	private boolean isPic(String suffix) {
		return suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("png");
	}

	/**
	 * When hidden, the top and bottom panels become INVISIBLE and keep their space, while the
	 * control panel becomes GONE; clearing old animations first stops a running one from fighting
	 * the new one.
	 */
	private void setLayoutAnimStart(boolean isShow) {
		AnimUtil animUtil = AnimUtil.getInstance(this);
		video_top_layout.clearAnimation();
		bottom_allLayout.clearAnimation();
		video_top_layout.startAnimation(isShow ? animUtil.getBackEnterAnim() : animUtil.getBackExitAnim());
		rl_video_ctrl.startAnimation(isShow ? animUtil.getBottomEnterAnim() : animUtil.getBottomExitAnim());
		bottom_allLayout.startAnimation(isShow ? animUtil.getBottomEnterAnim() : animUtil.getBottomExitAnim());
		video_top_layout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		bottom_allLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		rl_video_ctrl.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Runs on the thread that created it, which is the main thread in initView, so it may change
	 * views directly.
	 */
	private class clickHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CLICK:
				setLayoutAnimStart(false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Removing the pending message first means only the last call counts: panels hide
	 * Constants.HIDI_VIEW_DELAY_TIME after the latest touch.
	 */
	public void resetTime() {
		ch.removeMessages(MSG_CLICK);
		ch.sendEmptyMessageDelayed(MSG_CLICK, Constants.HIDI_VIEW_DELAY_TIME);
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			// The retriever is released here because it holds native resources; the polling task
			// stops on its own once the video stops playing.
			if (retriever != null) {
				retriever.release();
				retriever = null;
			}
			if (thread != null) {
				thread = null;
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}

	}

	/**
	 * While a finger is down the pending hide is cancelled, and lifting it restarts the timer; the
	 * event is still passed on normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (ch.hasMessages(MSG_CLICK)) {
				ch.removeMessages(MSG_CLICK);
			}
			break;

		case MotionEvent.ACTION_UP:
			resetTime();
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	// Rethrows any throwable (including checked ones) without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased at runtime, so the original throwable propagates as is; the
		// RuntimeException return type lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}

}
