/*
 * Shared constants: the app's folder and cache names, a fixed 1280x720 H.264 video format,
 * work-state codes, Handler message codes grouped by screen, and a view-hide delay. Message codes
 * repeat across groups (0x01 is start SDL, gallery compile and hide top bar), so a code only has
 * meaning for the handler that receives that group.
 */
package com.hi1080.windmillcamera.constants;

import android.media.MediaFormat;

/**
 * 全局常量集合
 * 
 */
public class Constants {
	
	public final static String FILE_PARENT="WindmillCamera";//app生成的文件的总文件夹
	
	public final static String CONFIGFILE="cache_value";
	
	/**
	 * MIME_TYPE, WIDTH and HEIGHT are declared below, but they are constant variables set from
	 * literals, so their values already exist when this format is built during class
	 * initialization.
	 */
	public final static MediaFormat Media_Format = MediaFormat.createVideoFormat(
			Constants.MIME_TYPE, Constants.WIDTH, Constants.HEIGHT);
	public final static String MIME_TYPE = "video/avc";
	public final static int WIDTH = 1280, HEIGHT = 720;

	
	
	/**
	 * 工作状态
	 */

	public final static int DESTROY = 0;
	/**
	 * DESTROY, RESUME and PAUSE form one state value: 0, 1 or 2.
	 */
	public final static int RESUME = 1;
	public final static int PAUSE = 2;
	/**
	 * 0x0D fills the gap between MSG_RECEIVE_INFO_U (0x0C) and MSG_RESTART_LINK (0x0E).
	 */
	public final static int MESSAGE_SHOW_FPS=0x0d;

	// 点击，锁定控制
	public final static int LOCK_CONTROL = 8;
	// 长按，解除锁定控制
	public final static int UNLOCK_CONTROL = 9;

	// ---yuv 数据刷新（可以显示图像）
	public final static int MSG_MESSAGE_YUV_DATA = 0x03;

	// ---第一次启动。开启SDL（显示图像）
	public final static int MSG_FIRST_SDL = 0x02;
	public final static int MSG_START_SDL = 0x01;

	// ---连通成功
	public final static int MSG_LINK_ON = 0x04;
	// ---连通断开
	public final static int MSG_LINK_OFF = 0x05;

	// ---镜头模式状态更新
	public final static int MSG_SD_STS_UPDATE = 0x06;
	// ---udp接受失败
	public final static int MSG_UDP_FAIL_RECEIVE = 0x07;

	// ---接收本地{gallery}图片
	public final static int MSG_GALLERY_LONGCLICK_COMPILE = 0x01;
	// ---点击返回键
	public final static int MSG_GALLERY_FRAGMENT_RESUME = 0x03;
	// ---取消
	public final static int MSG_GALLERY_LONGCLICK_CANCEL = 0x02;
	// ---进入大图
	public final static int MSG_GALLERY_FRAGMENT_ITEMCLICK = 0x04;

	public final static int MSG_SURFACEVIEW_ALPHA = 0x02;

	// ---paramInfo回传消息状态，安全状态
	public final static int MSG_RECEIVE_INFO_W = 0x0A;
	// ---paramInfo回传消息状态，异常状态
	public final static int MSG_RECEIVE_INFO_E = 0x0B;
	// ---paramInfo回传消息状态，正常状态
	public final static int MSG_RECEIVE_INFO_U = 0x0C;

	// ---重启连接
	public final static int MSG_RESTART_LINK = 0x0E;
	// ---紧急停止，长按
	public final static int MSG_EMERGENCY_LONG = 0x0F;

	// ---隐藏topBottom
	public final static int MSG_HIDE_TOP_BAR = 0x01;
	
	// ---关闭Foreground下方窗口
	public final static int MSG_CLOSE_INFO=0x12;
	
	// ---回传指南针校验，完成
	public final static int MSG_END_CALIBRATION= 0x13;
	
	// ---回传指南针校验，正在解算，计算中
	public final static int MSG_ING_CALIBRATION= 0x14;
	
	// ---在特定的modeView下手动对指南针进行校准
	public final static int MSG_CAN_TOUCH=0x15;
	
	//长按响应--Touch事件
	public final static int MSG_LONGCILCK_TOUCH=0x16;
	
	//遥控器自检：合格
	public final static int MSG_YAOKONG_TRUE=0x17;
	//遥控器自检：不合格
	public final static int MSG_YAOKONG_FALSE=0x18;
	
	//隐藏视图的延迟时间（毫秒）
	public static final int HIDI_VIEW_DELAY_TIME=5000;
	
	

	
}
