/*
 * Turns MainActivity's static stick, trim and speed values, plus Controller's mode bits, into
 * control frames and hands each one to FlyControlThread, which keeps resending the latest. Every
 * mode change goes through setModel, which sets a Model flag and then rebuilds modeBits, so the
 * frame built right after reflects the change. sendFlyCommand(int) turns a mode on, and one second
 * later the handler turns it off and publishes the frame again.
 */
package com.hi1080.windmillcamera.control;

import android.os.Handler;
import android.os.Message;

import com.hi1080.windmillcamera.activity.MainActivity;
import com.hi1080.windmillcamera.application.AppSettingCache;

/**
 * ClassName:FlyController.java <br/>
 * 飞行控制数据的生成与发送
 * 
 */

public class FlyController {
	
	
	private static final String TAG = "FlyController";
	/**
	 * Built during class initialization, so it uses the Looper of the thread that first loads
	 * FlyController; msg.what carries the mode id to clear.
	 */
	private static Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			////关闭指令更新到控制数据中
			setModel(msg.what,false);
			byte[] bytes=FlyController.createData();
			FlyControlThread.setControlMsg(bytes);
		};
	};
	
	public static byte[] createData(){
		// Stick values are scaled by the speed percent and truncated, so flaps 33 at speed 50
		// gives 16. In self mode they are negated and the trims are mirrored about 128, so a trim
		// of 100 is sent as 28.
		if(!AppSettingCache.getInstance().isSelf()){
			return	CRC16.getControlBytes(Controller.FlyModeNext.modeBits,
					(int) (MainActivity.flaps*MainActivity.speed/100.0F),
					(int) (MainActivity.elevator*MainActivity.speed/100.0F),
					MainActivity.accelerator, MainActivity.rudder,
					MainActivity.flapsInching,MainActivity.elevatorINching,0);
		}else{
			//128-y
			return CRC16.getControlBytes(Controller.FlyModeNext.modeBits,
					(int) (MainActivity.flaps*-1*MainActivity.speed/100.0F),
					(int) (MainActivity.elevator*-1*MainActivity.speed/100.0F),
					MainActivity.accelerator, MainActivity.rudder,
					128-MainActivity.flapsInching,128-MainActivity.elevatorINching,0);
		}
		
	}
	
	public static void clientUDP(){
		byte[] bytes=createData();
		FlyControlThread.client(bytes);
	}


	/**
	 * 按当前状态发送控制数据
	 */

	public static void sendFlyCommand() {
		byte[] bytes=createData();
		FlyControlThread.setControlMsg(bytes);
	}
	
	// 开启指定模式，一秒后自动关闭
	public static void sendFlyCommand(int arg) {
		setModel(arg,true);
		byte[] bytes=createData();
		FlyControlThread.setControlMsg(bytes);
		// A second call within that second queues another message, and each message clears the
		// flag at its own time.
		handler.sendEmptyMessageDelayed(arg,1000);
	}
	
	/**
	 * 开启圆形
	 */

	public static void openCircle(boolean isopen) {
		setModel(Controller.FlyModeNext.cicle,isopen);
		byte[] bytes=createData();
		FlyControlThread.setControlMsg(bytes);
		
	}
	//飞行模式之：跟随
	public static void openCMe(boolean isopen) {
		setModel(Controller.FlyModeNext.C_Me,isopen);
		byte[] bytes=createData();
		FlyControlThread.setControlMsg(bytes);
		
	}
	
	
	//开启翻转
	public static void openOverturn(boolean isopen) {
		setModel(Controller.FlyModeNext.overturn,isopen);
		byte[] bytes=createData();
		FlyControlThread.setControlMsg(bytes);
		
	}
	
	/**
	 * An unknown id changes no flag, but modeBits is still rebuilt.
	 */
	private static void setModel(int arg,boolean isopen) {
		switch(arg){
		case Controller.FlyModeNext.takeoff:
			Controller.Model.takeoff=isopen;
			break;
		case Controller.FlyModeNext.shunDown:
			Controller.Model.shunDown=isopen;
			break;
		case Controller.FlyModeNext.C_Me:
			Controller.Model.C_Me=isopen;
			break;
		case Controller.FlyModeNext.emergency:
			Controller.Model.emergency=isopen;
			break;
		case Controller.FlyModeNext.cicle:
			Controller.Model.circle=isopen;
			break;
		case Controller.FlyModeNext.magCheck:
			Controller.Model.magCheck=isopen;
			break;
		case Controller.FlyModeNext.magAcc:
			Controller.Model.magAcc=isopen;
			break;
		case Controller.FlyModeNext.notHead:
			Controller.Model.notHead=isopen;
			break;
		case Controller.FlyModeNext.optical:
			Controller.Model.optical=isopen;
			break;	
		case Controller.FlyModeNext.overturn:
			Controller.Model.overturn=isopen;
			break;
		
		
		}
		Controller.FlyModeNext.setModel();
	}
}
