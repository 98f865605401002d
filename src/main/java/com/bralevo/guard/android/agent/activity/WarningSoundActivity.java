/*
 * Shows the name of the saved notification sound and opens ChooseMusicActivity to change it. The
 * saved value is a row index. A ChooseMusicAdapter is built only to get the same list of names
 * that screen shows, and the index picks the name from it. On return, the chosen name from the
 * "clock" extra replaces the label.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.ChooseMusicAdapter;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;

import java.util.List;

/**
 * 提示音：显示当前的新消息提示音，点击进入 ChooseMusicActivity 选择
 */
public class WarningSoundActivity extends UIFragmentActivity implements View.OnClickListener {

	private static final int REQUESTCODE_CHOOSEMUSIC = 1;
	private TextView tv_sound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warning_sound);
		AppManager.getAppManager().addActivity(this);
		TextView title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("提示音");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		LinearLayout ll_sound = (LinearLayout) findViewById(R.id.ll_sound);
		ll_sound.setOnClickListener(this);
		tv_sound = (TextView) findViewById(R.id.tv_sound);
		// 保存的是 ChooseMusicActivity 中选中的行
		int ring = getSharedPreferences("ring", MODE_PRIVATE).getInt("ring", 0);
		List<String> ringList = new ChooseMusicAdapter(this, ring).getRingList();
		// Index 0 and any index outside the list fall back to the first entry, 默认; for example, a
		// saved 7 with only 5 sounds shows 默认.
		tv_sound.setText(ring > 0 && ring < ringList.size() ? ringList.get(ring) : ringList.get(0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.ll_sound:
			Intent intent = new Intent(this, ChooseMusicActivity.class);
			startActivityForResult(intent, REQUESTCODE_CHOOSEMUSIC);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data leaves the label unchanged.
		if (requestCode == REQUESTCODE_CHOOSEMUSIC && resultCode == RESULT_OK && data != null) {
			tv_sound.setText(data.getStringExtra("clock"));
		}
	}
}
