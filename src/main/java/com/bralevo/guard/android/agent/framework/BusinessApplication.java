package com.bralevo.guard.android.agent.framework;

import android.app.Application;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Registered as the default handler in onCreate, so uncaught exceptions from every thread arrive
 * here; each is handed on to the handler that was the default before, which ends the process.
 */
public class BusinessApplication extends Application  implements Thread.UncaughtExceptionHandler {

	public static Context applicationContext;
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		applicationContext = getApplicationContext();
		
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		
		thread.interrupt();
		defaultHandler.uncaughtException(thread, ex);
	}
	
	public static void exit() {
		// Notifies MobclickAgent before the process is killed; needs applicationContext, which is
		// null until onCreate runs.
		MobclickAgent.onKillProcess(applicationContext);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
