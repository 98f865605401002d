/*
 * Holds process-wide state for the app. On start it sets up crash reporting, sharing, the chat
 * helper, the map SDK with a location request, and the image loader. It then restores the school
 * ID and agent names from the "USER" preferences into static fields. Screens reach it through
 * getInstance() or applicationContext. The setters for school ID, agent names and phone write the
 * "USER" file and the static copy together, while user name and password go through the static
 * hxSDKHelper.
 */
package com.bralevo.guard.android.agent;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.bralevo.guard.android.agent.domain.User;
import com.bralevo.guard.android.agent.model.MyCurrentLocation;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class MyApplication extends Application {

	/**
	 * Set both in the constructor and in onCreate, so getInstance() returns this object once the
	 * framework has constructed the Application; before that it returns null.
	 */
	private static MyApplication instance;
	public static Context applicationContext;

	/**
	 * Null until the first location callback arrives; onReceiveLocation fills both.
	 */
	public Double Latitude;
	public Double Longitude;
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;

	public String beginTime = "";// 考勤开始时间

	public String endTime = "";// 考勤结束时间

	/**
	 * Held only in memory and never written to preferences, so it is lost when the process ends.
	 */
	private String code;

	/**
	 * These statics are shared across the process; initUserInfo loads them from the "USER"
	 * preferences and the setters keep both in step.
	 */
	private static String schoolID = "";// 幼儿园id

	private static String agentName = "";// 代理人

	private static String mainAgentName = "";// 代理人职位

	private static String phone = "";// 手机号

	public String classID = "";// 班级id
	
	public String jobID = "";// 职位id

	private SharedPreferences sharedPreferences;// 文件存储框架

	/**
	 * The field initializers for asyncHttpClient and http run before this body, so their null
	 * values are replaced here; setTimeout takes milliseconds, so 10000 gives a 10 second timeout.
	 */
	public MyApplication() {
		applicationContext = this;
		instance = this;
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(10000);
		http = new HttpUtil();
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static String currentUserNick = "";
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

	@Override
	public void onCreate() {
		super.onCreate();
		applicationContext = this;
		instance = this;

		/**
		 * Tencent
		 */
		CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false);

		/**
		 * ShareSDK
		 */
		// 初始化
		ShareSDK.initSDK(applicationContext);

		/**
		 * HX
		 */
		hxSDKHelper.onInit(applicationContext);

		EMChat.getInstance().setDebugMode(false);

		/**
		 * baidu
		 */
		initBaiduMap();

		/**
		 * ImageLoad
		 */
		initImageLoader();

		// Runs last and only reads preferences; Application.onCreate finishes before any activity
		// starts, so screens see the restored school and agent fields.
		initUserInfo();

	}

	/**
	 * Requests with an empty URI or a failed load show ic_launcher; images are cached both in
	 * memory and on disk.
	 */
	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisc(true).build();

		// The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and at most 100 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * The map SDK is initialized before the LocationClient is created; the client is then given
	 * its listener and options and started, requesting bd09ll coordinates with address info every
	 * 1000 ms.
	 */
	private void initBaiduMap() {
		SDKInitializer.initialize(applicationContext);
		// 获取调用LocationClient 定位
		mLocationClient = new LocationClient(applicationContext);
		// 注册监听
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		// 设置属性
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");// 返回百度坐标
		option.setScanSpan(1000);// 设置定位request发送间隔
		option.setAddrType("all");// 返回地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * Stores the fix in Latitude and Longitude and then stops the client, so after the first
	 * callback no further updates arrive unless mLocationClient.start() is called again.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			Latitude = location.getLatitude();
			Longitude = location.getLongitude();
			System.out.println("Latitude====" + Latitude);
			System.out.println("Longitude===========" + Longitude);
			mLocationClient.stop();
		}

	}

	/**
	 * These initializers run before the constructor body, which then assigns the real client and
	 * HttpUtil.
	 */
	public AsyncHttpClient asyncHttpClient = null;
	public HttpUtil http = null;
	public final String PREF_USERNAME = "username";
	private MyCurrentLocation myCurrentLocation = null;// 当前位置

	/**
	 * Reads the same "USER" file that the setters write; missing keys give empty strings, matching
	 * the static defaults. Phone is not read here, so getPhone returns empty until setPhone runs
	 * in this process.
	 */
	private void initUserInfo() {
		SharedPreferences preferences = this.getSharedPreferences("USER",
				Context.MODE_PRIVATE);

		schoolID = preferences.getString("schoolID", "");
		agentName = preferences.getString("agentName", "");
		mainAgentName = preferences.getString("mainAgentName", "");
	}

	public MyCurrentLocation getMyCurrentLocation() {
		return myCurrentLocation;
	}

	public void setMyCurrentLocation(MyCurrentLocation myCurrentLocation) {
		this.myCurrentLocation = myCurrentLocation;
	}

	/**
	 * Contacts, user name, password and logout all delegate to the static hxSDKHelper; this class
	 * keeps no copy of them.
	 */
	public Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}

	/**
	 * 获取当前登陆用户名
	 */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	/**
	 * 获取密码
	 */
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	/**
	 * 设置用户名
	 * 
	 * @param username
	 */
	public void setUserName(String username) {

		hxSDKHelper.setHXId(username);
	}

	/**
	 * 设置密码
	 * 
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/**
	 * 退出登录
	 */
	public void logout(final EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String myCode) {
		this.code = myCode;
	}

	public String getSchoolID() {
		return schoolID;
	}

	/**
	 * commit() saves synchronously before the static field is updated, so getSchoolID and a later
	 * initUserInfo return the same value.
	 */
	public void setSchoolID(String schoolID) {
		sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
		// 定义Editor
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("schoolID", schoolID);
		editor.commit();
		MyApplication.schoolID = schoolID;

	}

	public String getAgentName() {
		return agentName;
	}

	public String getMainAgentName() {
		return mainAgentName;
	}

	public void setAgentName(String agentName) {
		sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
		// 定义Editor
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("agentName", agentName);
		editor.commit();
		MyApplication.agentName = agentName;

	}

	public void setMainAgentName(String mainAgentName) {
		sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
		// 定义Editor
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("mainAgentName", mainAgentName);
		editor.commit();
		MyApplication.mainAgentName = mainAgentName;

	}

	public String getPhone() {
		return phone;
	}

	/**
	 * Each setter reassigns this to the "USER" preferences before editing; it carries no other
	 * state.
	 */
	private SharedPreferences sp;

	/**
	 * Stores passwordStr in the "USER" file only; unlike setPassword it leaves hxSDKHelper alone,
	 * and no getter here reads the value back.
	 */
	public void setPwd(String pwd) {
		sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
		// 定义Editor
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("passwordStr", pwd);
		editor.commit();

	}

	/**
	 * Saves under the key phoneStr, not phone, and updates the static field that getPhone returns.
	 */
	public void setPhone(String phone) {
		sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
		// 定义Editor
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("phoneStr", phone);
		editor.commit();
		MyApplication.phone = phone;

	}

}
