/*
 * Settings screen offering a warning-sound page, cache size display and clearing, an about page
 * and logout. Cache clearing and logout each confirm through a bottom popup built from the same
 * CleanCacheWindow class with different layouts, kept in the shared menuWindow field. Logout runs
 * in order: the server /user/logOut call, then MyApplication.logout. Only after that succeeds are
 * the saved preferences wiped, the AppManager activities finished and the login screen opened.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.CleanCacheWindow;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.DataCleanManager;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.json.JSONObject;

public class SysSettingActivity extends UIFragmentActivity implements
		View.OnClickListener {

	private TextView title_text;

	private TextView tv_huancun;

	/**
	 * The popup most recently shown; each popup listener dismisses it through this field, which is
	 * assigned before the popup is displayed.
	 */
	private CleanCacheWindow menuWindow;

	private LinearLayout sound;

	private LinearLayout clean;

	private LinearLayout about;

	private LinearLayout quit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sys_setting);

		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		// 返回按钮
		fanhui_rl.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("系统设置");

		tv_huancun = (TextView) findViewById(R.id.tv_huancun);

		// If sizing throws, the error is only printed and the label keeps its layout text.
		try {
			String size = DataCleanManager.getTotalCacheSize(this);
			tv_huancun.setText(size);
		} catch (Exception e) {
			e.printStackTrace();
		}

		sound = (LinearLayout) findViewById(R.id.sound);
		clean = (LinearLayout) findViewById(R.id.clean);
		about = (LinearLayout) findViewById(R.id.about);
		quit = (LinearLayout) findViewById(R.id.quit);
		sound.setOnClickListener(this);
		clean.setOnClickListener(this);
		about.setOnClickListener(this);
		quit.setOnClickListener(this);
	}

	/**
	 * Finishes the screen, the same as the fanhui_rl bar does.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.about:
			Intent about = new Intent(this, AboutActivity.class);
			startActivity(about);
			break;
		case R.id.clean:
			menuWindow = new CleanCacheWindow(this, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismisses first, so any click in the popup closes it; only the view with id
					// R.id.clean clears the cache.
					menuWindow.dismiss();
					switch (v.getId()) {
					case R.id.clean:
						DataCleanManager.clearAllCache(SysSettingActivity.this);
						// The label is set to 0KB directly rather than measured again.
						tv_huancun.setText("0KB");
						break;
					default:
						break;
					}
				}

			}, R.layout.clean_cache_dialog);
			menuWindow.showAtLocation((View) findViewById(R.id.sys_setting),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.sound:
			Intent intent = new Intent(this, WarningSoundActivity.class);
			startActivity(intent);
			break;
		case R.id.quit:
			menuWindow = new CleanCacheWindow(this, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					menuWindow.dismiss();
					// The confirm view in quit_dialog is also matched by the id R.id.clean, so
					// that id starts the logout here.
					switch (v.getId()) {
					case R.id.clean:
						quit();
						break;
					default:
						break;
					}
				}

			}, R.layout.quit_dialog);
			menuWindow.showAtLocation((View) findViewById(R.id.sys_setting),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 访问后台退出
	 */
	protected void quit() {
		// Sends no parameters; code 0 proceeds to the local logout, -999 goes to login, and any
		// other code shows the server's message.
		RequestParams params = new RequestParams();
		String url = HttpUtil.URL + "/user/logOut";
		HttpUtil.startHttp(this, url, params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				obj.optJSONArray("data");

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (code.equals("0")) {
							logout();
						} else if (code.equals("-999")) {
							toLogin();
						} else {
							ToastUtil.MyToast(SysSettingActivity.this, message);
						}
					}
				});

			}

			@Override
			public void onFail() {

			}
		});
	}

	/**
	 * Deletes the direct children of the app cache directory; File.delete fails on non-empty
	 * subdirectories, so their contents remain.
	 */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		getResources().getString(R.string.Are_logged_out);

		// Local cleanup runs only in onSuccess; onProgress and onError are empty, so on an error
		// nothing changes on this screen.
		MyApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// 清除保存的用户数据
						SharedPreferences sharedPre = getSharedPreferences(
								"UserInfo", MODE_PRIVATE);
						// Both the UserInfo and USER preference files are emptied; commit writes
						// synchronously before the activities are closed.
						SharedPreferences.Editor editor = sharedPre.edit();
						editor.clear();
						editor.commit();

						SharedPreferences sp = getSharedPreferences("USER",
								MODE_PRIVATE);
						SharedPreferences.Editor et = sp.edit();
						et.clear();
						et.commit();

						// Closes the activities registered with AppManager, such as
						// StudentManageActivity, before the login screen opens.
						AppManager.getAppManager().finishAllActivity();

						Intent intent = new Intent(SysSettingActivity.this,
								LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.base_slide_right_in,
								R.anim.base_slide_remain);
						// This screen does not register itself with AppManager in onCreate, so it
						// is finished here explicitly.
						finish();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
			}
		});
	}
}
