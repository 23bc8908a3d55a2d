/*
 * Runs the flight screen of a camera aircraft controller: it links to the FPV camera, decodes its
 * H.264 stream, parses telemetry from the serial channel, and turns stick, button, tilt and trim
 * input into static control fields that FlyController sends. The background sources (the
 * one-second tick thread, the decode thread, the serial and video callbacks, the calibration
 * thread and the banner executor) do not touch views; they post to mainHandler, which makes every
 * UI, lock and link change on the main thread. Link detection runs through isConnect(), which
 * posts MSG_LINK_ON or MSG_LINK_OFF on a change; those start or stop the decoder and redraw the
 * status icons. onCreate must run initView before initData and initFPV, onResume restarts the
 * preview, and onPause ends any capture before it releases the decoder.
 */
package com.hi1080.windmillcamera.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.easyview.bean.ParamsBean;
import com.easyview.listener.IRespondListener;
import com.easyview.listener.IVideoDataListener;
import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.application.App;
import com.hi1080.windmillcamera.application.AppSettingCache;
import com.hi1080.windmillcamera.codec.DecodeOut;
import com.hi1080.windmillcamera.codec.DecodeThread;
import com.hi1080.windmillcamera.codec.jni.Main;
import com.hi1080.windmillcamera.codec.openGL.EVRender;
import com.hi1080.windmillcamera.constants.Constants;
import com.hi1080.windmillcamera.control.CRC16;
import com.hi1080.windmillcamera.control.FPV;
import com.hi1080.windmillcamera.control.FlyControlThread;
import com.hi1080.windmillcamera.control.FlyController;
import com.hi1080.windmillcamera.dialog.UniversalDialog;
import com.hi1080.windmillcamera.manager.WifiControlManager;
import com.hi1080.windmillcamera.model.CameraInfo;
import com.hi1080.windmillcamera.model.ResponseInfo;
import com.hi1080.windmillcamera.thread.CountDownThread;
import com.hi1080.windmillcamera.thread.FindFileTask;
import com.hi1080.windmillcamera.thread.RecordThread;
import com.hi1080.windmillcamera.thread.TakePictureThread;
import com.hi1080.windmillcamera.util.AnimUtil;
import com.hi1080.windmillcamera.util.BitmapUtil;
import com.hi1080.windmillcamera.util.ConverterUtil;
import com.hi1080.windmillcamera.util.MediaUtil;
import com.hi1080.windmillcamera.util.SensorUtil;
import com.hi1080.windmillcamera.util.SharedPreferencesUtil;
import com.hi1080.windmillcamera.util.WakeLockUtil;
import com.hi1080.windmillcamera.view.CameraSlideSwitchView;
import com.hi1080.windmillcamera.view.CameraView;
import com.hi1080.windmillcamera.view.InfoLayout;
import com.hi1080.windmillcamera.view.JoystickControlView;
import com.hi1080.windmillcamera.view.MySurfaceView;
import com.hi1080.windmillcamera.view.SlideUnlockView;
import com.hi1080.windmillcamera.view.TrackDrawView;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements DecodeOut so that DecodeThread can hand decoded frames back through onFrame and call
 * onRestartRecord. The single View.OnClickListener serves every clickable control registered in
 * initView and branches on the view id.
 */
public class MainActivity extends BaseAppCompatActivity implements View.OnClickListener,DecodeOut{

    /**
     * Speed levels that toggleSpeed cycles through and stores in the static speed field: low (30)
     * first, then medium (60), then high (100), then back to low.
     */
    public static final int H_SPEED = 100;
    public static final int L_SPEED = 30;
    public static final int M_SPEED = 60;
    public static final String TAG = "MainActivity";
    /**
     * Control panels found in initView. switchFull and messages 23 and 24 animate ll_top,
     * ll_center, ll_speed, ll_takeoff and ll_bottom in and out.
     */
    private LinearLayout ll_top, ll_left, ll_right, ll_bottom,ll_center;
    private LinearLayout ll_settings,ll_emergency;
    private LinearLayout ll_rightjoy;
    private LinearLayout ll_speed,ll_takeoff;
    private LinearLayout ll_delay,ll_shoot;
    private LinearLayout ll_gallery;
    private LinearLayout ll_delay_time;

    private LinearLayout ll_takepic_or_video;
    private TextView tv_delay_time,tv_comeraTime;
    private CameraView view_takepic_video;
    private ImageView iv_home, iv_track, iv_3d,iv_hide,iv_settings, iv_emergency,iv_gsensor;
    private ImageView iv_speed,iv_takeoff_land;
    private ImageView iv_delay,iv_shoot,iv_gallery;
    private ImageView iv_battery,iv_wifi,iv_flow;
    private ImageView iv_left_UpBtn,iv_left_LeftBtn,iv_left_RigthBtn,iv_left_DownBtn;
    private ImageView iv_right_UpBtn,iv_right_LeftBtn,iv_right_RigthBtn,iv_right_DownBtn;
    /**
     * Trim button rows. onResume shows them only when appSetting.isTrimMode() is true, so trim
     * input is reachable only in that mode.
     */
    private LinearLayout ll_LRtrim,ll_UDtrim;
    private ImageView iv_leftTrim,iv_rightTrim,iv_upTrim,iv_downTrim;

    private TrackDrawView view_track;
    private TrackDrawView jpn_view_track;

    private CameraSlideSwitchView view_CameraSwitch;    //拍照/录像切换按钮

    private TextView tv_video_data;
    /**
     * Two stick pairs: leftJoy and rightJoy for the default hand, jpn_LeftJoy and jpn_RightJoy for
     * the Japanese hand. onResume shows one pair and hides the other, or hides all four in button
     * mode (joy mode 1).
     */
    private JoystickControlView leftJoy, rightJoy;
    private JoystickControlView jpn_LeftJoy, jpn_RightJoy;
    /**
     * Button layouts used in place of the sticks when joy mode is 1. Their eight buttons feed
     * NormalModeOnTouchListener.
     */
    private RelativeLayout rl_left_clickLayout,rl_right_clickLayout;

    private LinearLayout ll_showinfo;
    private FrameLayout fl_leftjoy;
    private View main_shade;
    /**
     * Follows the UNLOCK_CONTROL and LOCK_CONTROL messages. switchTakeOffAndLand uses it to choose
     * between opening the unlock dialog and sending command 0.
     */
    private boolean isTakeOff = false;
    /**
     * Set by the camera slide switch. It decides between recording and taking pictures in
     * takepicOrVideo, and whether stopRecordOrTakePic clears the delay and burst settings.
     */
    private boolean isVideoMode = false;

    /** 拍一张或多张照片 */
    private int shootCount = 0;
    /** 延时拍摄 */
    private int delayedTime = 0;
    /**
     * At most one of these two flags is true. takepicOrVideo starts a recording only when no
     * picture is in progress, and a picture only when neither flag is set. stopRecordOrTakePic
     * clears both.
     */
    private boolean inRecord = false;
    private boolean inTackPicture = false;

    /**
     * Cleared once a thumbnail bitmap has been drawn on iv_gallery. The gallery click uses it only
     * to pick which view plays the click animation.
     */
    private boolean isGalleryNULL = true;
    /**
     * Set by each tick when NAL units arrived in the past second while connected. The takeoff
     * dialog and the shutter button both require it.
     */
    private boolean hasFrameData = false;

    /**
     * Keys 1 to 5 map to the sample ids loaded in initData, and playSound looks samples up by key.
     */
    private SoundPool soundPool = null;
    private HashMap<Integer, Integer> soundPoolMap = null;

    /**
     * Two render paths. Above SDK 19, decoded YUV frames are drawn by mGLRenderer on mGLSurface.
     * At 19 and below, MediaCodec renders straight into mySurface. initData hides the surface that
     * is not used.
     */
    private GLSurfaceView mGLSurface;
    private EVRender mGLRenderer;
    private MySurfaceView mySurface;

    /**
     * Created by previewStart together with each decoder and cleared by previewStop. It receives
     * NAL units from the video callback and returns decoded frames through onFrame.
     */
    private DecodeThread decodeThread;

    /**
     * Delivers tilt events while gravity control is enabled. Its listener, set in initData, moves
     * rightJoy.
     */
    private SensorUtil sensorUtil;
    /**ui动画*/
    private AnimUtil animUtil;
    /**
     * countDownThread and recordThread are made fresh for each delayed shot or recording.
     * takePictureThread is made once and reused. stopRecordOrTakePic stops whichever of them
     * exist.
     */
    private CountDownThread countDownThread;
    private TakePictureThread takePictureThread;
    private RecordThread recordThread;
    private FindFileTask findFileTask;

    /**
     * Path of the recording in progress, taken from MediaUtil.getCurrentPath. stopRecordOrTakePic
     * hands it to the media scanner and then clears it.
     */
    private String recordFilePath;

    /**
     * Shared settings cache read for the joy mode (1 means buttons), the trim mode and the camera
     * info that the FPV parameter query fills in.
     */
    private AppSettingCache appSetting;

    /** 信息显示线程池 */
    private ExecutorService infoPool;
    public static boolean insCalib = false;    //校准状态
    /**
     * Static so that code outside this instance can reach it. Set in initData and used for every
     * alert vibration.
     */
    public static Vibrator vibrator;
    /**
     * Latest decoded frame. onFrame writes it on the decoder's thread, and MSG_MESSAGE_YUV_DATA
     * draws it on the main thread. The width and height also size a new recording in
     * takepicOrVideo.
     */
    public static byte[] yuv_data;
    public static int yuv_data_len;
    public static int yuv_width;
    public static int yuv_height;

    /**
     * Vibrator patterns list a start delay, then alternating on and off times in ms. pattern_short
     * gives one 100 ms buzz, pattern one 300 ms buzz, and pattern1 two 100 ms buzzes 200 ms apart.
     */
    public static long[] pattern_short = new long[] {0, 100};
    public static long[] pattern = new long[]{0, 300};
    public static long[] pattern1 = new long[]{0, 100, 200, 100};

    /** 控制 解锁或上锁 */
    private static int armed = 0;
    /** 电量,百分比 */
    private static int capacity = -1;
    /** 光流质量 */
    private static int opticalQuality = -1;
    /** 校准进度 */
    public static int calibProgress = 0;

    /**
     * True while the controls are locked. Changed only by LOCK_CONTROL and UNLOCK_CONTROL, on the
     * main thread.
     */
    public static boolean lockControl = true;

    /** 当前速度 */
    public static int speed = L_SPEED;
    /** 方向 */
    public static int flaps = 0;
    /** 油门 */
    public static int accelerator = 128;
    /** 前进后退 */
    public static int elevator = 0;
    /** 左右转向(偏航) */
    public static int rudder = 0;
    /** 左右微调 */
    public static int flapsInching = 0x40;
    /** 前进后退微调 */
    public static int elevatorINching = 0x40;

    /** 是否连上FPV */
    public static boolean isConnect = false;
    /**
     * Singleton that supplies the RSSI read by rssiReceiver.
     */
    private WifiControlManager wifiControlManager;
    /**
     * The running H.264 decoder, or null. previewStart builds one only when this is null, and
     * isPreviewing reports whether it exists. Being static, it is shared by every instance of the
     * activity.
     */
    private static MediaCodec mCodec;

    /**
     * One-time alert latches for barometer, accelerometer and optical-flow init errors.
     * MSG_RECEIVE_INFO_E sets each after alerting, and no code here clears them, so each error
     * alerts once per instance.
     */
    public boolean baroFlog = false;
    public boolean accFlog = false;
    /**
     * Over-current latch. MSG_RECEIVE_INFO_U clears it when armed turns to 2, so over-current can
     * alert again on the next flight.
     */
    private boolean currOverFlog = false;
    public boolean hardwareFlog = false;
    public boolean opticalFlog = false;
    /**
     * Silences the low-battery alarm after lowbatCount alarms. A takeoff through the unlock dialog
     * and a successful calibration both clear it, together with lowbatCurr.
     */
    private boolean lowbatFlog = false;

    //提醒
    public boolean baroErrorFlog = false;
    /**
     * Recomputed from every telemetry frame in response(). ultrasonicErrorFlog also selects
     * message 23 or 24 and blocks the track, 3D and gravity buttons in onClick.
     */
    public boolean accErrorFlog = false;
    public boolean opticalErrorFlog = false;
    public boolean ultrasonicErrorFlog = false;
    public boolean opticalQualityLow = false;

    public int bright = 1;
    public int brightFlay = 1;

    /**
     * Started in initData and stopped in onDestroy with setStop(true).
     */
    private FlyControlThread flyControlThread;
    /**
     * Last Wi-Fi RSSI in dBm from rssiReceiver. The starting -200 falls below every band in
     * setWifiState and draws the "no" icon.
     */
    private int level=-200;
    /**
     * Lowest battery voltage seen on this link, in hundredths of a volt. 0 means no reading has
     * been taken yet.
     */
    private int batVal = 0;
    /**
     * Latest low-battery and over-current flags from telemetry. lowBat stops a takeoff in the
     * unlock dialog.
     */
    private boolean lowBat = false;
    private boolean currOver = false;
    /**
     * The low-battery alarm gives at most lowbatCount (3) alarms, at least 3 s apart, counted in
     * lowbatCurr. lastAlarmLowbatTime starts at 0, so the first alarm is never held back.
     */
    private int lowbatCount = 3;
    private int lowbatCurr = 0;
    private long lastAlarmLowbatTime = 0;
    /**
     * Minimum gap of 10 s between two "flow low" banners from setFlow.
     */
    private final static long intervalTime = 10 * 1000;

    /**
     * Trim clamp. setFlapsInching and setElevatorInching keep values within -0x80 to 0x80, so
     * flapsInching at 0x80 stays 0x80 when stepped up again.
     */
    private int INCHING_MAX = 0x80;

    /** 摇杆是否弹起 左 */
    public boolean leftControlIsUp = true;
    /** 摇杆是否弹起 右 */
    public boolean rightControlIsUp = true;

    /** Activity状态：0 销毁，1 前台，2 暂停 */
    private int activityState = Constants.PAUSE;
    /**
     * Raised by the video callback for each NAL unit. The tick reads it and zeroes it on the main
     * thread.
     */
    private int NALU_FPS = 0;

    /**
     * Handed to CRC16.getResponseByte along with each serial buffer. response() receives whatever
     * that call returns, which may be null.
     */
    private ResponseInfo responseInfo = new ResponseInfo();

    /**
     * While true, messages 23 and 24 leave ll_center, ll_speed and ll_top as switchFull set them.
     * Any touch that reaches onTouchEvent leaves full mode.
     */
    public boolean isFullMode = false;
    /**
     * Read from settingCache in onResume, where 1 means Japanese hand. It selects the stick pair,
     * the track side and which button axes drive throttle.
     */
    public boolean isJPN = false;
    public boolean isRun3D_jpn = false;   //日本手 右摇杆是否触发了3D动作


    /** 重力感控灵敏度系数 */
    private float scale = 0.5f;
    /**
     * Stick position derived from the tilt at the first sensor event after the right stick is
     * pressed. Later events move the stick by their offset from it. The Than50 flags record that
     * the tilt on that axis was above 8.526 when it was captured.
     */
    private float touchSensorY;
    private boolean isYThan50 = false;
    private float touchSensorX;
    private boolean isXThan50 = false;

    /**
     * Time each repeated warning banner was last shown. Each guard holds back the same banner for
     * 3 s or 4.5 s.
     */
    private long lastShowUnCanInGallery = 0;
    private long lastShowNormalNoGTime = 0;
    private long lastShowNormalNo3DTime = 0;
    private long lastShowNoBackTime;
    private long lastShowNoLinkTime = 0;

    /**
     * Cycle counters for toggleSpeed, toggleDelay and toggleShoot. Each starts at 0, matching the
     * starting values of speed, delayedTime and shootCount.
     */
    private int speedClickCount = 0;
    private int delayClickCount = 0;
    private int shootClickCount = 0;

    /**
     * Hand setting at the last onPause. onResume closes the track view when the hand has changed,
     * because openTrack placed it for the old hand.
     */
    private boolean lastJPN = false;
    private boolean lastLinkStat = false;   //上次联机状态，用于是否变化来关闭联机UI 和重新联机


    /**
     * True while the low-flow icon is shown. setFlow changes the icon only when quality crosses
     * the threshold 2.
     */
    private boolean isSetFlowLowed = false;
    private long lastShowFlow = 0;

    /**
     * -1 matches no band, so the next setBat or setWifiState call always draws its icon.
     */
    private int bated = -1;     //电池的标记状态
    private int wifiStateed = -1;   //Wifi的标记的状态

    /**
     * Posts a tick (MESSAGE_SHOW_FPS) every second until onDestroy sets activityState to DESTROY;
     * the loop ends after its current sleep.
     */
    Thread tickThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while(activityState != Constants.DESTROY){
                // The tick is posted even while paused. MESSAGE_SHOW_FPS checks activityState
                // itself before it restarts the preview.
                mainHandler.sendEmptyMessage(Constants.MESSAGE_SHOW_FPS);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });
    /**
     * Registered for RSSI_CHANGED_ACTION in onResume and unregistered in onPause, so the Wi-Fi
     * icon updates only while the activity is in front.
     */
    public BroadcastReceiver rssiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // setWifiState draws nothing until the static isConnect is true, so a reading taken
            // while unlinked is only stored.
            level = wifiControlManager.getRssi();
            setWifiState();
        }
    };

    /**
     * Created while the activity is being built, so it is bound to the main looper. Every message
     * below runs on the main thread. The callback returns false, which lets Handler.handleMessage
     * run afterwards; that method is not overridden, so it adds nothing.
     */
    private Handler mainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case Constants.MSG_SURFACEVIEW_ALPHA:{
                    // MSG_SURFACEVIEW_ALPHA is the code handed to the decode thread with setMSG. It
                    // makes the surface in use opaque again after previewStop set it to alpha 0;
                    // which surface that is depends on SDK_INT, as chosen in initData.
                    if(mGLSurface != null){
                        Log.d(TAG, "onFrame" + mGLSurface.getVisibility() + "");
                        if(SDK_INT > 19)
                            mGLSurface.setAlpha(1);
                    }else{
                        Log.d(TAG, "onFrame null");
                    }
                    if(mySurface != null){
                        if(SDK_INT <= 19)
                            mySurface.setAlpha(1);
                    }
                }break;
                // If several frames arrive before this runs, each queued message draws the newest
                // frame stored in the statics.
                case Constants.MSG_MESSAGE_YUV_DATA:{
                    mGLRenderer.writeSample(yuv_data,yuv_width, yuv_height);}
                    break;
                // Starts decoding and calls FlyController.clientUDP. It zeroes batVal so that the
                // next voltage reading above 60 is taken fresh, then lets resetLinkUi redraw the
                // status icons.
                case Constants.MSG_LINK_ON:{
                    Log.e(TAG, "MSG_LINK_ON");
                    previewStart();
                    FlyController.clientUDP();
                    batVal = 0;
                    resetLinkUi(true);
                }
                    break;
                // Ends any capture before previewStop releases the decoder that recording depends
                // on. resetLinkUi then shows the "no" icons and locks the controls.
                case Constants.MSG_LINK_OFF:{
                    showInfo(getResources().getString(R.string.showinfo_no_connect));
                    stopRecordOrTakePic();
                    if(view_takepic_video.isOpen()){
                        view_takepic_video.stop();
                    }
                    previewStop();
                    resetLinkUi(false);
                }
                    break;
                case Constants.MSG_UDP_FAIL_RECEIVE:
                    if (armed == 2 && activityState == Constants.RESUME) {
                        Log.e(TAG, "MSG_UDP_FAIL_RECEIVE 飞控断开连接");
                        vibrator.vibrate(pattern1, -1);
                        // Sound key 4 with a loop of 2 repeats twice, so it plays three times, as
                        // SoundPool counts loop as extra repeats.
                        playSound(4, 2);
                    }
                    break;
                // resetLockStat then zeroes armed, closes the track, 3D and gravity modes, and
                // sends neutral controls.
                case Constants.LOCK_CONTROL:{
                    iv_takeoff_land.setImageResource(R.drawable.contral_takeoff);
                    isTakeOff = false;
                    lockControl = true;
                    resetLockStat();
                }break;
                case Constants.UNLOCK_CONTROL:{
                    iv_takeoff_land.setImageResource(R.drawable.contral_land);
                    isTakeOff = true;
                    lockControl = false;
                }break;
                // Low-battery alarm while armed is 2. The first alarm shows a banner, and each of
                // up to three alarms vibrates and plays sound 5 at least 3 s apart. Example:
                // frames at 0, 1, 3, 6 and 9 s alarm at 0, 3 and 6 s, and the frame at 9 s sets
                // lowbatFlog. Over-current is checked only when the low-battery branch is not
                // taken.
                case Constants.MSG_RECEIVE_INFO_W:{
                    ResponseInfo wResponseInfo = (ResponseInfo)msg.obj;
                    if(wResponseInfo.getOpticalQuality() <= 0&&opticalQualityLow&&armed == 2){
                        opticalQualityLow = false;
                    }
                    if (wResponseInfo.isLowBat()&& armed == 2 && !lowbatFlog) {
                        long time = System.currentTimeMillis();
                        if (time - lastAlarmLowbatTime >= 3 * 1000) {
                            if (lowbatCurr < lowbatCount) {
                                if (lowbatCurr == 0) {
                                    showInfo(getResources().getString(R.string.showinfo_bat_low2));
                                }
                                vibrator.vibrate(pattern1, -1);
                                playSound(5, 0);
                                lastAlarmLowbatTime = time;
                                lowbatCurr++;
                            } else {
                                lowbatFlog = true;
                            }
                        }

                    } else if (wResponseInfo.isCurrOver() && !currOverFlog) {
                        currOverFlog = true;
                        lockControl();
                        vibrator.vibrate(pattern1, -1);
                        SharedPreferencesUtil.setAccCalibrationStatus(MainActivity.this,0);
                    }
                }
                break;
                // Each flag is checked again here because several frames can post this message
                // before the first one is handled. The flag then keeps each error to one alert,
                // and only while the activity is resumed.
                case Constants.MSG_RECEIVE_INFO_E:{
                    ResponseInfo eResponseInfo = (ResponseInfo)msg.obj;
                    if (activityState == Constants.RESUME) {
                        if (!baroFlog && !eResponseInfo.isBaroInitOk()) {
                            vibrator.vibrate(pattern1, -1);
                            showInfo(getResources().getString(R.string.showinfo_hardware_exception));
                            baroFlog = true;
                            lockControl();
                        }
                        if (!accFlog && !eResponseInfo.isInsInitOk()) {
                            vibrator.vibrate(pattern1, -1);
                            showInfo(getResources().getString(R.string.showinfo_hardware_exception));
                            accFlog = true;
                            lockControl();
                        }
                        if (!opticalFlog && !eResponseInfo.isOpticalInitOk()) {
                            vibrator.vibrate(pattern1, -1);
                            showInfo(getResources().getString(R.string.showinfo_hardware_exception));
                            opticalFlog = true;
                            lockControl();
                        }
                    }
                }
                break;
                // Acts only on a change of armed. A change to 0 locks; a change to 2 clears the
                // over-current latch and unlocks. Repeats only store the value. The battery and
                // flow icons are then redrawn from the capacity and opticalQuality that response()
                // stored.
                case Constants.MSG_RECEIVE_INFO_U:{
                    ResponseInfo uResponseInfo = (ResponseInfo)msg.obj;
                    if(uResponseInfo.getArmed() == 0 && armed != 0) {
                        lockControl();
                    } else if(uResponseInfo.getArmed() == 2 && armed != 2) {
                        currOverFlog = false;
                        unlockControl();
                    }

                    armed = uResponseInfo.getArmed();
                    setBat(capacity);
                    setFlow(opticalQuality);
                }
                break;
                // One-second tick from the tick thread. NALU_FPS counts NAL units received since
                // the last tick and is zeroed at the end, so it reads as units per second.
                // isConnect() here may itself post MSG_LINK_ON or MSG_LINK_OFF on a connection
                // change.
                case Constants.MESSAGE_SHOW_FPS:
                    boolean isCon =FPV._fpv.isConnected();
                    // batVal is shown in volts, so 385 shows as 3.85.
                    tv_video_data.setText("NALU_FPS:"+NALU_FPS + " ; 连接状态：" + isCon + "，光流质量：" + opticalQuality + "，电压：" + ((float)batVal / 100) + "，电量：" + capacity + "，遥控：" + ultrasonicErrorFlog);

                    if(isConnect()){
                        // Data flowing on a link not yet marked up triggers MSG_LINK_ON. A pending
                        // duplicate is dropped first so only one runs.
                        if (NALU_FPS > 0){
                            hasFrameData = true;
                            if (!lastLinkStat){
                                if(mainHandler.hasMessages(Constants.MSG_LINK_ON)){
                                    mainHandler.removeMessages(Constants.MSG_LINK_ON);
                                }
                                mainHandler.sendEmptyMessage(Constants.MSG_LINK_ON);
                            }
                        } else {
                            hasFrameData = false;
                        }
                        // Connected but no NAL units in the last second: retry previewStart, which
                        // does nothing when a decoder already exists. Not while away (paused),
                        // where the preview stays stopped until onResume.
                        if(!mainHandler.hasMessages(Constants.MSG_RESTART_LINK) && NALU_FPS == 0 && activityState == Constants.RESUME) {
                            mainHandler.sendEmptyMessage(Constants.MSG_RESTART_LINK);
                            Log.e(TAG, "没有数据，重连连接图传");
                        }
                    } else {
                        hasFrameData = false;
                        //重连
                        if (lastLinkStat) {     //为断开连接做准备
                            if(!lockControl) {
                                lockControl();
                            }
                            if(mainHandler.hasMessages(Constants.MSG_LINK_OFF)) {
                                mainHandler.removeMessages(Constants.MSG_LINK_OFF);
                            }
                            mainHandler.sendEmptyMessage(Constants.MSG_LINK_OFF);
                        }

                        // After a successful start it sets the camera time and stores the camera's
                        // brightness, contrast, Wi-Fi name and password in appSetting and in
                        // preferences. Unlike initFPV, it builds a new CameraInfo instead of
                        // updating the cached one.
                        FPV._fpv.Start(new IRespondListener() {
                            @Override
                            public void OnResult(String did, int result, Object data) {
                                Log.i(TAG, "Start OnResult:" + result + " :" + data);
                                if(isConnect()){
                                    Log.i(TAG, "FPV is Connected");
                                    FPV._fpv.setTime();
                                    FPV._fpv.queryParams(new IRespondListener() {
                                        @Override
                                        public void OnResult(String did, int result, Object data) {
                                            ParamsBean params = (ParamsBean) data;
                                            Log.d(TAG, "Get Param:" + params.toString());
                                            CameraInfo camera = new CameraInfo();
                                            camera.setBrightness(params.getBrightness());
                                            camera.setContrast(params.getContrast());
                                            camera.setWifiName(params.getWiFiName());
                                            camera.setWifiPassword(params.getWiFiPWD());
                                            appSetting.setCameraInfo(camera);
                                            SharedPreferencesUtil.setSSID(MainActivity.this, params.getWiFiName());
                                            SharedPreferencesUtil.setWifiPassword(MainActivity.this, params.getWiFiPWD());
                                        }
                                    });
                                }
                            }
                        });
                    }
                    // Cleared after use, so the next tick counts only the following second.
                    NALU_FPS = 0;
                    break;
                case Constants.MSG_RESTART_LINK:
                    previewStart();
                    break;
                // Runs 2 s after the press unless ACTION_UP removed it. It checks isConnect again
                // because the link may have dropped in the meantime.
                case Constants.MSG_EMERGENCY_LONG:{
                    if (isConnect){
                        iv_emergency.setImageResource(R.drawable.contral_top_emergency_red);
                        // 急停
                        FlyController.sendFlyCommand(1);
                    }
                }break;
                // isRemove keeps close from running on a banner that is already gone.
                case Constants.MSG_CLOSE_INFO:{
                    InfoLayout view = (InfoLayout)msg.obj;
                    if (!view.isRemove()){
                        view.close();
                    }
                }break;
                // Success stores calibration status 1, resets the low-battery alarm, sends command
                // 0, closes the dialog and unlocks, the same steps as a takeoff when calibration
                // is already done. Failure shows the retry panel, lets a tap outside close the
                // dialog again, and locks.
                case Constants.MSG_END_CALIBRATION:{
                    UniversalDialog dialog = (UniversalDialog)msg.obj;
                    int result = msg.arg1;
                    if (result == CalibrationCallBack.SUCCEED) {
                        SharedPreferencesUtil.setAccCalibrationStatus(App.getAppContext(), 1);
                        lowbatFlog = false;
                        lowbatCurr = 0;
                        FlyController.sendFlyCommand(0);
                        dialog.dismiss();
                        unlockControl();
                    }else{
                        dialog.hideForID(R.id.ll_calibration_start);
                        dialog.hideForID(R.id.ll_calibration_ing);
                        dialog.showForID(R.id.ll_calibration_reset);
                        dialog.getViewForID(R.id.fl_dialog).setEnabled(true);
                        lockControl();
                    }
                }break;
                // Progress counts the seconds of a 30 s calibration. It is capped at 30 and shown
                // as a percentage rounded up: 10 gives ceil(33.33) = 34%, and 31 gives 100%.
                case Constants.MSG_ING_CALIBRATION:{
                    UniversalDialog udialog = (UniversalDialog)msg.obj;
                    SeekBar sb = (SeekBar) udialog.getViewForID(R.id.calibration_seekbar);
                    TextView tv = (TextView) udialog.getViewForID(R.id.tv_calibration_ing);
                    int progress = msg.arg1;
                    int lastProgress = msg.arg2;
                    if (progress != lastProgress) {
                        //校准时间是30秒
                        if (progress > 30) {
                            progress = 30;
                        }
                        sb.setProgress((int)Math.ceil(((progress*100f)/30)));
                        tv.setText(sb.getProgress() + "%");
                    }
                }
                break;
                // Posted 100 ms after a throttle button goes down. Once it runs, clickFormID
                // applies that button's value.
                case Constants.MSG_CAN_TOUCH:{
                    hasTouch = true;
                }break;
                // Each run goes through clickFormID, which posts this message again until
                // MSG_CAN_TOUCH has run or has been removed.
                case Constants.MSG_LONGCILCK_TOUCH:{
                    normalTouchListener.clickFormID(msg.arg1);
                }break;
                // Posted by response() for every frame that carries the ultrasonic error. It hides
                // the takeoff panel and, outside full mode, the center, speed and top panels. The
                // visibility checks let only a real change start an animation.
                case 23:{
                    if (ll_center.getVisibility() == View.VISIBLE && !isFullMode) {
                        ll_center.setVisibility(View.INVISIBLE);
                        ll_center.startAnimation(animUtil.getHideAnim());
                    }
                    if (ll_speed.getVisibility() == View.VISIBLE && !isFullMode) {
                        ll_speed.setVisibility(View.INVISIBLE);
                        ll_speed.startAnimation(animUtil.getLeftExitAnim());
                    }
                    if (ll_takeoff.getVisibility() == View.VISIBLE) {
                        ll_takeoff.setVisibility(View.INVISIBLE);
                        ll_takeoff.startAnimation(animUtil.getLeftExitAnim());
                    }
                    if (ll_top.getVisibility() == View.VISIBLE && !isFullMode) {
                        ll_top.setVisibility(View.INVISIBLE);
                        ll_top.startAnimation(animUtil.getBackEnterAnim());
                    }
                }
                break;
                // Reverse of message 23, posted for every frame without the ultrasonic error. It
                // shows the same panels again, with the same full-mode exceptions.
                case 24:{
                    if (ll_center.getVisibility() != View.VISIBLE && !isFullMode) {
                        ll_center.setVisibility(View.VISIBLE);
                        ll_center.startAnimation(animUtil.getShowAnim());
                    }
                    if (ll_speed.getVisibility() != View.VISIBLE && !isFullMode) {
                        ll_speed.setVisibility(View.VISIBLE);
                        ll_speed.startAnimation(animUtil.getLeftEnterAnim());
                    }
                    if (ll_takeoff.getVisibility() != View.VISIBLE) {
                        ll_takeoff.setVisibility(View.VISIBLE);
                        ll_takeoff.startAnimation(animUtil.getLeftEnterAnim());
                    }
                    if (ll_top.getVisibility() != View.VISIBLE && !isFullMode) {
                        ll_top.setVisibility(View.VISIBLE);
                        ll_top.startAnimation(animUtil.getBackExitAnim());
                    }
                }
                break;
            }
            return false;
        }
    });

    private NormalModeOnTouchListener normalTouchListener;
    private View.OnTouchListener trimOnTouchListener;
    /**
     * Shared by mainHandler and NormalModeOnTouchListener. While false, throttle buttons wait for
     * MSG_CAN_TOUCH before they act.
     */
    private boolean hasTouch = false;
    /**
     * Default banner lifetime in ms, used by showInfo(String).
     */
    private final int SHOWINFO_AUTO_CLOSE_TIME = 4000;

    /**
     * The order matters. initView creates the views and mGLRenderer before initData starts the
     * threads that post work using them, and initFPV registers the serial listener last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initData();
        initFPV();
    }

    /**
     * Finds every view, wires the click and touch listeners, and sets the stick ranges and move
     * listeners that write the static control fields. It must run before initData, which uses
     * rightJoy, view_track and both surfaces.
     */
    private void initView() {
        normalTouchListener = new NormalModeOnTouchListener();
        trimOnTouchListener = new TrimOnTouchListener();

        ll_top = (LinearLayout) findViewById(R.id.ll_contral_top);
        ll_left = (LinearLayout)findViewById(R.id.ll_contral_left);
        ll_right = (LinearLayout)findViewById(R.id.ll_contral_right);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_contral_bottom);
        ll_center = (LinearLayout)findViewById(R.id.ll_contral_center);

        // These top-bar entries reach onClick by their layout ids.
        findViewById(R.id.ll_contral_top_home).setOnClickListener(this);
        findViewById(R.id.ll_contral_top_track).setOnClickListener(this);
        findViewById(R.id.ll_contral_top_3d).setOnClickListener(this);
        findViewById(R.id.ll_contral_top_hide).setOnClickListener(this);
        findViewById(R.id.ll_contral_top_gsensor).setOnClickListener(this);
        ll_settings = (LinearLayout)findViewById(R.id.ll_contral_top_set);
        ll_settings.setOnClickListener(this);
        ll_emergency = (LinearLayout)findViewById(R.id.ll_contral_top_emergency);
        ll_emergency.setOnClickListener(this);

        iv_home = (ImageView)findViewById(R.id.iv_contral_top_home);
        iv_track = (ImageView)findViewById(R.id.iv_contral_top_track);
        iv_3d = (ImageView)findViewById(R.id.iv_contral_top_3d);
        iv_emergency = (ImageView)findViewById(R.id.iv_contral_top_emergency);
        iv_hide = (ImageView)findViewById(R.id.iv_contral_top_hide);
        iv_gsensor = (ImageView)findViewById(R.id.iv_contral_top_gsensor);
        iv_settings = (ImageView)findViewById(R.id.iv_contral_top_set);

        view_track = (TrackDrawView)findViewById(R.id.view_track);
        jpn_view_track = view_track;
        ll_rightjoy = (LinearLayout)findViewById(R.id.ll_contral_center_rightjoy);
        fl_leftjoy = (FrameLayout)findViewById(R.id.fl_contral_center_leftjoy);

        ll_speed = (LinearLayout)findViewById(R.id.ll_contral_left_speed);
        ll_speed.setOnClickListener(this);
        ll_takeoff = (LinearLayout)findViewById(R.id.ll_contral_left_takeoff_land);
        ll_takeoff.setOnClickListener(this);
        ll_gallery = (LinearLayout)findViewById(R.id.ll_contral_left_gallery);
        ll_gallery.setOnClickListener(this);
        iv_speed = (ImageView)findViewById(R.id.iv_contral_left_speed);
        iv_takeoff_land = (ImageView)findViewById(R.id.iv_contral_left_takeoff_land);
        iv_gallery = (ImageView)findViewById(R.id.iv_contral_left_gallery);

        ll_delay = (LinearLayout)findViewById(R.id.ll_contral_right_delay);
        ll_delay.setOnClickListener(this);
        ll_shoot = (LinearLayout)findViewById(R.id.ll_contral_right_shoot);
        ll_shoot.setOnClickListener(this);
        iv_delay = (ImageView)findViewById(R.id.iv_contral_right_delay);
        iv_shoot = (ImageView)findViewById(R.id.iv_contral_right_shoot);

        ll_takepic_or_video = (LinearLayout)findViewById(R.id.ll_contral_right_takepic_or_video);
        view_CameraSwitch = (CameraSlideSwitchView)findViewById(R.id.view_contral_right_cameraswitch);
        // true selects video mode: it hides the delay and burst buttons and ends a picture in
        // progress. false selects photo mode: it shows them again, hides the timer label, and ends
        // a recording along with the shutter view's run.
        view_CameraSwitch.setStateChangeListenter(new CameraSlideSwitchView.StateChangeListenter() {
            @Override
            public void onStateChange(boolean state) {
                if(state){
                    if(ll_delay.getVisibility() == View.VISIBLE)
                        ll_delay.setVisibility(View.GONE);
                    if(ll_shoot.getVisibility() == View.VISIBLE)
                        ll_shoot.setVisibility(View.GONE);
                    isVideoMode = true;
                    view_takepic_video.setInCircleColor(getResources().getColor(R.color.cam_video));
                    if(inTackPicture){
                        stopRecordOrTakePic();
                    }

                }else{
                    if(ll_delay.getVisibility() != View.VISIBLE)
                        ll_delay.setVisibility(View.VISIBLE);
                    if(ll_shoot.getVisibility() != View.VISIBLE)
                        ll_shoot.setVisibility(View.VISIBLE);
                    if(tv_comeraTime.getVisibility() == View.VISIBLE){
                        tv_comeraTime.setVisibility(View.GONE);
                    }
                    isVideoMode = false;
                    view_takepic_video.setInCircleColor(getResources().getColor(R.color.cam_takepic));
                    if(inRecord){
                        stopRecordOrTakePic();
                        if(view_takepic_video.isOpen()){
                            view_takepic_video.stop();
                        }
                    }
                }
            }
        });
        // The switch's slide progress tints the shutter's inner circle while the switch moves.
        view_CameraSwitch.setProgressChangeListenter(new CameraSlideSwitchView.ProgressChangeListenter() {
            @Override
            public void onProgressChange(int progress) {
                view_takepic_video.setInCircleColorForProgress(progress);
            }
        });
        // view_takepic_video is assigned only after the switch listener that uses it is set. That
        // works because the listener reads the field only when it is called.
        view_takepic_video = (CameraView)findViewById(R.id.view_contral_right_takepic_or_video);
        view_takepic_video.setOnClickListener(this);
        // Shows the recording time label while the shutter view runs, and resets it to 00:00 and
        // hides it when the view stops.
        view_takepic_video.setStateChangeListenter(new CameraView.StateChangeListenter() {
            @Override
            public void onStateChange(boolean isStart) {
                if(isStart){
                    if (tv_comeraTime.getVisibility() != View.VISIBLE) {
                        tv_comeraTime.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(tv_comeraTime.getVisibility() == View.VISIBLE){
                        tv_comeraTime.setText("00:00");
                        tv_comeraTime.setVisibility(View.GONE);
                    }
                }
            }
        });

        tv_comeraTime = (TextView)findViewById(R.id.tv_comeraTime);

        ll_delay_time = (LinearLayout)findViewById(R.id.ll_contral_delay_time);
        tv_delay_time = (TextView)findViewById(R.id.tv_contral_delay_time);

        iv_battery = (ImageView) findViewById(R.id.iv_contral_bottom_battery);
        iv_wifi = (ImageView) findViewById(R.id.iv_contral_bottom_wifi);
        iv_flow = (ImageView) findViewById(R.id.iv_contral_bottom_flow);

        leftJoy = (JoystickControlView) findViewById(R.id.view_contral_center_leftjoy);
        rightJoy = (JoystickControlView) findViewById(R.id.view_contral_center_rightjoy);
        jpn_LeftJoy = (JoystickControlView) findViewById(R.id.view_contral_center_jpn_leftjoy);
        jpn_RightJoy = (JoystickControlView) findViewById(R.id.view_contral_center_jpn_rightjoy);
        rl_left_clickLayout = (RelativeLayout) findViewById(R.id.rl_contral_center_leftclick);
        rl_right_clickLayout = (RelativeLayout) findViewById(R.id.rl_contral_center_rightclick);

        iv_left_UpBtn = (ImageView) findViewById(R.id.iv_contral_center_left_upbtn);
        iv_left_UpBtn.setOnTouchListener(normalTouchListener);
        iv_left_LeftBtn = (ImageView) findViewById(R.id.iv_contral_center_left_leftbtn);
        iv_left_LeftBtn.setOnTouchListener(normalTouchListener);
        iv_left_RigthBtn = (ImageView) findViewById(R.id.iv_contral_center_left_rightbtn);
        iv_left_RigthBtn.setOnTouchListener(normalTouchListener);
        iv_left_DownBtn = (ImageView) findViewById(R.id.iv_contral_center_left_downbtn);
        iv_left_DownBtn.setOnTouchListener(normalTouchListener);
        iv_right_UpBtn = (ImageView) findViewById(R.id.iv_contral_center_right_upbtn);
        iv_right_UpBtn.setOnTouchListener(normalTouchListener);
        iv_right_LeftBtn = (ImageView) findViewById(R.id.iv_contral_center_right_leftbtn);
        iv_right_LeftBtn.setOnTouchListener(normalTouchListener);
        iv_right_RigthBtn = (ImageView) findViewById(R.id.iv_contral_center_right_rightbtn);
        iv_right_RigthBtn.setOnTouchListener(normalTouchListener);
        iv_right_DownBtn = (ImageView) findViewById(R.id.iv_contral_center_right_downbtn);
        iv_right_DownBtn.setOnTouchListener(normalTouchListener);

        ll_LRtrim = (LinearLayout) findViewById(R.id.ll_contral_center_lrtrim);
        ll_UDtrim = (LinearLayout) findViewById(R.id.ll_contral_center_udtrim);

        iv_leftTrim = (ImageView) findViewById(R.id.iv_contral_center_lefttrim);
        iv_leftTrim.setOnTouchListener(trimOnTouchListener);
        iv_rightTrim = (ImageView) findViewById(R.id.iv_contral_center_righttrim);
        iv_rightTrim.setOnTouchListener(trimOnTouchListener);
        iv_upTrim = (ImageView) findViewById(R.id.iv_contral_center_uptrim);
        iv_upTrim.setOnTouchListener(trimOnTouchListener);
        iv_downTrim = (ImageView) findViewById(R.id.iv_contral_center_downtrim);
        iv_downTrim.setOnTouchListener(trimOnTouchListener);

        ll_showinfo = (LinearLayout) findViewById(R.id.ll_contral_showinfo);

        tv_video_data = (TextView)findViewById(R.id.tv_video_data);

        main_shade = findViewById(R.id.main_shade);

        mGLSurface = (GLSurfaceView) findViewById(R.id.surface);
        mGLSurface.setEGLContextClientVersion(2);
        mGLRenderer = new EVRender(mGLSurface);
        mGLSurface.setRenderer(mGLRenderer);

        mySurface = (MySurfaceView)findViewById(R.id.mysurface);

        // Default hand: left stick Y is throttle from 0 to 255 around 128, and its X is yaw. The
        // right stick gives roll (flaps) and pitch (elevator) from -127 to 127.
        rightJoy.setXData(-127, 127);
        rightJoy.setYData(-127, 127);
        leftJoy.setXData(-127, 127);
        leftJoy.setYData(0, 255);
        // Only the dominant axis is sent. Throttle wins when its distance from 0x80 is greater
        // than |x|; otherwise yaw wins, and the other axis returns to neutral. Example: x = 40, y
        // = 200 gives accelerator 200, rudder 0; x = 100, y = 150 gives rudder 100, accelerator
        // 128. A released stick forces neutral.
        leftJoy.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float x, float y) {
                accelerator = 128;
                rudder = 0;

                if (Math.abs(y - 0x80) > Math.abs(x)) {
                    accelerator = (int)y;
                } else {
                    rudder = (int)x;
                }
                if (leftControlIsUp){
                    accelerator = 128;
                    rudder = 0;
                }
                FlyController.sendFlyCommand();
            }
        });
        // Both axes pass through. A released stick gives neutral unless view_track reports
        // tracking. In 3D mode the values are not sent as stick input: passing 0x3F on either axis
        // runs switch3D, which closes 3D, and sends command 9.
        rightJoy.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float x, float y) {
                Log.e(TAG, "x:" + x + ",y:" + y);
                flaps = (int) x;
                elevator = (int) y;
                if(rightControlIsUp && !view_track.isTracking()) {
                    Log.e(TAG,"是否弹起："+rightControlIsUp+","+"没做轨迹运动"+!view_track.isTracking());
                    flaps = 0;
                    elevator = 0;
                }
                if(!rightJoy.isShow3D()) {
                    FlyController.sendFlyCommand();
                } else {
                    Log.e(TAG, "3D x:" + Math.abs(x) + "3D y:" + Math.abs(y));
                    if (Math.abs(x) > 0x3F||Math.abs(y) > 0x3F) {
                        switch3D();
                        FlyController.sendFlyCommand(9);
                        Log.e(TAG,"3D 大于一半");
                    }
                }
            }
        });

        // These touch listeners return false so that JoystickControlView still receives the
        // events. They only track press state, and on release they send an explicit neutral
        // command.
        leftJoy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        leftControlIsUp = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        accelerator = 128;
                        rudder = 0;
                        FlyController.sendFlyCommand();
                        leftControlIsUp = true;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        rightJoy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        rightControlIsUp = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        flaps = 0;
                        elevator = 0;
                        FlyController.sendFlyCommand();
                        rightControlIsUp = true;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // The Japanese hand swaps roles: right stick Y is throttle from 0 to 255 and its X is
        // roll; the left stick gives pitch and yaw from -127 to 127.
        jpn_RightJoy.setXData(-127, 127);
        jpn_RightJoy.setYData(0x00, 0xff);

        jpn_LeftJoy.setXData(-127, 127);
        jpn_LeftJoy.setYData(-127, 127);

        // Dominant axis only: elevator when |y| > |x|, otherwise rudder. Example: x = -90, y = 30
        // gives rudder -90, elevator 0.
        jpn_LeftJoy.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float x, float y) {
                elevator = 0;
                rudder = 0;
                if (Math.abs(y) > Math.abs(x)) {
                    elevator = (int)y;
                } else {
                    rudder = (int)x;
                }
                if (leftControlIsUp){
                    elevator = 0;
                    rudder = 0;
                }
                FlyController.sendFlyCommand();
            }
        });
        // The dominant axis is measured against 0x7f. Example: y = 220, x = 50 gives accelerator
        // 220, flaps 0; y = 140, x = 80 gives flaps 80, accelerator 0x80.
        jpn_RightJoy.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float x, float y) {
                flaps = (int) x;
                accelerator = (int)y;
                if (Math.abs(y - 0x7f) > Math.abs(x)) {
                    flaps = 0;
                } else {
                    accelerator = 0x80;
                }
                if (rightControlIsUp){
                    flaps = 0;
                    accelerator = 0x80;
                }
                if(!jpn_RightJoy.isShow3D()) {
                    FlyController.sendFlyCommand();
                } else {
                    // In 3D mode the raw stick is read again, with Y moved to centre on 0 to give
                    // elevator. Passing 0x3F on either axis sends command 9 and sets isRun3D_jpn,
                    // so the release also clears elevator.
                    flaps = (int) x;
                    elevator = (int)(y-0x7F);
                    if (Math.abs(x) > 0x3F||Math.abs(y-0x7F) > 0x3F) {
                        switch3D();
                        FlyController.sendFlyCommand(9);
                        Log.e(TAG,"3D 大于一半");
                        isRun3D_jpn = true ;
                    }
                }
            }
        });

        jpn_LeftJoy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        leftControlIsUp = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        elevator = 0;
                        rudder = 0;
                        FlyController.sendFlyCommand();
                        leftControlIsUp = true;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        jpn_RightJoy.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        rightControlIsUp = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        flaps = 0;
                        accelerator = 0x80;
                        // This stick writes elevator only in 3D mode, so its release clears
                        // elevator only after such a move.
                        if (isRun3D_jpn) {
                            isRun3D_jpn = false;
                            elevator = 0;
                        }
                        FlyController.sendFlyCommand();
                        rightControlIsUp = true;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Consumes all touches while not connected, which also keeps the click handler from
        // running. Holding 2 s with the decoder running and armed == 2 posts MSG_EMERGENCY_LONG
        // (command 1); lifting earlier cancels it. Returning false lets a tap still reach onClick,
        // which sends command 3 when the controls are unlocked.
        ll_emergency.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e(TAG, "isConnect : " + isConnect);
                if (!isConnect) {
                    return true;
                }

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        iv_emergency.setImageResource(R.drawable.contral_top_emergency_orange);
                        Log.e(TAG, "emergencyTouchListener mainLayout:ACTION_DOWN");
                        if (isPreviewing()&&armed == 2){
                            mainHandler.sendEmptyMessageDelayed(Constants.MSG_EMERGENCY_LONG, 2000);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_emergency.setImageResource(R.drawable.contral_top_emergency_white);
                        Log.e(TAG,"emergencyTouchListener  top_layout ACTION_UP");
                        if (mainHandler.hasMessages(Constants.MSG_EMERGENCY_LONG)){
                            mainHandler.removeMessages(Constants.MSG_EMERGENCY_LONG);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Singleton file search, used by onResume and onPermissionSucceed to find the newest
        // gallery thumbnail.
        findFileTask = FindFileTask.getInstance(App.getAppContext());
    }

    /**
     * Sets up gravity control, sounds, the vibrator, and the tick and fly-control threads, then
     * picks the render surface by SDK level. It runs once from onCreate; a second tickThread.start
     * on the same Thread would throw IllegalThreadStateException.
     */
    private void initData() {
        animUtil = AnimUtil.getInstance(this);
        sensorUtil = new SensorUtil(this);

        // Maps tilt to stick coordinates: values[0] drives Y and values[1] drives X. Both sign
        // branches reduce to value / (9.8 × scale) × centerX plus the centre. With scale 0.5 and
        // centre 100, a reading of 2.45 gives 2.45 / 4.9 × 100 + 100 = 150.
        sensorUtil.setGravityControlListener(new SensorEventListener() {
            // True once the start position of the current press has been captured. After release,
            // the stick is reset exactly once.
            private boolean rightJoyCanReset = false;

            @Override
            public void onSensorChanged(SensorEvent event) {
                float[] values = event.values;
                float y = 0;
                float x = 0;
                float maxG = 9.8f * scale;
                if (event.values[0] > 0) {
                    y = values[0] / maxG * rightJoy.getCenterX() + rightJoy.getCenterY();
                } else {
                    y = -values[0] / maxG * -rightJoy.getCenterX() + rightJoy.getCenterY();
                }
                if (event.values[1] > 0) {
                    x = values[1] / maxG * rightJoy.getCenterX() + rightJoy.getCenterX();
                } else {
                    x = -values[1] / maxG * -rightJoy.getCenterX() + rightJoy.getCenterX();
                }
                // While the stick is held, the first event records the starting tilt and later
                // events move the stick by the difference, so the tilt at press time counts as
                // centre.
                if (!rightControlIsUp) {
                    if (!rightJoyCanReset) {
                        //按下时记录起始倾斜位置
                        touchSensorX = x;
                        touchSensorY = y;
                        // A tilt above 8.526 on an axis replaces that start value with one derived
                        // from values[2] and marks the axis. Marked axes are later scaled by (9.8
                        // - |values[2]|) / 9.8, and their offset is doubled on the negative side.
                        if (Math.abs(values[0]) > 8.526f) {
                            if (values[0] > 0){
                                touchSensorY = rightJoy.getCenterY() + rightJoy.getCenterY() * ((9.8f-Math.abs(values[2]))/9.8f);
                            }else{
                                touchSensorY = rightJoy.getCenterY() * 0.5f - rightJoy.getCenterY() * (Math.abs(values[0])/9.8f);
                            }
                            isYThan50 = true;
                        } else {
                            isYThan50 = false;
                        }
                        if (Math.abs(values[1]) > 8.526f) {
                            if (values[1] > 0){
                                touchSensorX = rightJoy.getCenterX() + rightJoy.getCenterX() * ((9.8f-Math.abs(values[2]))/9.8f);
                            }else{
                                touchSensorX = rightJoy.getCenterX() * 0.5f - rightJoy.getCenterX() * (Math.abs(values[1])/9.8f);
                            }
                            isXThan50 = true;
                        } else {
                            isXThan50 = false;
                        }
                        rightJoyCanReset = true;
                    }
                    float offsetX = 0;
                    float offsetY = 0;
                    if (isYThan50) {
                        y = y * ((9.8f-Math.abs(values[2]))/9.8f);
                        if (values[0] > 0){
                            offsetY = y - touchSensorY;
                        }else{
                            offsetY = (y - touchSensorY) * 2;
                        }
                    } else {
                        offsetY = y - touchSensorY;
                    }
                    if (isXThan50) {
                        x = x * ((9.8f-Math.abs(values[2]))/9.8f);
                        if (values[1] > 0){
                            offsetX = x - touchSensorX;
                        }else{
                            offsetX = (x - touchSensorX) * 2;
                        }
                    } else {
                        offsetX = x - touchSensorX;
                    }
                    Log.e("MainActivity", "offsetX:" + offsetX + ",offsetY:" + offsetY);
                    // Moves the stick view and fires its move listener, which sends the command
                    // through the right-stick handler in initView. rightControlIsUp is false here,
                    // so that handler keeps the values.
                    rightJoy.move(rightJoy.getCenterX() + offsetX, rightJoy.getCenterY() + offsetY);
                    rightJoy.callOnMoveChange();
                } else {
                    // After release, the stick is recentred once and then left alone until the
                    // next press.
                    if (rightJoyCanReset) {
                        rightJoy.reset();
                        rightJoyCanReset = false;
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        });
        Glide.get(this).setMemoryCategory(MemoryCategory.NORMAL);
        appSetting = AppSettingCache.getInstance();
        appSetting.setSelf(SharedPreferencesUtil.getOnSelf(this));

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (soundPool == null){
            // SoundPool with up to 4 streams on the music stream. load returns sample ids, stored
            // under keys 1 to 5 for playSound.
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            soundPoolMap = new HashMap<Integer, Integer>();
            soundPoolMap.put(1, soundPool.load(this, R.raw.camera1, 1));
            soundPoolMap.put(2, soundPool.load(this, R.raw.battery, 1));
            soundPoolMap.put(3, soundPool.load(this, R.raw.temperature, 1));
            soundPoolMap.put(4, soundPool.load(this, R.raw.caution_weak, 1));
            soundPoolMap.put(5, soundPool.load(this, R.raw.lowpower, 1));
            Log.e(TAG, "soundPoolMap:"+soundPoolMap.get(1)+"、"+soundPoolMap.get(2)+"、"+soundPoolMap.get(3)+"、"+soundPoolMap.get(4)+"、"+soundPoolMap.get(5));
        }

        // The tick thread drives link detection, restarts the preview and sets the frame-data
        // flag; see MESSAGE_SHOW_FPS.
        tickThread.start();

        flyControlThread = new FlyControlThread();
        flyControlThread.start();

        wifiControlManager = WifiControlManager.getInstance(App.getAppContext());

        view_track.setJoystickControlView(rightJoy);

        // Above SDK 19 frames go through YUV output and the GL renderer; at 19 and below
        // MediaCodec draws into mySurface. previewStart and MSG_SURFACEVIEW_ALPHA follow the same
        // split.
        if(SDK_INT > 19){
            mySurface.setVisibility(View.GONE);
        } else {
            mGLSurface.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps track, 3D and gravity control apart. It closes the other modes it finds active,
     * colours only the chosen top icon green, then opens the chosen mode.
     */
    private void openAndCloseOther(ImageView iv){
        if(iv == iv_track){
            if(sensorUtil.isEnableGravityControl()){
                closeGravitySensor();
            }
            if(rightJoy.isShow3D() || jpn_RightJoy.isShow3D()){
                close3D();
            }
            iv_track.setImageResource(R.drawable.control_track_green);
            iv_3d.setImageResource(R.drawable.contral_3d);
            iv_gsensor.setImageResource(R.drawable.contral_g_sensor);
            openTrack();
        } else if(iv == iv_3d){
            if(view_track.getVisibility() == View.VISIBLE
                    || jpn_view_track.getVisibility() == View.VISIBLE){
                closeTrack();
            }
            if(sensorUtil.isEnableGravityControl()){
                closeGravitySensor();
            }
            iv_track.setImageResource(R.drawable.control_track);
            iv_3d.setImageResource(R.drawable.contral_3d_green);
            iv_gsensor.setImageResource(R.drawable.contral_g_sensor);
            open3D();
        } else if(iv == iv_gsensor){
            if(view_track.getVisibility() == View.VISIBLE
                    || jpn_view_track.getVisibility() == View.VISIBLE){
                closeTrack();
            }
            if(rightJoy.isShow3D()){
                close3D();
            }
            iv_track.setImageResource(R.drawable.control_track);
            iv_3d.setImageResource(R.drawable.contral_3d);
            iv_gsensor.setImageResource(R.drawable.contral_g_gensor_green);
            openGravitySensor();
        }
    }

    /**
     * Toggles full mode, hiding or showing the top bar and the center, speed and bottom panels;
     * ll_takeoff is not touched. Each change is guarded, so only panels that actually change
     * visibility are animated.
     */
    private void switchFull() {
        isFullMode = !isFullMode;
        if (isFullMode) {
            //进入全屏
            if(ll_top.getVisibility() == View.VISIBLE){
                ll_top.setVisibility(View.INVISIBLE);
                ll_top.startAnimation(animUtil.getBackExitAnim());
            }
            if(ll_center.getVisibility() == View.VISIBLE){
                ll_center.setVisibility(View.GONE);
                ll_center.startAnimation(animUtil.getHideAnim());
            }
            if(ll_speed.getVisibility() == View.VISIBLE){
                ll_speed.setVisibility(View.INVISIBLE);
                ll_speed.startAnimation(animUtil.getLeftExitAnim());
            }
            if(ll_bottom.getVisibility() == View.VISIBLE){
                ll_bottom.setVisibility(View.GONE);
                ll_bottom.startAnimation(animUtil.getBottomExitAnim());
            }
        } else {
            //退出全屏
            if(ll_top.getVisibility() != View.VISIBLE){
                ll_top.setVisibility(View.VISIBLE);
                ll_top.startAnimation(animUtil.getBackEnterAnim());
            }
            if(ll_center.getVisibility() != View.VISIBLE){
                ll_center.setVisibility(View.VISIBLE);
                ll_center.startAnimation(animUtil.getShowAnim());
            }
            if(ll_speed.getVisibility() != View.VISIBLE){
                ll_speed.setVisibility(View.VISIBLE);
                ll_speed.startAnimation(animUtil.getLeftEnterAnim());
            }
            if(ll_bottom.getVisibility() != View.VISIBLE){
                ll_bottom.setVisibility(View.VISIBLE);
                ll_bottom.startAnimation(animUtil.getBottomEnterAnim());
            }
        }
    }

    /**
     * Clears and hides the track view and shows both stick containers again. Both names refer to
     * one view, so once the first block sets it GONE the second block's check fails and it is
     * hidden only once.
     */
    private void closeTrack(){
        if(view_track.getVisibility() == View.VISIBLE){
            view_track.setEnabled(false);
            view_track.clear();
            view_track.setVisibility(View.GONE);
            view_track.clearAnimation();
            view_track.startAnimation(animUtil.getHideAnim());
        }
        if(ll_rightjoy.getVisibility() != View.VISIBLE){
            ll_rightjoy.setVisibility(View.VISIBLE);
            ll_rightjoy.clearAnimation();
            ll_rightjoy.startAnimation(animUtil.getShowAnim());
        }

        if (jpn_view_track.getVisibility() == View.VISIBLE) {
            jpn_view_track.setEnabled(false);
            jpn_view_track.clear();
            jpn_view_track.setVisibility(View.GONE);
            jpn_view_track.clearAnimation();
            jpn_view_track.startAnimation(animUtil.getHideAnim());
        }
        if (fl_leftjoy.getVisibility() != View.VISIBLE){
            fl_leftjoy.setVisibility(View.VISIBLE);
            fl_leftjoy.clearAnimation();
            fl_leftjoy.startAnimation(animUtil.getShowAnim());
        }

    }

    /**
     * The side the view sits on comes from isJPN at the time it opens, which is why onResume
     * closes it when the hand setting changes.
     */
    private void openTrack(){
        if (!isJPN) {
            // 0 removes the rule. With the default hand the track view sits on the right in place
            // of the right stick; with Japanese hand it sits on the left in place of the left
            // stick. jpn_view_track is the same view as view_track.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view_track.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

            view_track.setEnabled(true);
            ll_rightjoy.setVisibility(View.GONE);
            ll_rightjoy.clearAnimation();
            ll_rightjoy.startAnimation(animUtil.getHideAnim());
            view_track.setVisibility(View.VISIBLE);
            view_track.clearAnimation();
            view_track.startAnimation(animUtil.getShowAnim());
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view_track.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);

            jpn_view_track.setEnabled(true);
            fl_leftjoy.setVisibility(View.GONE);
            fl_leftjoy.clearAnimation();
            fl_leftjoy.startAnimation(animUtil.getHideAnim());
            jpn_view_track.setVisibility(View.VISIBLE);
            jpn_view_track.clearAnimation();
            jpn_view_track.startAnimation(animUtil.getShowAnim());
        }
    }

    /**
     * Toggle. Opening goes through openAndCloseOther, so 3D and gravity control close first.
     */
    private void switchTrack(){
        if(view_track.getVisibility() == View.VISIBLE ||
                jpn_view_track.getVisibility() == View.VISIBLE){	//开着则直接关掉
            iv_track.setImageResource(R.drawable.control_track);
            closeTrack();
        } else {
            openAndCloseOther(iv_track);
        }
    }

    /**
     * Hands the right stick back to touch and recentres it.
     */
    private void closeGravitySensor() {
        sensorUtil.setEnableGravityControl(false);
        rightJoy.setTouchEnable(true);
        rightJoy.reset();
    }

    /**
     * Disables touch on rightJoy; the sensor listener set in initData moves it instead.
     */
    private void openGravitySensor() {
        sensorUtil.setEnableGravityControl(true);
        rightJoy.setTouchEnable(false);
    }

    /**
     * Refused in button mode (joy mode 1), with the banner shown at most once every 3 s. Otherwise
     * it toggles, and opens only when the device supports gravity control.
     */
    private void switchGravitySensor() {
        if (appSetting.getJoyMode() == 1){
            long t = System.currentTimeMillis();
            if (t - lastShowNormalNoGTime > 3000) {
                showInfo(getResources().getString(R.string.showinfo_normal_no_g));
                lastShowNormalNoGTime = t;
            }
        } else {
            if (!sensorUtil.isEnableGravityControl()) {
                //开
                if (sensorUtil.isSupportGravityControl()) {
                    openAndCloseOther(iv_gsensor);
                } else {
                    showInfo(getResources().getString(R.string.showinfo_drive_no_g));
                }
            } else {
                // 关
                iv_gsensor.setImageResource(R.drawable.contral_g_sensor);
                closeGravitySensor();
            }
        }
    }
    /**
     * Applied to both right sticks so that 3D mode agrees whichever hand is later selected.
     */
    private void close3D(){
        rightJoy.hide3D();
        jpn_RightJoy.hide3D();
    }

    private void open3D(){
        rightJoy.show3D();
        jpn_RightJoy.show3D();
    }
    /**
     * Refused in button mode, like gravity control. Otherwise it toggles based on the right stick
     * of the current hand, and opening goes through openAndCloseOther.
     */
    private void switch3D(){
        if (appSetting.getJoyMode() == 1) {
            long t = System.currentTimeMillis();
            if (t - lastShowNormalNo3DTime > 3000) {
                showInfo(getResources().getString(R.string.showinfo_normal_no_3d));
                lastShowNormalNo3DTime = t;
            }
        } else if (isJPN) {
            if (jpn_RightJoy.isShow3D()) {
                iv_3d.setImageResource(R.drawable.contral_3d);
                close3D();
            } else {
                openAndCloseOther(iv_3d);
            }
        } else {
            if (rightJoy.isShow3D()) {
                iv_3d.setImageResource(R.drawable.contral_3d);
                close3D();
            } else {
                openAndCloseOther(iv_3d);
            }
        }
    }

    /**
     * .mp4 paths use a frame taken from the video; other paths are decoded as images. Both are
     * clipped to a circle of the given width. Callers check the result for null before using it.
     */
    public static Bitmap pathToCircBitmap(String path, int circWidth){
        Bitmap bm;
        if(path.endsWith(".mp4")){
            bm = BitmapUtil.circleClip(BitmapUtil.videoGetFrame(path), circWidth);
        } else {
            bm = BitmapUtil.circleClip(BitmapFactory.decodeFile(path), circWidth);
        }
        return bm;
    }

    //拍照片或录像
    private void takepicOrVideo(boolean isVideoMode){
        // Needs a link and a running decoder, because a recording switches decodeThread into
        // recording mode and pictures are taken by TakePictureThread.
        if (isConnect && isPreviewing()){
            if (isVideoMode){
                // In video mode, a picture in progress blocks the shutter.
                if (!inTackPicture) {
                    if (inRecord){
                        //录像->停止
                        stopRecordOrTakePic();
                        // The thumbnail is taken from the recording's path before the shutter view
                        // is stopped.
                        if(view_takepic_video.isOpen()){
                            if(view_takepic_video.path != null){	//设置照片浏览
                                Bitmap bm = pathToCircBitmap(view_takepic_video.path, ll_gallery.getWidth());
                                if(bm != null){
                                    iv_gallery.setImageBitmap(bm);
                                    isGalleryNULL = false;
                                }
                            }
                            view_takepic_video.stop();
                        }
                    } else {
                        //启动录像
                        view_takepic_video.start();
                        tv_comeraTime.setText("00:00");
                        tv_comeraTime.setVisibility(View.VISIBLE);
                        // The timer thread drives tv_comeraTime. Then the file path is chosen, the
                        // camera is told to record, the native recorder opens at the size of the
                        // last decoded frame, and decodeThread switches to recording. Those sizes
                        // are 0 if no frame has been decoded yet in this process.
                        inRecord = true;
                        recordThread = new RecordThread(tv_comeraTime);
                        recordThread.start();

                        recordFilePath = MediaUtil.getCurrentPath(false, this);
                        view_takepic_video.path = recordFilePath;
                        FPV._fpv.startRecord(null);
                        Main.recordStart(recordFilePath, yuv_width, yuv_height);
                        decodeThread.setInRecord(true);
                    }
                }
            } else {
                // inTackPicture is set before any countdown, so further presses are ignored until
                // tekePicResult or stopRecordOrTakePic clears it.
                if (!inRecord && !inTackPicture){
                    inTackPicture = true;
                    vibrator.vibrate(pattern1, -1);
                    //拍照
                    if (delayedTime > 0){
                        countDownThread = new CountDownThread(delayedTime);
                        countDownThread.start(new CountDownThread.EndHandler() {
                            private int lastTime = -1;
                            @Override
                            public void process(int time, int ms) {
                                Log.e(TAG, "process time:"+time+"; ms:"+ms);
                                if(lastTime != time){
                                    if(ll_delay_time.getVisibility() != View.VISIBLE){	//没显示则显示出来
                                        ll_delay_time.setVisibility(View.VISIBLE);
                                        tv_delay_time.setText("");
                                    }
                                    AnimationSet animSet = new AnimationSet(false);
                                    animSet.addAnimation(animUtil.getAlphaEnterAnim());
                                    animSet.addAnimation(animUtil.getBigToLittleAnim());
                                    animSet.setDuration(300);
                                    tv_delay_time.startAnimation(animSet);
                                    tv_delay_time.setText(time+"");
                                    lastTime = time;
                                }
                                if(time < 3 && ms == 1){
                                    vibrator.vibrate(pattern, -1);
                                }
                            }

                            @Override
                            public void timeOver() {
                                if(ll_delay_time.getVisibility() == View.VISIBLE){	//显示着则隐藏
                                    ll_delay_time.setVisibility(View.GONE);
                                    lastTime = -1;
                                }

                                // Made once and reused for every shot. The burst count (0, 3, 6 or
                                // 9 from toggleShoot) is set before each start.
                                if(takePictureThread == null){
                                    takePictureThread = new TakePictureThread(MainActivity.this,main_shade);
                                }
                                takePictureThread.setPicCount(shootCount);
                                takePictureThread.start(new TakePictureThread.EndHandler() {
                                    @Override
                                    public void startTake() {
                                        playSound(1, 0);
                                    }

                                    @Override
                                    public void tekePicResult(boolean result) {
                                        inTackPicture = false;
                                        Log.e(TAG, "拍照result:"+result);
                                    }

                                    @Override
                                    public void newPicturePath(String path) {
                                        Log.e(TAG, "新照片path:"+path);

                                        Bitmap bm = pathToCircBitmap(path, ll_gallery.getWidth());
                                        if(bm != null){
                                            iv_gallery.setImageBitmap(bm);
                                            isGalleryNULL = false;
                                        }
                                    }
                                });
                            }

                        });
                    } else {	//直接拍
                        if(takePictureThread == null){
                            takePictureThread = new TakePictureThread(MainActivity.this,main_shade);
                        }
                        takePictureThread.setPicCount(shootCount);
                        takePictureThread.start(new TakePictureThread.EndHandler() {
                            @Override
                            public void startTake() {
                                playSound(1, 0);
                            }

                            @Override
                            public void tekePicResult(boolean result) {
                                inTackPicture = false;
                                Log.e(TAG, "拍照result:"+result);
                            }

                            @Override
                            public void newPicturePath(String path) {
                                Log.e(TAG, "新照片path:"+path);

                                Bitmap bm = pathToCircBitmap(path, ll_gallery.getWidth());
                                if(bm != null){
                                    iv_gallery.setImageBitmap(bm);
                                    isGalleryNULL = false;
                                }
                            }
                        });
                    }
                }
            }
        }
    }
    //起飞和降落的实现
    private void switchTakeOffAndLand() {
        // Not linked: a banner at most once every 3 s, and nothing else.
        if (!isConnect()){
            long time = System.currentTimeMillis();
            if (time - lastShowNoLinkTime > 3000) {
                showInfo(getResources().getString(R.string.showinfo_call_connect));
                lastShowNoLinkTime = time;
            }
        } else if(!isTakeOff) {
            //未起飞则起飞
            if(hasFrameData) {
                // A takeoff needs video data in the last tick. It opens a slide-to-unlock dialog,
                // which a tap outside the slider closes.
                final UniversalDialog dialog = UniversalDialog.newInstance(this, R.layout.dialog_sildeunlock, null);
                dialog.getViewForID(R.id.fl_dialog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                SlideUnlockView slideunlock = (SlideUnlockView) dialog.getViewForID(R.id.view_dialog_slideunlock);
                slideunlock.setStateChangeListenter(new SlideUnlockView.StateChangeListenter() {
                    @Override
                    public void onStateChange(int state) {
                        // A finished slide (state 1) takes one of three paths. Low battery refuses
                        // and locks. Calibration status 0 opens the calibration dialog and starts
                        // at once. Otherwise the low-battery alarm is reset, command 0 is sent and
                        // the controls unlock. The unlock dialog closes in every case; command 0
                        // is also what is sent when isTakeOff is already true.
                        if (state == 1) {
                            if (lowBat){
                                showInfo(getResources().getString(R.string.showinfo_bat_low));
                                vibrator.vibrate(pattern, -1);
                                lockControl();
                            } else if (SharedPreferencesUtil.getAccCalibrationStatus(MainActivity.this) == 0) {
                                // fl_dialog closes the dialog and fl_calibration_reset starts
                                // again. startAccCalibration disables fl_dialog until a failure
                                // enables it again.
                                UniversalDialog udialog = UniversalDialog.newInstance(MainActivity.this, R.layout.dialog_calibration, new int[]{R.id.fl_dialog, R.id.fl_calibration_reset});
                                udialog.setOnClickViewListener(new UniversalDialog.OnClickViewListener() {
                                    @Override
                                    public void onClickView(View v, int id, UniversalDialog udialog) {
                                        switch (id) {
                                            case R.id.fl_dialog:
                                                udialog.dismiss();
                                                break;
                                            case R.id.fl_calibration_reset:
                                                startAccCalibration(udialog);
                                                break;
                                        }
                                    }
                                });
                                startAccCalibration(udialog);
                                udialog.show();
                            } else {
                                lowbatFlog = false;
                                lowbatCurr = 0;
                                FlyController.sendFlyCommand(0);
                                unlockControl();
                            }
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        }else{
            //已起飞则降落
            FlyController.sendFlyCommand(0);
        }
    }

    /**
     * Switches the dialog to its progress panel, blocks dismissal and starts AccCalibration. The
     * worker thread reports through mainHandler, so the dialog is only changed on the main thread.
     */
    private void startAccCalibration(final UniversalDialog dialog) {
        dialog.hideForID(R.id.ll_calibration_start);
        dialog.hideForID(R.id.ll_calibration_reset);
        dialog.showForID(R.id.ll_calibration_ing);
        dialog.getViewForID(R.id.fl_dialog).setEnabled(false);
        AccCalibration.calibration(new CalibrationCallBack() {
            // Starts at -1, so the first progress report always differs and is drawn.
            private int lastProgress = -1;

            @Override
            public void result(int result) {
                Message msg = mainHandler.obtainMessage();
                msg.what = Constants.MSG_END_CALIBRATION;
                msg.arg1 = result;
                msg.obj = dialog;
                mainHandler.sendMessage(msg);
            }

            @Override
            public void progress(int progress) {
                Log.e(TAG, "校准进度：" + progress);
                Message msg = mainHandler.obtainMessage();
                msg.what = Constants.MSG_ING_CALIBRATION;
                msg.arg1 = progress;
                // The previous progress goes in arg2 so that the MSG_ING_CALIBRATION case can skip
                // redrawing when nothing changed.
                msg.arg2 = lastProgress;
                msg.obj = dialog;
                mainHandler.sendMessage(msg);
                if (progress != lastProgress) {
                    lastProgress = progress;
                }
            }
        });
    }

    //点击速度按钮（低速、中速、高速）
    private void toggleSpeed() {
        // Each click moves 0 → 1 → 2 → 0, giving low 30, medium 60, high 100. The counter starts
        // at 0, matching the starting L_SPEED, so the first click selects medium.
        speedClickCount = ++speedClickCount%3;
        switch (speedClickCount) {
            case 0:
                speed = L_SPEED;
                iv_speed.setImageResource(R.drawable.contral_speed_l);
                break;
            case 1:
                speed = M_SPEED;
                iv_speed.setImageResource(R.drawable.contral_speed_m);
                break;
            case 2:
                speed = H_SPEED;
                iv_speed.setImageResource(R.drawable.contral_speed_h);
                break;
            default:
                break;
        }
    }
    //点击延迟拍照按钮
    private void toggleDelay(){
        // Cycles through 0, 3 and 6 s, so the first click gives 3 s.
        delayClickCount = ++delayClickCount%3;
        switch (delayClickCount) {
            case 0:
                delayedTime = 0;
                iv_delay.setImageResource(R.drawable.contral_time);
                break;
            case 1:
                delayedTime = 3;
                iv_delay.setImageResource(R.drawable.contral_time_three);
                break;
            case 2:
                delayedTime = 6;
                iv_delay.setImageResource(R.drawable.contral_time_six);
                break;
            default:
                break;
        }
    }

    //点击点一张还是三张、六张、九张
    private void toggleShoot() {
        // Cycles the burst count through 0, 3, 6 and 9, so the first click gives 3.
        shootClickCount = ++shootClickCount%4;
        switch (shootClickCount) {
            case 0:
                shootCount = 0;
                iv_shoot.setImageResource(R.drawable.contral_shoot);
                break;
            case 1:
                shootCount = 3;
                iv_shoot.setImageResource(R.drawable.contral_shoot_three);
                break;
            case 2:
                shootCount = 6;
                iv_shoot.setImageResource(R.drawable.contral_shoot_six);
                break;
            case 3:
                shootCount = 9;
                iv_shoot.setImageResource(R.drawable.contral_shoot_nine);
                break;
            default:
                break;
        }
    }

    //初始化图传连接和串口数据监听
    private void initFPV() {
        // When not yet linked, asks FPV to start once; the tick keeps trying after that. On
        // success it updates the cached CameraInfo in place.
        if (!isConnect()) {
            FPV._fpv.Start(new IRespondListener() {
                @Override
                public void OnResult(String did, int result, Object data) {
                    Log.i(TAG, "Start OnResult:" + result + " :" + data);
                    if(isConnect()){
                        Log.i(TAG, "FPV is Connected");
                        FPV._fpv.setTime();
                        FPV._fpv.queryParams(new IRespondListener() {
                            @Override
                            public void OnResult(String did, int result, Object data) {
                                ParamsBean params = (ParamsBean) data;
                                Log.i(TAG, "Get Param:" + params.toString());
                                CameraInfo camera = appSetting.getCameraInfo();
                                camera.setBrightness(params.getBrightness());
                                camera.setContrast(params.getContrast());
                                camera.setWifiName(params.getWiFiName());
                                camera.setWifiPassword(params.getWiFiPWD());
                                appSetting.setCameraInfo(camera);
                                SharedPreferencesUtil.setSSID(MainActivity.this, params.getWiFiName());
                                SharedPreferencesUtil.setWifiPassword(MainActivity.this, params.getWiFiPWD());
                            }
                        });
                    }
                }
            });
        }

        // Each serial buffer is parsed by CRC16.getResponseByte into the shared responseInfo and
        // passed to response(), which accepts null. The callback runs on whatever thread FPV uses,
        // so response() posts its UI work to mainHandler.
        FPV._fpv.setSerialDataListener(new IRespondListener() {
            @Override
            public void OnResult(String did, int result, Object data) {
                byte[] buffer = (byte[]) data;
                Log.e("ResponseInfo", "接收数据：" + ConverterUtil.bytes2Hex(buffer));
                MainActivity.this.response(CRC16.getResponseByte(responseInfo, buffer));
            }
        });
    }

    //返回是否连上摄像头
    public boolean isConnect() {
        // Compares FPV's state with the static isConnect and posts MSG_LINK_ON or MSG_LINK_OFF on
        // a change, unless the activity is destroyed, then stores the new state. It is called from
        // the tick, clicks, onResume and FPV callbacks, so any of them can trigger the link
        // messages.
        if(isConnect == false && FPV._fpv.isConnected()){
            Log.e(TAG, "连接成功，连接图传");
            if(activityState != Constants.DESTROY)
                mainHandler.sendEmptyMessage(Constants.MSG_LINK_ON);
        }else if(isConnect == true && FPV._fpv.isConnected() == false){
            if(activityState != Constants.DESTROY)
                mainHandler.sendEmptyMessage(Constants.MSG_LINK_OFF);
        }
        isConnect = FPV._fpv.isConnected();
        return isConnect;
    }

    //是否已启动硬解码预览
    public boolean isPreviewing() {
        // True only between a successful previewStart and the previewStop that releases the
        // decoder.
        return (mCodec != null);
    }

    /**
     * Runs on the serial callback thread. It copies fields from the parsed frame into activity
     * fields and statics, then, unless paused, posts the alert and status messages that the main
     * thread acts on.
     */
    public void response(ResponseInfo responseInfo) {
        if (responseInfo!=null){
            Log.e(TAG, "response:" + responseInfo.toString());
            // Rearms a 3 s watchdog. MSG_UDP_FAIL_RECEIVE fires only when no frame has parsed for
            // 3 s, and then alerts only while armed == 2 with the activity in the foreground.
            if (mainHandler.hasMessages(Constants.MSG_UDP_FAIL_RECEIVE)) {
                mainHandler.removeMessages(Constants.MSG_UDP_FAIL_RECEIVE);
            }
            mainHandler.sendEmptyMessageDelayed(Constants.MSG_UDP_FAIL_RECEIVE, 3000);
            opticalQuality = responseInfo.getOpticalQuality();
            if (opticalQuality > 0 && opticalQuality <= 0){
                opticalQualityLow = true;
            }
            // Battery voltage in hundredths of a volt. The first reading is taken only above 60;
            // after that only lower readings replace it, so the level never rises during a link.
            // Example: 385 then 390 keeps 385, and a later 380 replaces it. MSG_LINK_ON sets batVal
            // back to 0 to take a fresh first reading on the next link.
            if (batVal == 0 && responseInfo.getBatVal() > 60) {
                batVal = responseInfo.getBatVal();
            } else if (batVal - responseInfo.getBatVal() > 0) {
                batVal = responseInfo.getBatVal();
            }
            // Voltage becomes percent through vToPower: batVal 385 gives 3.85 V, which gives 90.
            capacity = vToPower((float)batVal / 100);
            // insCalib and calibProgress are the values the AccCalibration thread polls.
            insCalib = responseInfo.isInsCalib();
            lowBat = responseInfo.isLowBat();
            calibProgress = responseInfo.getCalibProgress();
            currOver = responseInfo.isCurrOver();
            baroErrorFlog = !responseInfo.isBaroInitOk();
            accErrorFlog = !responseInfo.isInsInitOk();
            ultrasonicErrorFlog = !(responseInfo.isUltrasonicInitOk());
            opticalErrorFlog = !responseInfo.isOpticalInitOk();
            if(activityState != Constants.PAUSE){
                // Posts MSG_RECEIVE_INFO_E only for a hardware error whose one-time flag is not yet
                // set. Its case sets that flag, so each error alerts once.
                if ((!baroFlog&&baroErrorFlog)||(!accFlog&&accErrorFlog)||(!opticalFlog&&opticalErrorFlog)){
                    //硬件异常 提醒
                    mainHandler.sendMessage(mainHandler.obtainMessage(Constants.MSG_RECEIVE_INFO_E, responseInfo));
                    hardwareFlog = true;
                }
                if (lowBat || currOver || opticalQualityLow){  //光流，电压，电流过算异常
                    mainHandler.sendMessage(mainHandler.obtainMessage(Constants.MSG_RECEIVE_INFO_W,responseInfo));
                }
                Log.e(TAG, "遥控： " + ultrasonicErrorFlog);
                // Posted for every frame. Cases 23 and 24 animate only when visibility actually
                // changes.
                if (ultrasonicErrorFlog){
                    mainHandler.sendEmptyMessage(23);
                } else {
                    mainHandler.sendEmptyMessage(24);
                }
                // Posted after the alert messages above, so the armed transition in the
                // MSG_RECEIVE_INFO_U case runs after them.
                mainHandler.sendMessage(mainHandler.obtainMessage(Constants.MSG_RECEIVE_INFO_U,responseInfo));
            }
        }
    }

    /**
     * Builds a video/avc decoder only when none exists. At SDK 19 and below it renders to
     * mySurface; above, it requests flexible YUV420 output with no surface so DecodeThread can
     * pass frames to onFrame. It then starts DecodeThread and the FPV stream, whose NAL units feed
     * that thread. Any exception clears mCodec so a later tick can try again.
     */
    private void previewStart() {
        Log.i(TAG, "Thread is previewStart");
        if (mCodec == null) {
            try {
                Log.e(TAG, "tart");
                mCodec = MediaCodec.createDecoderByType("video/avc");
                // Constants.Media_Format is used directly, so the colour format set below stays on
                // that shared object for later calls.
                MediaFormat mediaFormat = Constants.Media_Format;
                if(SDK_INT <= 19) {
                    mCodec.configure(mediaFormat, mySurface.getSurface(), null, 0);
                } else {
                    mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
                    mCodec.configure(mediaFormat, null, null, 0);
                }

                mCodec.start();
                decodeThread = new DecodeThread();
                decodeThread.setMCodec(mCodec);
                decodeThread.setHandler(mainHandler);
                // The decode thread posts this code to mainHandler; that case makes the active
                // surface opaque again.
                decodeThread.setMSG(Constants.MSG_SURFACEVIEW_ALPHA);
                decodeThread.setDecodeOut(this);
                decodeThread.start();
                if(SDK_INT <= 19) {
                    mySurface.setMediaCodec(mCodec);
                    mySurface.setDecodeThread(decodeThread);
                }
                Log.e(TAG , "previewStart StartVideo");
                FPV._fpv.StartVideo(new IVideoDataListener() {
                    @Override
                    public void OnYUVData(String did, byte[] data, int len, int width, int height) {
                    }

                    @Override
                    public void OnNALUData(String did, byte[] data, int len, int type) {
                        // One count per NAL unit; the MESSAGE_SHOW_FPS tick reads the count and
                        // clears it.
                        NALU_FPS++;
                        if(SDK_INT <= 19) {
                            if (data[4] == 103)    //SPS 单元
                                TakePictureThread.IFrame = data;
                        }
                        if(decodeThread != null&& data != null)
                            decodeThread.inputData(data);
                    }
                });

            } catch (Exception e1) {
                e1.printStackTrace();
                mCodec = null;
                Log.e(TAG, "不支持硬解码_error:" + e1.getMessage());
            }
        } else {
            Log.e(TAG, "tart not null");
        }
    }

    /**
     * Stops the video stream, then closes the decode thread, then stops (unless the thread met a
     * decode error) and releases the decoder. Exceptions are logged, and mCodec is cleared only
     * once release returns. Both surfaces are made
     * transparent even when no decoder was running.
     */
    private void previewStop() {
        if(mCodec != null)
        {
            Log.d(TAG, "SDL top recording");
            FPV._fpv.StopVideo();
            if (mCodec != null) {
                try {
                    if (decodeThread != null) {
                        decodeThread.close();
                    }
                    if (decodeThread != null) {
                        if (!decodeThread.isError()) {
                            mCodec.stop();
                        }
                        decodeThread = null;
                    }
                    mCodec.release();
                    mCodec = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "top:" + e.toString());
                }
            }
            Log.d(TAG, "SDL top end");
        }
        mGLSurface.setAlpha(0);
        mySurface.setAlpha(0);
    }

    //此方法来调用自定义的声音播放效果
    public int playSound(int sound, int loop) {
        // Plays a sample by key 1 to 5 at the music stream's volume fraction: volume 6 of 15 gives
        // 0.4 on both channels. loop is the repeat count, with priority 1 and rate 1. A key
        // outside 1 to 5 makes soundPoolMap.get return null, and unboxing it throws.
        AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = streamVolumeCurrent/streamVolumeMax;
        return soundPool.play(soundPoolMap.get(sound), volume, volume, 1, loop, 1);
    }

    // 点击缩放动画
    public void playClickScaleAnim(View v){
        playClickScaleAnim(v, null);
    }

    // 点击缩放动画
    public void playClickScaleAnim(View v, Animation.AnimationListener animationListener){
        // Scales out and back in 100 ms steps (repeat once, reversed) and reports to the listener,
        // which may be null. Callers that need it use onAnimationEnd to open the next screen after
        // the animation.
        v.clearAnimation();
        Animation animation = animUtil.getClickScaleAnim();
        animation.setDuration(100);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(1);
        animation.setAnimationListener(animationListener);
        v.startAnimation(animation);
    }

    //通过按下手机侧面音量键拍照
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {	//监听音量上下键，按下拍照
        // While linked, either volume key takes a picture and is consumed, so the volume does not
        // change. In video mode this does nothing during a recording, since the photo path needs
        // inRecord to be false.
        if (isConnect){
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                    takepicOrVideo(false);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //负责点击事件
    @Override
    public void onClick(View v) {
        // Most flight actions need unlocked controls. Track, 3D and gravity also need the
        // ultrasonic error flag to be clear.
        switch(v.getId()){
            case R.id.ll_contral_top_home:{	//返回主界面
                playClickScaleAnim(iv_home);
                onBackPressed();
            }break;
            case R.id.ll_contral_top_track:{
                if (!lockControl && !ultrasonicErrorFlog) {
                    playClickScaleAnim(iv_track);
                    switchTrack();
                }
            }break;
            case R.id.ll_contral_top_3d:{	//3d
                if (!lockControl && !ultrasonicErrorFlog) {
                    playClickScaleAnim(iv_3d);
                    switch3D();
                }
            }break;
            case R.id.ll_contral_top_emergency:{	//急停
                if (!lockControl){
                    FlyController.sendFlyCommand(3);
                }
            }break;
            case R.id.ll_contral_top_hide:{	//全屏化、正常化
                playClickScaleAnim(iv_hide);
                switchFull();
            }break;
            case R.id.ll_contral_top_gsensor:{	//重力感控
                if (!lockControl && !ultrasonicErrorFlog) {
                    playClickScaleAnim(iv_gsensor);
                    switchGravitySensor();
                }
            }break;
            // Turns off gravity and 3D control and, if linked, ends any capture and stops the
            // preview before opening settings; onResume starts the preview again. The entry is
            // disabled during the animation so a double tap cannot launch twice.
            case R.id.ll_contral_top_set:{	//设置参数
                if(sensorUtil.isEnableGravityControl()){
                    switchGravitySensor();
                }
                if(rightJoy.isShow3D()){
                    switch3D();
                }
                if(isConnect()){
                    stopRecordOrTakePic();
                    previewStop();
                    if(view_takepic_video.isOpen()){
                        view_takepic_video.stop();
                    }

                }
                playClickScaleAnim(iv_settings, new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        ll_settings.setEnabled(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ll_settings.setEnabled(true);
                        startActivity(new Intent(MainActivity.this, SettingsActivity.class), iv_settings);
                    }
                });
            }break;
            case R.id.ll_contral_left_speed:{	//改速度
                if(lockControl==false){
                    playClickScaleAnim(iv_speed);
                    toggleSpeed();
                }
            }break;
            case R.id.ll_contral_left_takeoff_land:{//起飞和降落
                playClickScaleAnim(iv_takeoff_land);
                switchTakeOffAndLand();
            }break;
            case R.id.ll_contral_left_gallery:{	//观看图库
                // Refused while armed is 2 in the foreground, with a banner at most once every 4.5
                // s. Otherwise it stops the preview if linked and opens the gallery after the
                // click animation. Both branches open the same screen and differ only in which
                // view animates.
                if (armed == 2&&activityState == Constants.RESUME) {
                    long time = System.currentTimeMillis();
                    if (time - lastShowUnCanInGallery > 4500) {
                        showInfo(getResources().getString(R.string.showinfo_fly_no_gallery));
                        lastShowUnCanInGallery = time;
                    }
                }else {
                    if(isConnect())
                        previewStop();
                    if(isGalleryNULL == false){	//浏览的图库的
                        playClickScaleAnim(ll_gallery, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                ll_gallery.setEnabled(false);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ll_gallery.setEnabled(true);
                                startActivity(new Intent(MainActivity.this, GalleryActivity.class), ll_gallery);

                            }
                        });
                    }else{
                        playClickScaleAnim(iv_gallery, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                ll_gallery.setEnabled(false);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ll_gallery.setEnabled(true);
                                startActivity(new Intent(MainActivity.this, GalleryActivity.class), ll_gallery);

                            }
                        });
                    }
                }
            }break;
            case R.id.view_contral_right_takepic_or_video:{	//拍照或录像
                // The shutter works only when video arrived in the last tick.
                if (hasFrameData) {
                    takepicOrVideo(isVideoMode);
                }
            }break;
            case R.id.ll_contral_right_delay:{	//设置是否延迟拍照
                // Delay and burst use the stored static isConnect without refreshing it.
                if(isConnect){
                    playClickScaleAnim(ll_delay);
                    toggleDelay();
                }
            }break;
            case R.id.ll_contral_right_shoot:{	//设置拍几张照片
                if(isConnect){
                    playClickScaleAnim(ll_shoot);
                    toggleShoot();
                }
            }break;
        }
    }
    /** 全屏时点击屏幕退出全屏 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed leave full mode.
        if(isFullMode)
            switchFull();
        return false;
    }

    @Override
    public void onFrame(byte[] data, int width, int height) {
        // Called by DecodeThread for each decoded frame on the path above SDK 19. It stores the
        // array itself, and the main thread draws from it later.
        yuv_data = data;
        yuv_data_len = data.length;
        yuv_width = width;
        yuv_height = height;

        mainHandler.sendEmptyMessage(Constants.MSG_MESSAGE_YUV_DATA);
    }

    @Override
    public void onRestartRecord() {
        // DecodeOut callback. It resumes the countdown of a delayed shot.
        countDownThread.resume();
    }

    /**
     * Posted instead of run directly, so callers on any thread change lock state on the main
     * thread. The effect happens after the message being handled now.
     */
    public void lockControl(){
        mainHandler.sendEmptyMessage(Constants.LOCK_CONTROL);
    }

    public void unlockControl(){
        mainHandler.sendEmptyMessage(Constants.UNLOCK_CONTROL);
    }

    private void resetLinkUi(boolean link){
        // Acts only when the link state changes; the MESSAGE_SHOW_FPS tick also reads lastLinkStat
        // to detect a change. Link down shows the "no" icons and locks the controls.
        if(lastLinkStat != link){
            lastLinkStat = link;
            if(link){
                // The marks may still hold the bands drawn before the "no" icons: redraw all three.
                bated = wifiStateed = -1;
                // The low-flow mark is set opposite to what setFlow will decide, so setFlow always
                // draws. Quality 3 sets it true, and setFlow then draws the high icon and clears
                // it; quality 1 sets it false, and setFlow draws the low icon.
                isSetFlowLowed = opticalQuality >= 2;
                setBat(capacity);
                setWifiState();
                setFlow(opticalQuality);
            } else {
                iv_flow.setImageResource(R.drawable.contral_flow_no);
                iv_wifi.setImageResource(R.drawable.contral_wifi_no);
                iv_battery.setImageResource(R.drawable.contral_battery_no);
                if(!lockControl)
                    lockControl();
            }
        }
    }

    //设置光流质量
    private void setFlow(int opticalQuality) {
        // The icon changes only on crossing 2. Below 2 shows the low icon and a banner at most
        // once every 10 s; 2 or more shows the high icon.
        if (opticalQuality < 2) {
            if(!isSetFlowLowed){
                iv_flow.setImageResource(R.drawable.contral_flow_l);
                isSetFlowLowed = true;
                long startTime = System.currentTimeMillis();
                if(startTime - lastShowFlow > intervalTime){
                    showInfo(getResources().getString(R.string.showinfo_flow_low));
                    lastShowFlow = startTime;
                }
            }

        } else {
            if (isSetFlowLowed){
                iv_flow.setImageResource(R.drawable.contral_flow_h);
                isSetFlowLowed = false;
            }
        }
    }

    //设置电池电量
    private void setBat(int bat) {
        // Bands: above 80 five bars, above 60 four, above 40 three, above 25 two, otherwise one.
        // From vToPower, 90 gives five, 70 four, 50 three, 30 two and 20 one; -1 before any
        // reading also gives one.
        Log.e(TAG, "Bat : " + bat);
        if(bat > 80){
            if(bated != 5){
                iv_battery.setImageResource(R.drawable.contral_battery_five);
                bated = 5;
            }
        } else if(bat > 60){
            if(bated != 4){
                iv_battery.setImageResource(R.drawable.contral_battery_four);
                bated = 4;
            }
        } else if(bat > 40){
            if(bated != 3){
                iv_battery.setImageResource(R.drawable.contral_battery_three);
                bated = 3;
            }
        } else if(bat > 25){
            if(bated != 2){
                iv_battery.setImageResource(R.drawable.contral_battery_two);
                bated = 2;
            }
        } else {
            if(bated != 1){
                iv_battery.setImageResource(R.drawable.contral_battery_one);
                bated = 1;
            }
        }
    }

    //设置WiFi状态
    private void setWifiState() {
        // Draws only while linked. RSSI bands are 0 to -60, -61 to -70, -71 to -80, -81 to -100,
        // and anything else. Example: -65 falls in band 3. wifiStateed stops the same band from
        // being redrawn.
        if(isConnect){
            if (level <= 0 && level >= -60) {
                if(wifiStateed != 4){
                    iv_wifi.setImageResource(R.drawable.contral_wifi);
                    wifiStateed = 4;
                }
            } else if (level < -60 && level >= -70) {
                if(wifiStateed != 3){
                    iv_wifi.setImageResource(R.drawable.contral_wifi_three);
                    wifiStateed = 3;
                }

            } else if (level < -70 && level >= -80) {
                if(wifiStateed != 2){
                    iv_wifi.setImageResource(R.drawable.contral_wifi_three);
                    wifiStateed = 2;
                }

            } else if (level < -80 && level >= -100) {
                if(wifiStateed != 1){
                    iv_wifi.setImageResource(R.drawable.contral_wifi_two);
                    wifiStateed = 1;
                }

            } else {
                if(wifiStateed != 0){
                    iv_wifi.setImageResource(R.drawable.contral_wifi_no);
                    wifiStateed = 0;
                }
            }
        }
    }

    /**
     * Maps cell voltage to percent by thresholds: 3.9 V and above gives 100, then 90, 70, 50, 30,
     * 20, 10, and 5 at 3.5 V or below. Example: 3.70 V is not above 3.72 but is above 3.65, so it
     * gives 30. A batVal of 0 gives 5.
     */
    public int vToPower(float vt) {
        return (vt >= 3.9) ? 100 : (vt > 3.84) ? 90 : (vt > 3.78) ? 70 : (vt > 3.72) ? 50 : (vt > 3.65) ? 30 : (vt > 3.6) ? 20 : (vt > 3.5) ? 10 : 5;
    }

    //拍完照或录像完之后做的事情
    private void stopRecordOrTakePic(){
        // Does nothing unless a capture is active. The native recording ends only while the
        // decoder exists, so callers run this before previewStop. It also stops the countdown,
        // timer and picture threads and clears the state. In photo mode it sets delay and burst
        // count back to 0.
        if(inRecord == true || inTackPicture == true){
            if(isVideoMode == false){	//拍照片下就取消所有参数设置
                delayedTime = 0;
                shootCount = 0;
            }
            if (mCodec != null && inRecord){
                Log.d(TAG, "SDL recordStop recording recordStop");
                FPV._fpv.stopRecord(null);
                decodeThread.setInRecord(false);
                Main.recordStop();
                MediaUtil.mediaScanner(recordFilePath, App.getAppContext());	//此目录下照片会扫描入相册库
            }
            if(countDownThread != null){
                countDownThread.stop();
            }
            if(recordThread != null){
                recordThread.stop();
            }
            if(takePictureThread != null){
                takePictureThread.stop();
            }
            inRecord = false;
            inTackPicture = false;
            recordFilePath = null;
        }
    }

    @Override
    public void onBackPressed() {	//返回键被单击时
        // Leaving is blocked while the controls are unlocked and armed is 2 in the foreground,
        // with a banner at most once every 4.5 s.
        if(lockControl == false && armed == 2 && activityState == Constants.RESUME){
            long time = System.currentTimeMillis();
            if (time - lastShowNoBackTime > 4500) {
                showInfo(getResources().getString(R.string.showinfo_fly_no_back));
                lastShowNoBackTime = time;
            }
        }else{
            super.onBackPressed();
        }
    }
    /**
     * Runs on LOCK_CONTROL. It zeroes armed, turns off gravity, 3D and track through their
     * toggles, recentres the default-hand sticks, and sends neutral controls through
     * resetNormalMode.
     */
    private void resetLockStat(){
        armed = 0;

        if(sensorUtil.isEnableGravityControl()){
            switchGravitySensor();
        }
        if(rightJoy.isShow3D()){
            switch3D();
        }
        if(view_track.getVisibility() == View.VISIBLE || jpn_view_track.getVisibility() == View.VISIBLE){
            switchTrack();
        }
        leftJoy.resetStat();
        leftJoy.reset();
        rightJoy.resetStat();
        rightJoy.reset();

        resetNormalMode();
    }

    /**
     * Restores the button images and sets neutral controls (accelerator 0x80, the rest 0), then
     * sends them.
     */
    private void resetNormalMode(){
        iv_left_UpBtn.setImageResource(R.drawable.contral_middle_click_button_up);
        iv_left_LeftBtn.setImageResource(R.drawable.contral_middle_click_button_turnleft);
        iv_left_RigthBtn.setImageResource(R.drawable.contral_middle_click_button_turnright);
        iv_left_DownBtn.setImageResource(R.drawable.contral_middle_click_button_down);
        iv_right_UpBtn.setImageResource(R.drawable.contral_middle_click_button_up);
        iv_right_LeftBtn.setImageResource(R.drawable.contral_middle_click_button_right);
        iv_right_RigthBtn.setImageResource(R.drawable.contral_middle_click_button_left);
        iv_right_DownBtn.setImageResource(R.drawable.contral_middle_click_button_down);
        accelerator = 0x80;
        rudder = 0;
        elevator = 0;
        flaps = 0;
        FlyController.sendFlyCommand();
    }

    /**
     * Steps by one within the INCHING_MAX clamp and sends at once, only while unlocked. Both trims
     * start at 0x40.
     */
    public void setFlapsInching(boolean isAdd) {
        if(!lockControl){
            if (isAdd){
                flapsInching = flapsInching+1>INCHING_MAX? INCHING_MAX:flapsInching+1;
            }else{
                flapsInching = flapsInching-1<-INCHING_MAX ? -INCHING_MAX:flapsInching-1;
            }
            FlyController.sendFlyCommand();
        }
    }

    public void setElevatorInching(boolean isAdd) {
        if(!lockControl){
            if (isAdd){
                elevatorINching = elevatorINching+1>INCHING_MAX? INCHING_MAX:elevatorINching+1;
            }else{
                elevatorINching = elevatorINching-1<-INCHING_MAX ? -INCHING_MAX:elevatorINching-1;
            }
            FlyController.sendFlyCommand();
        }
    }

    /**
     * Applies the hand, joy mode and trim settings from the caches, marks the activity resumed,
     * registers RSSI updates, starts the preview if linked, and refreshes the gallery thumbnail.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isJPN = settingCache.getJoyHand() == 1;
        long start = System.currentTimeMillis();
        if (appSetting.getJoyMode() == 1) {		//普通模式
            leftJoy.setVisibility(View.INVISIBLE);
            rightJoy.setVisibility(View.INVISIBLE);
            jpn_LeftJoy.setVisibility(View.INVISIBLE);
            jpn_RightJoy.setVisibility(View.INVISIBLE);
            rl_left_clickLayout.setVisibility(View.VISIBLE);
            rl_right_clickLayout.setVisibility(View.VISIBLE);
        } else {
            if (isJPN) {	//日本手则显示日本手摇杆，隐藏其他摇杆
                jpn_LeftJoy.setVisibility(View.VISIBLE);
                jpn_RightJoy.setVisibility(View.VISIBLE);
                leftJoy.setVisibility(View.INVISIBLE);
                rightJoy.setVisibility(View.INVISIBLE);
            } else {
                leftJoy.setVisibility(View.VISIBLE);
                rightJoy.setVisibility(View.VISIBLE);
                jpn_LeftJoy.setVisibility(View.INVISIBLE);
                jpn_RightJoy.setVisibility(View.INVISIBLE);
            }
            rl_left_clickLayout.setVisibility(View.INVISIBLE);
            rl_right_clickLayout.setVisibility(View.INVISIBLE);
        }
        // openTrack placed the track view for the previous hand. Closing it keeps it from staying
        // on the wrong side.
        if (lastJPN != isJPN) {
            if(view_track.getVisibility() == View.VISIBLE ||
                    jpn_view_track.getVisibility() == View.VISIBLE) {
                switchTrack();
            }
        }
        if (appSetting.isTrimMode()) {
            ll_LRtrim.setVisibility(View.VISIBLE);
            ll_UDtrim.setVisibility(View.VISIBLE);
        } else {
            ll_LRtrim.setVisibility(View.INVISIBLE);
            ll_UDtrim.setVisibility(View.INVISIBLE);
        }
        ll_settings.setEnabled(true);
        ll_gallery.setEnabled(true);
        activityState = Constants.RESUME;
        WakeLockUtil.acquire(this);
        Glide.with(this).resumeRequests();
        appSetting.activityOnResume();
        registerReceiver(rssiReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
        // isConnect() may also post MSG_LINK_ON, and its previewStart then finds the decoder
        // already built.
        if (isConnect()){
            previewStart();
        }
        int temp;
        // Width is 0 before the first layout pass. A "tablet" tag uses 60 dp (60 × density,
        // rounded, so density 2.0 gives 120 px); otherwise the width of the contral_left_bg
        // drawable is used.
        if (ll_gallery.getWidth() == 0) {
            Object obj = ll_gallery.getTag();
            if (obj != null && obj instanceof String && ((String)obj).equals("tablet")){	//平板固定60dp
                float density = getResources().getDisplayMetrics().density;
                temp = (int) (60 * density + 0.5f);
            } else {	//取照片库图标背景的宽度
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.contral_left_bg);
                temp = bm.getWidth();
                bm.recycle();
                bm = null;
            }
        } else {	//取图片库图标的宽度
            temp = ll_gallery.getWidth();
        }
        final int circWidth = temp;
        Log.e(TAG, "circWidth : " + circWidth);
        // Shows the first entry of the file list as the thumbnail when any file is found,
        // otherwise the album icon. It is skipped once the activity is destroyed.
        findFileTask.startFindFileTask(new FindFileTask.FindFileHandler() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(int result) {
                Log.e(TAG,"onPostExecute:"+result);
                if (activityState != Constants.DESTROY) {
                    if (result > 0) {
                        isGalleryNULL = false;
                        String path = findFileTask.getFileList().get(0);
                        Bitmap bm = pathToCircBitmap(path, circWidth);
                        if (bm != null) {
                            iv_gallery.setImageBitmap(bm);
                        }
                    } else {
                        iv_gallery.setImageResource(R.drawable.contral_album);
                    }
                }
            }
        });
        Log.e(TAG, String.valueOf((System.currentTimeMillis() - start)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // activityState PAUSE stops response() from posting alerts. Recording is finished before
        // previewStop releases the decoder. lastJPN lets onResume notice a hand change.
        activityState = Constants.PAUSE;
        unregisterReceiver(rssiReceiver);
        appSetting.activityOnPause();
        WakeLockUtil.release();
        stopRecordOrTakePic();

        previewStop();
        if(ll_delay_time.getVisibility() == View.VISIBLE){
            ll_delay_time.setVisibility(View.GONE);
        }

        lastJPN = isJPN;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Glide.get(this).clearMemory();
        // activityState DESTROY ends the tick thread and stops isConnect() from posting. isConnect
        // is static, so clearing it lets the next instance see a fresh link change.
        activityState = Constants.DESTROY;
        appSetting.deleteActivity(this);
        flyControlThread.setStop(true);
        isConnect = false;
        if(sensorUtil.isEnableGravityControl()){
            sensorUtil.setEnableGravityControl(false);
        }
        soundPool.release();
        // shutdown still lets queued close timers run, and they still post MSG_CLOSE_INFO to
        // mainHandler.
        if (infoPool != null) {
            infoPool.shutdown();
            infoPool = null;
        }
    }

    public void showInfo(String info) {
        // Uses the 4000 ms default lifetime.
        showInfo(info, SHOWINFO_AUTO_CLOSE_TIME);
    }

    /**
     * Every banner's close timer runs on one shared single-thread executor, so the timers run one
     * after another. Two 4000 ms banners added together close after 4 s and after 8 s. The close
     * itself is posted to the main thread as MSG_CLOSE_INFO.
     */
    public void showInfo(String info,int autoCloseTime){
        if (infoPool == null) {
            // Created on first use and shut down in onDestroy.
            infoPool = Executors.newSingleThreadExecutor();
        }
        final InfoLayout layout = new InfoLayout(this);
        layout.setSuperLayout(ll_showinfo);
        layout.setText(info);
        layout.setAutoCloseTime(autoCloseTime);
        ll_showinfo.addView(layout);
        Runnable closeTask = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(layout.getAutoCloseTime());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    Message msg = mainHandler.obtainMessage();
                    msg.what = Constants.MSG_CLOSE_INFO;
                    msg.obj = layout;
                    mainHandler.sendMessage(msg);
                }
            }
        };
        layout.setRunnable(closeTask);
        infoPool.execute(closeTask);
    }


    /**
     * Drives button mode. Each button sets one control field to its extreme while held, and a
     * release sets all fields back to neutral. Events are consumed only while unlocked.
     */
    private class NormalModeOnTouchListener implements View.OnTouchListener{

        /**
         * Held flag for each button. noTouch() reads them to tell whether any button is still
         * down.
         */
        private boolean isLeftUp,isLeftLeft,isLeftRight,isLeftDown;
        private boolean isRightUp,isRightLeft,isRightRight,isRightDown;
        /**
         * Id of the last button applied. onTouchEffect skips redrawing the pressed image when the
         * same button repeats.
         */
        private int lastClickID = -1;
        /**
         * Hold time in ms before a throttle button acts.
         */
        private final int TIME = 100;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!lockControl) {
                // Any release resets all eight images and every axis through resetNormalMode.
                // hasTouch then stays true only if some held flag is still set.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    resetNormalMode();
                    lastClickID = -1;
                    switch (v.getId()) {
                        case R.id.iv_contral_center_left_upbtn:
                            isLeftUp = false;
                            break;
                        case R.id.iv_contral_center_left_leftbtn:
                            isLeftLeft = false;
                            break;
                        case R.id.iv_contral_center_left_rightbtn:
                            isLeftRight = false;
                            break;
                        case R.id.iv_contral_center_left_downbtn:
                            isLeftDown = false;
                            break;
                        case R.id.iv_contral_center_right_upbtn:
                            isRightUp = false;
                            break;
                        case R.id.iv_contral_center_right_leftbtn:
                            isRightLeft = false;
                            break;
                        case R.id.iv_contral_center_right_rightbtn:
                            isRightRight = false;
                            break;
                        case R.id.iv_contral_center_right_downbtn:
                            isRightDown = false;
                            break;
                    }
                    hasTouch = !noTouch();
                    if (!hasTouch && mainHandler.hasMessages(Constants.MSG_CAN_TOUCH)) {
                        mainHandler.removeMessages(Constants.MSG_CAN_TOUCH);
                        hasTouch = false;
                    }
                    return true;
                }
                // A press on a throttle button (left up or down for the default hand, right up or
                // down for the Japanese hand) waits for the 100 ms MSG_CAN_TOUCH. Any other button
                // sets hasTouch and acts at once.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!isJPN) {
                        switch (v.getId()) {
                            case R.id.iv_contral_center_left_upbtn:
                            case R.id.iv_contral_center_left_downbtn:
                                if(!mainHandler.hasMessages(Constants.MSG_CAN_TOUCH)){
                                    mainHandler.sendEmptyMessageDelayed(Constants.MSG_CAN_TOUCH, TIME);
                                    Message msg = mainHandler.obtainMessage();
                                    msg.arg1 = v.getId();
                                    msg.what = Constants.MSG_LONGCILCK_TOUCH;
                                    mainHandler.sendMessage(msg);
                                }
                                break;
                            default:
                                hasTouch = true;
                                break;
                        }
                    } else {
                        switch (v.getId()) {
                            case R.id.iv_contral_center_right_upbtn:
                            case R.id.iv_contral_center_right_downbtn:
                                if(!mainHandler.hasMessages(Constants.MSG_CAN_TOUCH)){
                                    mainHandler.sendEmptyMessageDelayed(Constants.MSG_CAN_TOUCH, TIME);
                                    Message msg = mainHandler.obtainMessage();
                                    msg.arg1 = v.getId();
                                    msg.what = Constants.MSG_LONGCILCK_TOUCH;
                                    mainHandler.sendMessage(msg);
                                }
                                break;
                            default:
                                hasTouch = true;
                                break;
                        }
                    }
                }

                // Runs for every event that is not a release, including ACTION_MOVE, so a held
                // button keeps sending its value.
                clickFormID(v.getId());
                return true;
            }
            return false;
        }
        /**
         * Applies the axis value for a pressed button and sends it. While hasTouch is false and the
         * 100 ms MSG_CAN_TOUCH is still pending, this only re-posts MSG_LONGCILCK_TOUCH for itself.
         * A throttle button therefore acts only after being held about 100 ms. If the finger lifts
         * first, ACTION_UP removes MSG_CAN_TOUCH, the re-posting chain stops, and nothing is sent.
         */
        void clickFormID(int id){
            if(!hasTouch){
                if(mainHandler.hasMessages(Constants.MSG_CAN_TOUCH)){
                    Message msg = mainHandler.obtainMessage();
                    msg.arg1 = id;
                    msg.what = Constants.MSG_LONGCILCK_TOUCH;
                    mainHandler.sendMessage(msg);
                }
            }else{
                // Axis extremes: accelerator 0xff for up and 0x00 for down, the other axes ±127.
                // Which side's buttons drive throttle follows isJPN, matching the stick layouts.
                switch(id){
                    case R.id.iv_contral_center_left_upbtn:
                        onTouchEffect(iv_left_UpBtn,R.drawable.contral_middle_click_button_up_pressed);
                        if (!isJPN) {
                            accelerator = 0xff;
                        } else {
                            elevator = 0x7f;
                        }
                        isLeftUp = true;
                        break;
                    case R.id.iv_contral_center_left_leftbtn:
                        onTouchEffect(iv_left_LeftBtn,R.drawable.contral_middle_click_button_turnleft_pressed);
                        rudder = -127;
                        isLeftLeft = true;
                        break;
                    case R.id.iv_contral_center_left_rightbtn:
                        onTouchEffect(iv_left_RigthBtn,R.drawable.contral_middle_click_button_turnright_pressed);
                        rudder = 127;
                        isLeftRight = true;
                        break;
                    case R.id.iv_contral_center_left_downbtn:
                        onTouchEffect(iv_left_DownBtn,R.drawable.contral_middle_click_button_down_pressed);
                        if (!isJPN) {
                            accelerator = 0x00;
                        } else {
                            elevator = -127;
                        }
                        isLeftDown = true;
                        break;
                    case R.id.iv_contral_center_right_upbtn:
                        onTouchEffect(iv_right_UpBtn,R.drawable.contral_middle_click_button_up_pressed);
                        if (!isJPN) {
                            elevator = 127;
                        } else {
                            accelerator = 0xff;
                        }
                        isRightUp = true;
                        break;
                    case R.id.iv_contral_center_right_leftbtn:
                        onTouchEffect(iv_right_LeftBtn,R.drawable.contral_middle_click_button_right_pressed);
                        flaps = -127;
                        isRightLeft = true;
                        break;
                    case R.id.iv_contral_center_right_rightbtn:
                        onTouchEffect(iv_right_RigthBtn,R.drawable.contral_middle_click_button_left_pressed);
                        flaps = 127;
                        isRightRight = true;
                        break;
                    case R.id.iv_contral_center_right_downbtn:
                        onTouchEffect(iv_right_DownBtn,R.drawable.contral_middle_click_button_down_pressed);
                        if (!isJPN) {
                            elevator = -127;
                        } else {
                            accelerator = 0x00;
                        }
                        isRightDown = true;
                        break;
                }
                lastClickID = id;
                FlyController.sendFlyCommand();
            }
        }
        void onTouchEffect(ImageView iv,int touched){
            if(lastClickID != iv.getId()){	//与上次点击按钮不同
                iv.setImageResource(touched);
            }
        }
        /**
         * True when no button is held.
         */
        boolean noTouch(){
            return !isLeftUp&&!isLeftLeft&&!isLeftRight&&!isLeftDown
                    &&!isRightUp&&!isRightLeft&&!isRightRight&&!isRightDown;
        }
    }


    /**
     * Each press steps one trim by one and sends. Up and down change elevatorINching; left lowers
     * and right raises flapsInching. A release restores all four images. Events are consumed only
     * while unlocked.
     */
    private class TrimOnTouchListener implements View.OnTouchListener{
        private int lastClickID = -1;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(lockControl == false){
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        lastClickID = v.getId();
                        switch(v.getId()){
                            case R.id.iv_contral_center_uptrim:
                                iv_upTrim.setImageResource(R.drawable.contral_middle_button_b_pressed);
                                setElevatorInching(true);
                                break;
                            case R.id.iv_contral_center_downtrim:
                                iv_downTrim.setImageResource(R.drawable.contral_middle_button_f_pressed);
                                setElevatorInching(false);
                                break;
                            case R.id.iv_contral_center_lefttrim:
                                iv_leftTrim.setImageResource(R.drawable.contral_middle_button_l_pressed);
                                setFlapsInching(false);
                                break;
                            case R.id.iv_contral_center_righttrim:
                                iv_rightTrim.setImageResource(R.drawable.contral_middle_button_r_pressed);
                                setFlapsInching(true);
                                break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // lastClickID stays -1 when the press came while locked, so no images are
                        // reset.
                        if(lastClickID != -1){	//回到默认图片
                            iv_leftTrim.setImageResource(R.drawable.contral_middle_button_l);
                            iv_rightTrim.setImageResource(R.drawable.contral_middle_button_r);
                            iv_upTrim.setImageResource(R.drawable.contral_middle_button_b);
                            iv_downTrim.setImageResource(R.drawable.contral_middle_button_f);
                        }
                        lastClickID = -1;
                        break;
                }
                return true;
            }
            return false;
        }
    }

    @Override
    public void onPermissionSucceed(String permission) {
        // Storage read permission runs the thumbnail search again; write permission retries the
        // capture in the current mode.
        if(permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
            findFileTask.startFindFileTask(new FindFileTask.FindFileHandler() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(int result) {
                    Log.e(TAG,"onPostExecute:"+result);
                    if (activityState != Constants.DESTROY) {
                        if (result > 0) {
                            String path = findFileTask.getFileList().get(0);
                            Bitmap bm = pathToCircBitmap(path, ll_gallery.getWidth());
                            if (bm != null) {
                                iv_gallery.setImageBitmap(bm);
                            }
                        } else {
                            iv_gallery.setImageResource(R.drawable.contral_album);
                        }
                    }
                }
            });
        }else if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            takepicOrVideo(isVideoMode);
        }
    }

    /**
     * Runs one calibration at a time on a static worker thread. It interrupts any earlier one,
     * waits up to 30 s for telemetry to show calibration active with progress above 0, reports
     * progress while insCalib stays true, then reports success. Command 6 is sent after the thread
     * starts. Callbacks run on the worker thread.
     */
    public static class AccCalibration{

        public static Thread thread;

        public static void calibration(final CalibrationCallBack callBack){
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
            thread = new Thread(){
                @Override
                public void run() {
                    // Phase one polls every 100 ms. After 30000 ms without calibration showing as
                    // active, it reports FAIL.
                    long outTime = 30000;
                    long s = System.currentTimeMillis();
                    while (insCalib == false || calibProgress <= 0) {
                        if (System.currentTimeMillis() - s > outTime) {
                            Log.e(TAG,"等待校准超时");
                            if (callBack != null) {
                                callBack.result(CalibrationCallBack.FAIL);
                            }
                            return;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // A newer calibration has replaced this one, which reports nothing.
                            return;
                        }
                    }
                    // Phase two calls progress continuously while insCalib stays true.
                    // startAccCalibration's callback posts each call to mainHandler.
                    while (insCalib) {
                        if (callBack != null) {
                            callBack.progress(calibProgress);
                        }
                    }
                    // Success is reported as soon as insCalib goes false after phase one, whatever
                    // progress was reached.
                    if (callBack != null) {
                        callBack.result(CalibrationCallBack.SUCCEED);
                    }
                }
            };
            thread.start();
            FlyController.sendFlyCommand(6);//发送校准命令
        }

    }

    /**
     * FAIL and SUCCEED are the result codes. MSG_END_CALIBRATION checks for SUCCEED and treats any
     * other value as failure. Both methods are called on the calibration thread.
     */
    public interface CalibrationCallBack{

        int FAIL = 0;
        int SUCCEED = 1;
        void progress(int progress);
        void result(int result);

    }

}
