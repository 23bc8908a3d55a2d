/*
 * Holds two process-wide handles, a cached thread pool and a direct-type EVFPV link; init() must
 * run before either is used.
 */
package com.hi1080.windmillcamera.control;

import com.easyview.fpv.EVFPV;
import com.easyview.fpv.IEVFPV;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FPV {
	public static IEVFPV _fpv;
	// 线程池
	public static ExecutorService threadPool;
	public static void init(){
		threadPool = Executors.newCachedThreadPool();
		_fpv=EVFPV.Create(EVFPV.FPV_TYPE_DIRECT);
	}
}
