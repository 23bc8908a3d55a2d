/*
 * Home screen with a side drawer, shortcuts to the Wi-Fi settings and the gallery, and a start
 * button that shrinks while pressed and opens MainActivity when released inside it. A single
 * ValueAnimator field, va, drives the button's scale, and vaValue holds the current scale so each
 * new animation continues from where the last one stopped. The activity itself is the animator's
 * update listener and, only for a release inside the button, its end listener, which starts
 * MainActivity. Back closes an open drawer first; otherwise a second press within two seconds is
 * needed to leave.
 */
package com.hi1080.windmillcamera.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.control.FPV;
import com.hi1080.windmillcamera.other.DrawerLayoutTool;
import com.hi1080.windmillcamera.util.PermissionsCheckerUtil;
import com.hi1080.windmillcamera.util.ToastUtil;
import com.hi1080.windmillcamera.view.MyFrameLayout;

/**
 * 首页
 */
public class HomeActivity extends BaseAppCompatActivity implements View.OnClickListener,
        ValueAnimator.AnimatorUpdateListener,Animator.AnimatorListener {
    public static final String TAG="HomeActivity";

    private DrawerLayout dl_side;

    private FrameLayout fl_side;

    private ImageView iv_wifi;

    private ImageView iv_gallery;

    private ImageView iv_community;

    private ImageView iv_me;

    private ImageView iv_fold;

    private ListView lv_side;
    private ToastUtil toastUtil;

    private ValueAnimator va;
    /**
     * Current scale of the start button, kept between 0.8 and 1 and updated on each animation
     * frame.
     */
    private float vaValue=1f;
    /**
     * Milliseconds for a full change between scale 1 and 0.8; a partial change gets a proportional
     * share.
     */
    private static final int TIME=200;


    private MyFrameLayout fl_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preference data is loaded before the layout is set and the views are set up.
        settingCache.initSharedPreferencesData(this);
        setContentView(R.layout.activity_home);
        FPV.init();
        toastUtil=new ToastUtil();
        initView();
    }


    private void initView() {
        PermissionsCheckerUtil.isGrantExternalRW(this);
        fl_side=(FrameLayout)findViewById(R.id.ll_home_side);
        dl_side=(DrawerLayout)findViewById(R.id.dl_home_side);
        iv_fold=(ImageView)findViewById(R.id.iv_home_fold);
        iv_wifi=(ImageView)findViewById(R.id.iv_home_wifi);
        iv_gallery=(ImageView)findViewById(R.id.iv_home_gallery);
        iv_community=(ImageView)findViewById(R.id.iv_home_community);
        iv_me=(ImageView)findViewById(R.id.iv_home_me);

        fl_start=(MyFrameLayout)findViewById(R.id.fl_home_start);

        lv_side=(ListView)findViewById(R.id.lv_home_side);
        iv_fold.setOnClickListener(this);
        iv_wifi.setOnClickListener(this);
        iv_gallery.setOnClickListener(this);
        iv_community.setOnClickListener(this);
        iv_me.setOnClickListener(this);

        fl_start.setOnClickListener(this);
        fl_start.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (va != null) {
                            // A cancelled restore still ends; without its listener it opens nothing.
                            va.removeAllListeners();
                            va.cancel();
                            va = null;
                        }
                        // Shrinks from the current scale to 0.8; e.g. from 1 the duration is
                        // (1-0.8)/0.2*200 = 200 ms, and from 0.9 it is 100 ms.
                        va = ValueAnimator.ofFloat(vaValue, 0.8f);
                        va.addUpdateListener(HomeActivity.this);
                        va.setDuration((int)((vaValue-0.8f)/0.2f*TIME));
                        va.start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (va != null) {
                            // The press animation carries no end listener, so cancelling it opens
                            // nothing.
                            va.cancel();
                            va = null;
                        }
                        va = ValueAnimator.ofFloat(vaValue, 1f);
                        va.addUpdateListener(HomeActivity.this);
                        // E.g. released at scale 0.9, the restore takes (1-0.9)/0.2*200 = 100 ms.
                        va.setDuration((int)((1f-vaValue)/0.2f*TIME));
                        // MainActivity is opened from onAnimationEnd, and only when the finger
                        // lifts inside the button. Releasing outside, or a cancel, just restores
                        // the size.
                        if(event.getAction()==MotionEvent.ACTION_UP && fl_start.isTouchUpInView(event)){
                            va.addListener(HomeActivity.this);
                        }
                        va.start();
                        break;
                }

                // Returning false leaves the event to the view's own touch handling as well.
                return false;
            }
        });
        DrawerLayoutTool.initListView(lv_side);
        dl_side.addDrawerListener(new DrawerLayout.DrawerListener() {
            boolean isOpen=false;
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // The fold icon switches once the drawer is more than half open and switches back
                // below that.
                if(slideOffset>0.5f){
                    iv_fold.setImageResource(R.drawable.home_icon_cancel);
                }else{
                    iv_fold.setImageResource(R.drawable.home_icon_unfold);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if(drawerView==fl_side) {
                    iv_fold.setImageResource(R.drawable.home_icon_cancel);
                    isOpen = true;
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if(drawerView==fl_side) {
                    iv_fold.setImageResource(R.drawable.home_icon_unfold);
                    isOpen=false;
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_home_fold:
                if(dl_side.isDrawerOpen(Gravity.START)){
                    dl_side.closeDrawer(Gravity.START);
                }else{
                    dl_side.openDrawer(Gravity.START);
                }
                break;
            case R.id.iv_home_wifi:
                // Opens the system Wi-Fi settings screen.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.iv_home_gallery:
                startActivity(new Intent(this,GalleryActivity.class), v);
                break;
            case R.id.iv_home_community:
                toastUtil.show(getResources().getString(R.string.home_unfunc));
               break;
            case R.id.iv_home_me:
                toastUtil.show(getResources().getString(R.string.home_unfunc));
                break;

        }
    }

    /**
     * Starts at 0, so the first back press always shows the exit hint.
     */
    private long lastClikeBackKeyTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isCon=false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.e(TAG," KeyEvent.KEYCODE_BACK");
            // With the drawer open, back only closes it and isCon stays false.
            if(dl_side.isDrawerOpen(Gravity.START)){
                dl_side.closeDrawer(Gravity.START);
            }else {
                long currentTime = System.currentTimeMillis();
                // E.g. a press 1500 ms after the hint is passed to super and leaves the screen;
                // one 2500 ms after shows the hint again and restarts the two-second window.
                if (currentTime - lastClikeBackKeyTime > 2000) {
                    ToastUtil.showToast(getResources().getString(R.string.again_click_exit));
                    lastClikeBackKeyTime = currentTime;
                } else {
                    isCon = super.onKeyDown(keyCode, event);
                }
            }
        }else {
            isCon = super.onKeyDown(keyCode, event);
        }
        return isCon;
    }

    /**
     * 动画
     */

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Stored so that an interrupted animation's replacement starts from the scale already
        // reached.
        vaValue = (float)animation.getAnimatedValue();

        fl_start.setScaleX(vaValue);
        fl_start.setScaleY(vaValue);
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Reached only for an animator given this listener, which happens on a release inside the
        // button.
        Intent intent=new Intent(this,MainActivity.class);
        startActivity(intent, fl_start);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
