/*
 * Holds the flight-mode state shared by the control code. Model has the boolean flags, FlyModeNext
 * has the numeric mode ids that FlyController maps onto those flags, and modeBits is the packed
 * value placed in each control frame. All of these fields are static, so every caller reads and
 * changes one copy, and the singleton instance holds no state of its own.
 */
package com.hi1080.windmillcamera.control;

/**
 * 飞行控制，模式，变量 <br/>
 * 
 * 
 */
public class Controller {

	private static Controller controler;

	private Controller() {
	}

	/**
	 * Creates the instance lazily on the first call, with no locking.
	 */
	public static Controller getInstance() {
		if (controler == null) {
			controler = new Controller();
		}
		return controler;
	}

	 public interface ControllerCallBackFun{
		  
		public void callBack(byte[] data);
		 
	  }
	
	
	/**
	 * The ids 0 to 9 select which Model flag FlyController.setModel changes.
	 */
	public  static class FlyModeNext{
		public final static int takeoff = 0; 
		public final static int shunDown = 1; 
		public final static int C_Me = 2; 
		public final static int emergency = 3; 
		public final static int cicle = 4; 
		
		public final static int magCheck = 5; 
		public final static int magAcc = 6; 
		public final static int notHead = 7; 
		
		public final static int optical = 8; 
		public static Model model=new Model();
		public  static int modeBits=0;
		// 将各模式开关组合成模式位
		public static void setModel() {
			// Only six flags feed the bits: takeoff 1, emergency 2, shunDown 4, magAcc 8, optical
			// 16, overturn 32, so takeoff and optical on gives 17. Each call rebuilds modeBits
			// from scratch.
			modeBits=(Model.takeoff==true)?1:0;
			modeBits|=(Model.emergency==true)?2:0;
			modeBits|=(Model.shunDown==true)?4:0;
			modeBits|=(Model.magAcc==true)?8:0;
			modeBits|=(Model.optical==true)?16:0;
			modeBits|=(Model.overturn==true)?32:0;		
		}
		public final static int overturn = 9;
	}
	
	//用于计算飞行模式位
	public static class Model{
		public static boolean circle = false,C_Me = false,magAcc = false,notHead = false,
				 takeoff = false,shunDown = false,emergency = false,
				 magCheck = false,overturn = false;
		/**
		 * optical starts true, but modeBits stays 0 until setModel first runs.
		 */
		public static boolean optical = true;
	}
	public static class CheckMode{
		//位更改
		//定高
		public final static int ACC = 0;
		//定磁场
		public final static int MAG = 1;
		//手势
		public final static int GESTURE = 2;
	}
	
	public static class FlyMode{			
		//姿态定高
		public final static int stabilize = 0; 
		//定高
		public final static int althold = 1;	
		//定点
		public final static int poshold = 2; 

		//起飞
		public final static int takeoff = 3;		
		//逃生降落
		public final static int landing = 4;		
		//跟随回中心运动
		public final static int followme = 5;	
		//自动
		public final static int auto = 6;
		//圆形
		public final static int circle = 7;
		//翻转
		public final static int flip = 8;
		//返航--终点降落
		public final static int RTH = 9;
		//停机
		public final static int stop = 10;
		//原地360度
		public final static int local360 = 11; 
		
	}
}
