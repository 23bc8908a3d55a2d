/*
 * Phone-number and SMS-code login screen with a side drawer. Text watchers keep isPhoneOK and
 * isCodeOk current; setLoginButton enables login only when both hold, and the get-code button is
 * enabled for a valid number when no countdown runs. Sending a code records the time and starts a
 * countdown thread that only posts COUNTDOWN_STATR, one COUNTDOWN_ING per second and COUNTDOWN_END
 * to mHandler, which makes every view change. The code check runs on another thread and posts
 * PHONECODE_TRUE or PHONECODE_FALSE. The send time is stored in onDestroy and read back in
 * onResume, so the wait between requests outlasts the screen.
 */
package com.hi1080.windmillcamera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.application.App;
import com.hi1080.windmillcamera.other.DrawerLayoutTool;
import com.hi1080.windmillcamera.util.SharedPreferencesUtil;
import com.hi1080.windmillcamera.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sms.SmsCodeService;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseAppCompatActivity implements View.OnClickListener {

    public static final String TAG = "LoginActivity";

    private ImageView iv_fold, iv_wifi;
    private ListView lv_side;
    private DrawerLayout dl_side;
    private FrameLayout fl_side;
    private EditText et_phone, et_code;
    private FrameLayout fl_getcode, fl_login;
    private TextView tv_getcode;
    private View iv_clear;
    /**
     * Epoch milliseconds of the last code request; 0 means none is pending. It is cleared after a
     * successful check, so the stored value then starts no countdown.
     */
    private long lastSendCodeTime;

    private Handler mHandler;
    private Thread countDownThread;
    private Thread checkThread;
    private boolean isCountDown = false;
    private boolean isPhoneOK = false;
    private boolean isCodeOk = false;

    /**
     * Message codes for mHandler; the three countdown codes come from countDownThread and the two
     * check codes from checkThread.
     */
    private static final int COUNTDOWN_ING = 0;
    private static final int COUNTDOWN_END = 1;
    private static final int COUNTDOWN_STATR = 2;
    private static final int PHONECODE_TRUE = 3;
    private static final int PHONECODE_FALSE = 4;

    /**
     * Seconds the get-code button stays disabled after a request; onResume multiplies it by 1000
     * to compare with elapsed milliseconds.
     */
    private static final int COUNTDOWN_TIME = 60;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        // The handler must exist before any thread posts to it; threads start only from clicks or
        // onResume, which come after onCreate.
        initHandler();
    }


    private void initHandler() {
        // Built on the main thread, so this callback runs there and is the one place the worker
        // threads' results reach the views.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    /**
                     * 倒计时正在进行
                     */
                    case COUNTDOWN_ING:
                        // arg1 carries the seconds left, shown as e.g. "42s".
                        tv_getcode.setText(msg.arg1 + "s");
                        break;
                    /**
                     * 倒计时结束
                     */
                    case COUNTDOWN_END:
                        isCountDown = false;
                        tv_getcode.setText(getResources().getString(R.string.login_msg_code));
                        String phone = et_phone.getText().toString();
                        // The button comes back only if the number typed at that moment is valid.
                        if (isPhoneNum(phone)) {
                            fl_getcode.setEnabled(true);
                        }
                        break;
                    /**
                     * 初始化倒计时
                     */
                    case COUNTDOWN_STATR:
                        isCountDown = true;
                        // While isCountDown is true the phone watcher will not re-enable the
                        // button, even for a valid number.
                        fl_getcode.setEnabled(false);
                        break;

                    case PHONECODE_TRUE:
                        // Cleared so the value stored in onDestroy is 0 and no countdown reappears
                        // on the next visit.
                        lastSendCodeTime = 0;
                        startHomeActivity(fl_login);
                        break;

                    case PHONECODE_FALSE:
                        ToastUtil.showToast("手机号或验证码错误");
                        break;
                }
                return true;
            }
        });
    }


    private void initView() {
        fl_side = (FrameLayout) findViewById(R.id.ll_home_side);
        lv_side = (ListView) findViewById(R.id.lv_home_side);
        dl_side = (DrawerLayout) findViewById(R.id.dl_home_side);

        iv_fold = (ImageView) findViewById(R.id.iv_home_fold);
        iv_wifi = (ImageView) findViewById(R.id.iv_home_wifi);
        iv_fold.setOnClickListener(this);
        iv_wifi.setOnClickListener(this);

        et_phone = (EditText) findViewById(R.id.et_login_phone);
        et_code = (EditText) findViewById(R.id.et_login_code);
        fl_getcode = (FrameLayout) findViewById(R.id.fl_login_getcode);
        tv_getcode = (TextView) findViewById(R.id.tv_login_getcode);
        fl_login = (FrameLayout) findViewById(R.id.fl_login_button);
        // Both buttons start disabled; only the text watchers and the countdown end enable them.
        fl_login.setEnabled(false);
        fl_getcode.setEnabled(false);
        fl_getcode.setOnClickListener(this);
        fl_login.setOnClickListener(this);
        findViewById(R.id.ll_login_next).setOnClickListener(this);
        iv_clear = findViewById(R.id.iv_login_clear);
        iv_clear.setOnClickListener(this);
        iv_clear.setVisibility(View.INVISIBLE);

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example "12345678901" starts with 1 and has 11 digits, so it is valid;
                // "1234" is not.
                String phone = s.toString();
                if (isPhoneNum(phone)) {
                    isPhoneOK = true;
                    setLoginButton();
                    if (!fl_getcode.isEnabled() && !isCountDown) {
                        fl_getcode.setEnabled(true);
                    }
                } else {
                    isPhoneOK = false;
                    setLoginButton();
                    if (fl_getcode.isEnabled()) {
                        fl_getcode.setEnabled(false);
                    }
                }

                // The clear icon shows only while the field has text; INVISIBLE keeps its space in
                // the layout.
                if (phone.length() > 0) {
                    if (iv_clear.getVisibility() != View.VISIBLE) {
                        iv_clear.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (iv_clear.getVisibility() == View.VISIBLE) {
                        iv_clear.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly five characters count as a complete code; the characters themselves are
                // not checked.
                if (s.length() == 5) {
                    isCodeOk = true;
                    setLoginButton();
                } else {
                    isCodeOk = false;
                    setLoginButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        DrawerLayoutTool.initListView(lv_side);
        dl_side.addDrawerListener(new DrawerLayout.DrawerListener() {
            boolean isOpen = false;

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The fold icon switches at half open while the drawer is dragged.
                if (slideOffset > 0.5) {
                    iv_fold.setImageResource(R.drawable.home_icon_cancel);
                } else {
                    iv_fold.setImageResource(R.drawable.home_icon_unfold);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Only the side panel counts; other drawers leave the icon as it is.
                if (drawerView == fl_side) {
                    iv_fold.setImageResource(R.drawable.home_icon_cancel);
                    isOpen = true;
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (drawerView == fl_side) {
                    iv_fold.setImageResource(R.drawable.home_icon_unfold);
                    isOpen = false;
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home_fold:
                if (dl_side.isDrawerOpen(Gravity.START)) {
                    dl_side.closeDrawer(Gravity.START);
                } else {
                    dl_side.openDrawer(Gravity.START);
                }
                break;

            case R.id.iv_home_wifi:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;

            case R.id.iv_login_clear:
                et_phone.setText("");
                break;

            case R.id.fl_login_getcode:
                sendCode();
                break;
            case R.id.fl_login_button:
                login();
                break;
            case R.id.ll_login_next:
                // Skipping login goes to the home screen the same way a successful check does.
                startHomeActivity(v);
                break;
        }
    }

    private void login() {
        String phone = et_phone.getText().toString();
        String code = et_code.getText().toString();
        checkPhoneAndCode(phone, code);
    }

    private void checkPhoneAndCode(final String phone, final String code) {
        // A previous check thread is interrupted and replaced, so checkThread always refers to the
        // latest request.
        if (checkThread != null) {
            checkThread.interrupt();
            checkThread = null;
        }

        checkThread = new Thread() {
            @Override
            public void run() {
                // SmsCodeService.check runs off the UI thread; only its boolean result is posted
                // back.
                mHandler.sendEmptyMessage(SmsCodeService.check(phone, code) ? PHONECODE_TRUE : PHONECODE_FALSE);
            }
        };

        checkThread.start();
    }


    private void sendCode() {
        String phone = et_phone.getText().toString();
        startSendCode(phone);
        // The time is taken after the request is issued, and the full 60-second wait starts at
        // once.
        lastSendCodeTime = System.currentTimeMillis();
        countDown(COUNTDOWN_TIME);
    }

    private void startSendCode(String phone) {
        SmsCodeService.sendCode(phone);
    }

    /**
     * 判断是否是手机号
     *
     * @param phoneNum 手机号
     * @return 是返回true ，不是返回false
     */
    public boolean isPhoneNum(String phoneNum) {
        // Anchored pattern, so the whole string must match.
        String reg = "^[1][0-9]{10}$"; //以1开头的11位数字
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(phoneNum);
        return m.matches();
    }

    /**
     * The enabled state is changed only when it differs from the wanted one.
     */
    private void setLoginButton() {
        if (isCodeOk && isPhoneOK) {
            if (!fl_login.isEnabled()) {
                fl_login.setEnabled(true);
            }
        } else if (fl_login.isEnabled()) {
            fl_login.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The later of the stored time and the field is kept, so a code asked for before a pause
        // is not lost. For example, 20 000 ms elapsed gives countDown(40), and 59 500 ms gives
        // countDown(1). A stored 0 is far in the past, so no countdown starts.
        lastSendCodeTime = Math.max(lastSendCodeTime, SharedPreferencesUtil.getLastGetCodeTime(App.getAppContext()));
        // Elapsed milliseconds since the last request; the countdown resumes only when it is under
        // 60 000.
        long time = System.currentTimeMillis() - lastSendCodeTime;
        if (time < COUNTDOWN_TIME * 1000) {
            countDown(COUNTDOWN_TIME - (int) (time / 1000));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stored so a later instance's onResume can continue the wait.
        SharedPreferencesUtil.setLastGetCodeTime(App.getAppContext(), lastSendCodeTime);
    }

    private void startHomeActivity(View v) {
        // Opens the home screen, then leaves this one through onBackPressed.
        startActivity(new Intent(LoginActivity.this, HomeActivity.class), v);
        onBackPressed();
    }

    /**
     * 倒计时
     */
    public void countDown(final int time) {
        // Only one countdown runs at a time; the new thread's COUNTDOWN_STATR keeps isCountDown
        // true after the old one stops.
        if (countDownThread != null) {
            countDownThread.interrupt();
            countDownThread = null;
        }

        countDownThread = new Thread() {
            int t = time;

            @Override
            public void run() {
                // Sent before the first tick so the button is disabled and the flag set before any
                // number appears.
                mHandler.sendEmptyMessage(COUNTDOWN_STATR);
                while (t > 0) {
                    try {
                        Message msg = mHandler.obtainMessage();// 获得更新UI的对象
                        msg.what = COUNTDOWN_ING;// 设置消息的标识
                        msg.arg1 = t;// 设置消息的携带数据
                        mHandler.sendMessage(msg);// 发出消息
                        sleep(1000);// 线程休眠一秒钟
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // A newer countdown has replaced this one, which ends without END.
                        return;
                    } finally {
                        // The finally block lowers t even on interrupt. countDown(3) shows 3s, 2s,
                        // 1s a second apart, then sends END about three seconds after the start.
                        t--;
                    }
                }
                mHandler.sendEmptyMessage(COUNTDOWN_END);
            }
        };
        countDownThread.start();
    }
}
