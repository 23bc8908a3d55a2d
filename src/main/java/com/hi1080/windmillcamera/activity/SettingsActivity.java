/*
 * Shows a settings screen whose camera, drone and joystick pages sit in a ViewPager, led by a
 * TabLayout or, when the root view's tag is "tablet", by a VerticalTabLinearLayout. Each page is a
 * ViewFragment whose view is inflated as soon as it is created, so the activity can look up and
 * wire its controls before the pager attaches them. Taps and seek bar moves update settingCache,
 * most of them also SharedPreferences, and keep the selected and normal marker images in step;
 * onResume redraws those markers and the seek bars from settingCache. Accelerometer calibration
 * runs through MainActivity.AccCalibration, whose callbacks only post Messages to mHandler, which
 * updates the calibration dialog.
 */
package com.hi1080.windmillcamera.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.application.App;
import com.hi1080.windmillcamera.control.FPV;
import com.hi1080.windmillcamera.dialog.UniversalDialog;
import com.hi1080.windmillcamera.model.CameraInfo;
import com.hi1080.windmillcamera.util.SharedPreferencesUtil;
import com.hi1080.windmillcamera.view.VerticalTabLinearLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as listener for every clickable control and both seek bars; the callbacks
 * tell the sources apart by view id.
 */
public class SettingsActivity extends BaseAppCompatActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	public static final String TAG = "SettingsActivity";
	private LinearLayout ll_cancel;
	/**
	 * Set only by initView; on the tablet path it stays null.
	 */
	private TabLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * Pages are added in a fixed order: camera at index 0, drone at 1, joystick at 2.
	 * setCurrentItem(1) relies on this order to open the drone page.
	 */
	private List<Fragment> fragmentList;
	private MyAdapter adapter;

	/**
	 * Set only by initViewForTablet; on the phone path it stays null.
	 */
	private VerticalTabLinearLayout vtLienarLayout;

	private LinearLayout ll_camera_reset;
	private SeekBar sb_camera_brightness;
	private SeekBar sb_camera_contrast;
	private TextView tv_camera_brightness;
	private TextView tv_camera_contrast;

	private LinearLayout ll_drone_calibration;
	private LinearLayout ll_drone_landscape;
	private LinearLayout ll_drone_self;
	private ImageView iv_drone_trim;
	private ImageView iv_drone_landscape;
	private ImageView iv_drone_self;

	private LinearLayout ll_joy_hand;
	private LinearLayout ll_joy_normal;
	private ImageView iv_joy_hand;
	private ImageView iv_joy_normal;

	private LinearLayout ll_joy_us;
	private LinearLayout ll_joy_jpn;

	private ImageView iv_joy_us;
	private ImageView iv_joy_jpn;

	/**
	 * Created on the first calibration dialog by initHandler and reused afterwards;
	 * startAccCalibration's callbacks post to it, so it must exist before calibration starts.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are built fresh in initView, so the fragment manager is not given the saved
		// state from which it would restore the old, empty ones in their place.
		super.onCreate(null);
		View rootView = View.inflate(this, R.layout.activity_settings, null);
		setContentView(rootView);
		// A tag that is not a String, or no tag, sends setup down the phone path.
		if (rootView.getTag() != null && rootView.getTag() instanceof String
				&& ((String) rootView.getTag()).equals("tablet")) {
			initViewForTablet();
			initDataForTablet();
		} else {
			initView();
			initData();
		}
	}

	/**
	 * Handler(Callback) binds to the Looper of the calling thread, here the one running onClick,
	 * so calibration callbacks from any thread end up running there.
	 */
	private void initHandler() {
		if (mHandler == null) {
			mHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// Messages whose obj is not a UniversalDialog still pass through the switch,
					// but they change nothing except the status write on SUCCEED.
					UniversalDialog dialog = null;
					if (msg.obj instanceof UniversalDialog) {
						dialog = (UniversalDialog) msg.obj;
					}
					// FAIL and SUCCEED are CalibrationCallBack status codes sent by result(); 2 is
					// the progress code sent by progress() in startAccCalibration.
					switch (msg.what) {
					case MainActivity.CalibrationCallBack.FAIL:
						if (dialog != null) {
							dialog.hideForID(R.id.ll_calibration_start);
							dialog.hideForID(R.id.ll_calibration_ing);
							// Showing the reset panel and enabling fl_dialog again lets the user
							// retry or dismiss after a failed run.
							dialog.showForID(R.id.ll_calibration_reset);
							dialog.getViewForID(R.id.fl_dialog).setEnabled(true);
						}
						break;
					case MainActivity.CalibrationCallBack.SUCCEED:
						// The status 1 is stored even when the message carries no dialog.
						SharedPreferencesUtil.setAccCalibrationStatus(App.getAppContext(), 1);
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					case 2:// 进度
						if (dialog != null) {
							SeekBar sb = (SeekBar) dialog.getViewForID(R.id.calibration_seekbar);
							TextView tv = (TextView) dialog.getViewForID(R.id.tv_calibration_ing);
							int progress = msg.arg1;
							int lastProgress = msg.arg2;
							// arg2 is the value progress() saw on its previous call; when the two
							// match, the bar and label are left alone. The first call with 0 is
							// skipped, because lastProgress starts at 0.
							if(progress != lastProgress){
								// Progress is counted in 30 steps and capped at 30. For example,
								// 10 gives ceil(1000 / 30) = ceil(33.3) = 34 percent, and any
								// value of 30 or more gives 100.
								int max = 30;
								if(progress > max){
									progress = max;
								}
								sb.setProgress((int) Math.ceil((100f * progress) / max));
								// The label reads the value back from the bar, so it always shows
								// what the bar holds.
								tv.setText(sb.getProgress() + "%");
							}
						}
						break;
					}
					return true;
				}
			});
		}
	}

	/**
	 * The page views already exist when newInstance returns, so every control can be found and
	 * given a listener here, before the pager has shown any page.
	 */
	private void initView() {
		ll_cancel = (LinearLayout) findViewById(R.id.ll_settings_cancel);
		tabLayout = (TabLayout) findViewById(R.id.settings_tabLayout);
		viewPager = (ViewPager) findViewById(R.id.settings_viewPager);
		fragmentList = new ArrayList<>();

		ViewFragment camera = ViewFragment.newInstance(this,
				R.layout.fragment_settings_camera, getResources()
						.getString(R.string.fragment_settings_camera));
		ll_camera_reset = (LinearLayout) camera
				.findViewById(R.id.ll_settings_camera_reset);
		sb_camera_brightness = (SeekBar) camera
				.findViewById(R.id.sb_settings_camera_brightness);
		sb_camera_contrast = (SeekBar) camera
				.findViewById(R.id.sb_settings_camera_contrast);
		tv_camera_brightness = (TextView) camera
				.findViewById(R.id.tv_settings_camera_brightness);
		tv_camera_contrast = (TextView) camera
				.findViewById(R.id.tv_settings_camera_contrast);
		fragmentList.add(camera);

		ViewFragment drone = ViewFragment.newInstance(this,
				R.layout.fragment_settings_drone, getResources()
						.getString(R.string.fragment_settings_drone));
		ll_drone_calibration = (LinearLayout) drone
				.findViewById(R.id.ll_settings_drone_calibration);
		ll_drone_landscape = (LinearLayout) drone
				.findViewById(R.id.ll_settings_drone_landscape);
		ll_drone_self = (LinearLayout) drone
				.findViewById(R.id.ll_settings_drone_self);
		iv_drone_trim = (ImageView) drone
				.findViewById(R.id.iv_settings_drone_trim);
		iv_drone_landscape = (ImageView) drone
				.findViewById(R.id.iv_settings_drone_landscape);
		iv_drone_self = (ImageView) drone
				.findViewById(R.id.iv_settings_drone_self);
		fragmentList.add(drone);

		ViewFragment joy = ViewFragment.newInstance(this,
				R.layout.fragment_settings_joy, getResources()
						.getString(R.string.fragment_settings_joy));
		ll_joy_hand = (LinearLayout) joy
				.findViewById(R.id.ll_settings_joy_hand);
		ll_joy_normal = (LinearLayout) joy
				.findViewById(R.id.ll_settings_joy_normal);
		iv_joy_hand = (ImageView) joy.findViewById(R.id.iv_settings_joy_hand);
		iv_joy_normal = (ImageView) joy
				.findViewById(R.id.iv_settings_joy_normal);
		ll_joy_us = (LinearLayout) joy
				.findViewById(R.id.ll_settings_joy_us);
		ll_joy_jpn = (LinearLayout) joy
				.findViewById(R.id.ll_settings_joy_jpn);
		iv_joy_us = (ImageView) joy.findViewById(R.id.iv_settings_joy_us);
		iv_joy_jpn = (ImageView) joy
				.findViewById(R.id.iv_settings_joy_jpn);
		fragmentList.add(joy);

		// Takes fragmentList by reference, so the order set above is the page and tab order.
		adapter = new MyAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(adapter);

		ll_cancel.setOnClickListener(this);
		ll_camera_reset.setOnClickListener(this);
		ll_drone_calibration.setOnClickListener(this);
		ll_drone_landscape.setOnClickListener(this);
		ll_drone_self.setOnClickListener(this);
		iv_drone_trim.setOnClickListener(this);
		ll_joy_hand.setOnClickListener(this);
		ll_joy_normal.setOnClickListener(this);
		ll_joy_us.setOnClickListener(this);
		ll_joy_jpn.setOnClickListener(this);
		sb_camera_brightness.setOnSeekBarChangeListener(this);
		sb_camera_contrast.setOnSeekBarChangeListener(this);
	}

	/**
	 * Only for the phone layout: it uses tabLayout, which initViewForTablet never sets.
	 */
	private void initData() {
		tabLayout.setupWithViewPager(viewPager);
		float dimension = getResources().getDimension(
				R.dimen.settings_line_lrmargin_width);
		float density = getResources().getDisplayMetrics().density;
		// getDimension returns pixels; dividing by density turns the value into dp, which
		// setIndicator turns back into pixels. For example, 13 px at density 2.0 gives 6.5, cut to
		// 6 dp, which becomes 12 px on a screen whose system density is 2.0.
		int lrmargin = (int) (dimension / density);
		setIndicator(tabLayout, lrmargin, lrmargin);
		// Index 1 is the drone page.
		viewPager.setCurrentItem(1);
		// All three callbacks are empty, so page changes trigger nothing here.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Builds the same three pages and registers the same listeners as initView, but hands the
	 * pager to vtLienarLayout instead of a TabLayout. Both paths must look up the same ids,
	 * because onResume and the listeners use these fields without null checks.
	 */
	private void initViewForTablet() {
		ll_cancel = (LinearLayout) findViewById(R.id.ll_settings_cancel);
		vtLienarLayout = (VerticalTabLinearLayout) findViewById(R.id.view_settings_vtl);
		viewPager = (ViewPager) findViewById(R.id.settings_viewPager);
		fragmentList = new ArrayList<>();

		ViewFragment camera = ViewFragment.newInstance(this,
				R.layout.fragment_settings_camera, getResources()
						.getString(R.string.fragment_settings_camera));
		ll_camera_reset = (LinearLayout) camera
				.findViewById(R.id.ll_settings_camera_reset);
		sb_camera_brightness = (SeekBar) camera
				.findViewById(R.id.sb_settings_camera_brightness);
		sb_camera_contrast = (SeekBar) camera
				.findViewById(R.id.sb_settings_camera_contrast);
		tv_camera_brightness = (TextView) camera
				.findViewById(R.id.tv_settings_camera_brightness);
		tv_camera_contrast = (TextView) camera
				.findViewById(R.id.tv_settings_camera_contrast);
		fragmentList.add(camera);

		ViewFragment drone = ViewFragment.newInstance(this,
				R.layout.fragment_settings_drone, getResources()
						.getString(R.string.fragment_settings_drone));
		ll_drone_calibration = (LinearLayout) drone
				.findViewById(R.id.ll_settings_drone_calibration);
		ll_drone_landscape = (LinearLayout) drone
				.findViewById(R.id.ll_settings_drone_landscape);
		ll_drone_self = (LinearLayout) drone
				.findViewById(R.id.ll_settings_drone_self);
		iv_drone_trim = (ImageView) drone
				.findViewById(R.id.iv_settings_drone_trim);
		iv_drone_landscape = (ImageView) drone
				.findViewById(R.id.iv_settings_drone_landscape);
		iv_drone_self = (ImageView) drone
				.findViewById(R.id.iv_settings_drone_self);
		fragmentList.add(drone);

		ViewFragment joy = ViewFragment.newInstance(this,
				R.layout.fragment_settings_joy, getResources()
						.getString(R.string.fragment_settings_joy));
		ll_joy_hand = (LinearLayout) joy
				.findViewById(R.id.ll_settings_joy_hand);
		ll_joy_normal = (LinearLayout) joy
				.findViewById(R.id.ll_settings_joy_normal);
		iv_joy_hand = (ImageView) joy.findViewById(R.id.iv_settings_joy_hand);
		iv_joy_normal = (ImageView) joy
				.findViewById(R.id.iv_settings_joy_normal);
		ll_joy_us = (LinearLayout) joy
				.findViewById(R.id.ll_settings_joy_us);
		ll_joy_jpn = (LinearLayout) joy
				.findViewById(R.id.ll_settings_joy_jpn);
		iv_joy_us = (ImageView) joy.findViewById(R.id.iv_settings_joy_us);
		iv_joy_jpn = (ImageView) joy
				.findViewById(R.id.iv_settings_joy_jpn);
		fragmentList.add(joy);

		adapter = new MyAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(adapter);
		// By this point the pager already has its adapter.
		vtLienarLayout.setViewPager(viewPager);

		ll_cancel.setOnClickListener(this);
		ll_camera_reset.setOnClickListener(this);
		ll_drone_calibration.setOnClickListener(this);
		ll_drone_landscape.setOnClickListener(this);
		ll_drone_self.setOnClickListener(this);
		iv_drone_trim.setOnClickListener(this);
		ll_joy_hand.setOnClickListener(this);
		ll_joy_normal.setOnClickListener(this);
		ll_joy_us.setOnClickListener(this);
		ll_joy_jpn.setOnClickListener(this);
		sb_camera_brightness.setOnSeekBarChangeListener(this);
		sb_camera_contrast.setOnSeekBarChangeListener(this);
	}

	/**
	 * Only sets the starting page, the drone page at index 1. The tablet path has no tab indicator
	 * to adjust.
	 */
	private void initDataForTablet() {
		viewPager.setCurrentItem(1);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	// Reaches into TabLayout's private tab strip to set equal-width tabs with side margins.
	public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
		Class<?> c = tabs.getClass();
		try {
			// This depends on TabLayout having a private field named "slidingTabIndicator". If that field is
			// absent, the exception is only printed and the tabs keep their default layout.
			Field tabStrip = c.getDeclaredField("slidingTabIndicator");
			tabStrip.setAccessible(true);
			// Assumes the field holds a LinearLayout; any other type throws ClassCastException,
			// which the catch below also only prints.
			LinearLayout llTab = (LinearLayout) tabStrip.get(tabs);
			int left = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem()
							.getDisplayMetrics());
			int right = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources
							.getSystem().getDisplayMetrics());

			// A width of 0 with weight 1 gives every tab an equal share of the strip; padding is
			// cleared so that only the given margins separate the tabs.
			for (int i = 0; i < llTab.getChildCount(); i++) {
				View child = llTab.getChildAt(i);
				child.setPadding(0, 0, 0, 0);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				params.leftMargin = left;
				params.rightMargin = right;
				child.setLayoutParams(params);
				child.invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on every return to the foreground, so the marker images always match settingCache, even
	 * after changes made elsewhere.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (settingCache.isTrimMode()) {
			iv_drone_trim.setImageResource(R.drawable.contral_set_switch_on);
		} else {
			iv_drone_trim.setImageResource(R.drawable.contral_set_switch_off);
		}

		// Joy mode 0 selects the hand option; any other value selects normal.
		if (settingCache.getJoyMode() == 0) {
			iv_joy_hand
					.setImageResource(R.drawable.contral_set_circular_selected);
			iv_joy_normal
					.setImageResource(R.drawable.contral_set_circular_normal);
		} else {
			iv_joy_hand
					.setImageResource(R.drawable.contral_set_circular_normal);
			iv_joy_normal
					.setImageResource(R.drawable.contral_set_circular_selected);
		}

		if (settingCache.isSelf()) {
			iv_drone_self
					.setImageResource(R.drawable.contral_set_circular_selected);
			iv_drone_landscape
					.setImageResource(R.drawable.contral_set_circular_normal);
		} else {
			iv_drone_landscape
					.setImageResource(R.drawable.contral_set_circular_selected);
			iv_drone_self
					.setImageResource(R.drawable.contral_set_circular_normal);
		}

		// Joy hand 1 selects JPN; any other value selects US.
		if (settingCache.getJoyHand() == 1) {
			iv_joy_jpn
					.setImageResource(R.drawable.contral_set_circular_selected);
			iv_joy_us
					.setImageResource(R.drawable.contral_set_circular_normal);
		} else {
			iv_joy_jpn
					.setImageResource(R.drawable.contral_set_circular_normal);
			iv_joy_us
					.setImageResource(R.drawable.contral_set_circular_selected);
		}

		CameraInfo ci = settingCache.getCameraInfo();
		// SeekBar calls onProgressChanged only when the value actually changes. The labels,
		// settingCache and FPV._fpv are therefore refreshed only when the cached value differs
		// from what the bar currently shows.
		sb_camera_brightness.setProgress(ci.getBrightness());
		sb_camera_contrast.setProgress(ci.getContrast());
	}

	/**
	 * Set only when the cancel row is tapped; if the screen closes another way it stays 0, and
	 * onDestroy logs raw epoch milliseconds instead of elapsed time.
	 */
	private long time = 0;

	@Override
	protected void onDestroy() {
		// Logs the milliseconds between the cancel tap and the start, then the end, of
		// super.onDestroy.
		Log.e(TAG, "1:" + (System.currentTimeMillis() - time));
		super.onDestroy();
		Log.e(TAG, "2:" + (System.currentTimeMillis() - time));
	}

	@Override
	public void onClick(View v) {
		// The trim switch is registered by its image, iv_settings_drone_trim, not by a row layout
		// like the other options.
		switch (v.getId()) {
		case R.id.ll_settings_cancel:
			time = System.currentTimeMillis();
			onBackPressed();
			break;
		case R.id.ll_settings_camera_reset:
			CameraInfo cameraInfo = settingCache.getCameraInfo();
			// The cache is set to 50 first; moving the bars then sends 50 to FPV._fpv through
			// onProgressChanged. A bar already at 50 fires no callback, so nothing is sent for it.
			cameraInfo.setBrightness(50);
			cameraInfo.setContrast(50);
			sb_camera_brightness.setProgress(cameraInfo.getBrightness());
			sb_camera_contrast.setProgress(cameraInfo.getContrast());
			break;
		case R.id.ll_settings_drone_calibration:
			showAccCalibrationDialog();
			break;
		case R.id.ll_settings_drone_landscape:
			switchSelfMode(false);
			break;
		case R.id.ll_settings_drone_self:
			switchSelfMode(true);
			break;
		case R.id.iv_settings_drone_trim:
			switchTrimMode();
			break;
		// Normal is joy mode 1 and hand is 0; US is joy hand 0 and JPN is 1, matching the checks
		// in onResume.
		case R.id.ll_settings_joy_normal:
			switchJoyMode(1);
			break;
		case R.id.ll_settings_joy_us:
			switchJoyHand(0);
			break;
		case R.id.ll_settings_joy_hand:
			switchJoyMode(0);
			break;
		case R.id.ll_settings_joy_jpn:
			switchJoyHand(1);
			break;
		}
	}

	/**
	 * initHandler must run before calibration can start, since both callbacks in
	 * startAccCalibration post to mHandler.
	 */
	private void showAccCalibrationDialog() {
		initHandler();
		final UniversalDialog dialog = UniversalDialog.newInstance(this,
				R.layout.dialog_calibration, new int[] { R.id.fl_dialog,
						R.id.fl_calibration_start, R.id.fl_calibration_reset });
		dialog.setOnClickViewListener(new UniversalDialog.OnClickViewListener() {
			@Override
			public void onClickView(View v, int id, UniversalDialog dialog) {
				switch (id) {
				case R.id.fl_dialog:
					dialog.dismiss();
					break;
				// Start and reset take the same path: the in-progress panel is shown and fl_dialog
				// is disabled until the FAIL case enables it again, or SUCCEED dismisses the
				// dialog.
				case R.id.fl_calibration_start:
				case R.id.fl_calibration_reset:
					dialog.hideForID(R.id.ll_calibration_start);
					dialog.hideForID(R.id.ll_calibration_reset);
					dialog.showForID(R.id.ll_calibration_ing);
					dialog.getViewForID(R.id.fl_dialog).setEnabled(false);
					startAccCalibration(dialog);
					break;
				}
			}
		});
		dialog.show();
	}

	/**
	 * Both callbacks only build Messages, carrying the dialog in obj, and post them to mHandler;
	 * all view changes happen in handleMessage.
	 */
	private void startAccCalibration(final UniversalDialog dialog) {
		MainActivity.AccCalibration
				.calibration(new MainActivity.CalibrationCallBack() {
					@Override
					public void result(int status) {
						Message msg = mHandler.obtainMessage();
						msg.what = status;
						msg.obj = dialog;
						mHandler.sendMessage(msg);
					}

					// Belongs to this callback object, so each calibration run starts again from
					// 0. Each Message carries this value before it is updated to the new progress.
					int lastProgress = 0;
					
					@Override
					public void progress(int progress) {
						Log.e(TAG, "校准进度：" + progress);
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						msg.obj = dialog;
						msg.arg1 = progress;
						msg.arg2 = lastProgress ;
						mHandler.sendMessage(msg);
						if(lastProgress != progress){
							lastProgress = progress;
						}
					}
				});
	}

	/**
	 * Updates the markers, settingCache and the JOYHAND preference.
	 */
	private void switchJoyHand(int mode) {
		if (mode == 1) {
			iv_joy_jpn
					.setImageResource(R.drawable.contral_set_circular_selected);
			iv_joy_us
					.setImageResource(R.drawable.contral_set_circular_normal);
		} else {
			iv_joy_jpn
					.setImageResource(R.drawable.contral_set_circular_normal);
			iv_joy_us
					.setImageResource(R.drawable.contral_set_circular_selected);
		}
		settingCache.setJoyHand(mode);
		SharedPreferencesUtil.setInt(this, SharedPreferencesUtil.JOYHAND,
				mode);
	}

	/**
	 * Updates only the markers and settingCache; nothing is written to SharedPreferences here.
	 */
	private void switchJoyMode(int mode) {
		if (mode == 0) {
			iv_joy_hand
					.setImageResource(R.drawable.contral_set_circular_selected);
			iv_joy_normal
					.setImageResource(R.drawable.contral_set_circular_normal);
		} else {
			iv_joy_hand
					.setImageResource(R.drawable.contral_set_circular_normal);
			iv_joy_normal
					.setImageResource(R.drawable.contral_set_circular_selected);
		}
		settingCache.setJoyMode(mode);
	}

	/**
	 * Toggles trim mode. The current value is read once, then the opposite image is shown and the
	 * negated value is stored in both settingCache and the TRIMMODE preference.
	 */
	private void switchTrimMode() {
		boolean mode = settingCache.isTrimMode();

		if (mode) {
			iv_drone_trim.setImageResource(R.drawable.contral_set_switch_off);
		} else {
			iv_drone_trim.setImageResource(R.drawable.contral_set_switch_on);
		}
		settingCache.setTrimMode(!mode);
		SharedPreferencesUtil.setBoolean(this,
				SharedPreferencesUtil.TRIMMODE, !mode);
	}

	/**
	 * true selects self and false selects landscape. The choice goes to the markers, settingCache
	 * and SharedPreferencesUtil.setOnSelf.
	 */
	private void switchSelfMode(boolean mode) {
		if (mode) {
			iv_drone_self
					.setImageResource(R.drawable.contral_set_circular_selected);
			iv_drone_landscape
					.setImageResource(R.drawable.contral_set_circular_normal);
		} else {
			iv_drone_landscape
					.setImageResource(R.drawable.contral_set_circular_selected);
			iv_drone_self
					.setImageResource(R.drawable.contral_set_circular_normal);
		}
		settingCache.setSelf(mode);
		SharedPreferencesUtil.setOnSelf(this, mode);
	}

	/**
	 * fromUser is ignored, so changes from setProgress in onResume or the reset row are handled
	 * the same way as drags: label, cache and FPV._fpv all receive the new value.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.sb_settings_camera_brightness:
			tv_camera_brightness.setText(String.valueOf(progress));
			settingCache.getCameraInfo().setBrightness(progress);
			FPV._fpv.setBrightness(progress, null);
			break;
		case R.id.sb_settings_camera_contrast:
			tv_camera_contrast.setText(String.valueOf(progress));
			settingCache.getCameraInfo().setContrast(progress);
			FPV._fpv.setContrast(progress, null);
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * A FragmentPagerAdapter over a fixed list. Tab titles come from each fragment's toString,
	 * which TabLayout.setupWithViewPager uses as the label.
	 */
	public static class MyAdapter extends FragmentPagerAdapter {
		private List<Fragment> list;

		public MyAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return list.get(position).toString();
		}

	}

	/**
	 * The page view is inflated in newInstance, not in onCreateView, so its children can be looked
	 * up before the fragment is attached. onCreateView returns that same view each time it is
	 * called.
	 */
	public static class ViewFragment extends Fragment {
		private int rootLayoutID;
		private String title;
		private View rootView;

		public static ViewFragment newInstance(Context context,
				int rootLayoutID, String title) {
			ViewFragment fragment = new ViewFragment();
			fragment.rootLayoutID = rootLayoutID;
			fragment.title = title;
			fragment.rootView = View.inflate(context, rootLayoutID, null);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return rootView;
		}

		/**
		 * Looks up ids within the inflated page view, so it works before attachment.
		 */
		public View findViewById(int id) {
			return rootView.findViewById(id);
		}

		@Override
		public String toString() {
			// A null title gives an empty tab label.
			return title != null ? title : "";
		}
	}
}
