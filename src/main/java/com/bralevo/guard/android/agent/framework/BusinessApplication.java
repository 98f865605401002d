package com.bralevo.guard.android.agent.framework;

import android.app.Application;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Registered as the default handler in onCreate, so uncaught exceptions from every thread arrive
 * here.
 */
public class BusinessApplication extends Application  implements Thread.UncaughtExceptionHandler {

	public static Context applicationContext;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		applicationContext = getApplicationContext();
		
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		
		thread.interrupt();
	}
	
	public static void exit() {
		// Notifies MobclickAgent before the process is killed; needs applicationContext, which is
		// null until onCreate runs.
		MobclickAgent.onKillProcess(applicationContext);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
