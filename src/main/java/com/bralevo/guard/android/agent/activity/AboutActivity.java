/*
 * Shows the about screen: a back row, a welcome-guide entry, a function-introduction entry and a
 * share button in the title bar, all routed through one onClick switch. The welcome entry sets a
 * flag in the "first_pref" preferences and then opens GuideActivity. The share button builds a
 * OnekeyShare dialog whose image is an icon file on external storage, which showShare creates on
 * first use.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.ImageUtils;

import java.io.File;

/**
 * 关于页面
 */
public class AboutActivity extends UIFragmentActivity implements
		View.OnClickListener {
	private TextView title_text;// 标题
	private Button title_right_search_btn;// 分享按钮
	private LinearLayout llfunctionIntroduce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将activity加入AppManager堆栈，在AppManager管理
		AppManager.getAppManager().addActivity(this);

		setContentView(R.layout.activity_about);

		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("关于示例应用");

		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);// 返回按钮
		llfunctionIntroduce=(LinearLayout)findViewById(R.id.function_introduce);
		fanhui_rl.setOnClickListener(this);
		LinearLayout ll_welcome = (LinearLayout) findViewById(R.id.ll_welcome);
		ll_welcome.setOnClickListener(this);
		llfunctionIntroduce.setOnClickListener(this);

		// The title bar search button becomes the share button by swapping its background and
		// making it visible; its clicks land in the title_bar_btn_search case.
		title_right_search_btn = (Button) findViewById(R.id.title_bar_btn_search);
		title_right_search_btn.setBackgroundResource(R.drawable.share);
		title_right_search_btn.setVisibility(View.VISIBLE);
		title_right_search_btn.setOnClickListener(this);

	}

	// 返回
	public void back(View v) {
		// Same effect as tapping the fanhui_rl row.
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the ll_welcome case opens preferences; in the other cases these stay null.
		SharedPreferences preferences = null;
		SharedPreferences.Editor et = null;
		switch (v.getId()) {

		case R.id.ll_welcome:
			// commit() writes synchronously, so isShowToUser is already stored when GuideActivity
			// starts.
			preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
			et = preferences.edit();
			et.putBoolean("isShowToUser", true);
			et.commit();

			Intent guide = new Intent(this, GuideActivity.class);
			startActivity(guide);
			break;
		case R.id.function_introduce:
			 Intent functionIntent= new Intent(this, FunctionIntroduceActivity.class);
			 startActivity(functionIntent);
			break;
		case R.id.fanhui_rl:
			finish();
			break;

		case R.id.title_bar_btn_search:
			showShare(this);
			break;

		}
	}

	public void showShare(Context mContext) {
		// ShareSDK is initialized again here before the dialog is built; MyApplication also
		// initializes it at startup.
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle("示例应用");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.app.example/");
		// text是分享文本
		oks.setText("示例应用，用心呵护孩子安全点击下载链接"+"http://www.app.example/");

		// The icon is decoded from ico_jigou and saved only when the file is missing, so it is
		// written once and reused on later shares; setImagePath below relies on the file being
		// there.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/share_icon.png");
		if (!file.exists()) {
			Bitmap bitMap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ico_jigou);
			ImageUtils.saveBitmapToFile(bitMap,
					Environment.getExternalStorageDirectory() + "/share_icon.png");
		}
		oks.setImagePath(Environment.getExternalStorageDirectory()
				+ "/share_icon.png"); // 确保SDcard下面存在此张图片

		// url是分享链接
		oks.setUrl("http://www.app.example/");
		// comment是我对这条分享的评论
		oks.setComment("示例应用");
		// site是分享此内容的网站名称
		oks.setSite("示例应用");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.app.example/");

		// 执行分享
		oks.show(mContext);
	}

}
