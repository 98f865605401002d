/*
 * Lists notification sounds, plays the one tapped, and records the choice in three places: the
 * "ring" preference (the row position), the notifier's myUrl (the sound's Uri) and the "clock"
 * result extra (the row's name). Row 0 stands for the system default notification sound, and row n
 * maps to entry n-1 of RingtoneManager's notification list. The screen stays open after a tap, so
 * the caller gets the result set by the last tap when the back bar finishes the screen.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.ChooseMusicAdapter;
import com.bralevo.guard.android.agent.applib.model.HXNotifier;
import com.bralevo.guard.android.agent.controller.HXSDKHelper;

import java.util.List;

public class ChooseMusicActivity extends Activity implements View.OnClickListener {

	ListView listView;
	SharedPreferences sp;
	SharedPreferences.Editor spe;
	TextView sureBtn;
	private ChooseMusicAdapter mAdapter;
	private HXNotifier notifier;
	/**
	 * Reused across taps, so each tap overwrites "clock" and calls setResult again.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_music);
		notifier = HXSDKHelper.getInstance().getNotifier();
		intent = new Intent();
		TextView title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("选择提示音");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		sp = getSharedPreferences("ring", Activity.MODE_PRIVATE);
		spe = sp.edit();
		listView = (ListView) findViewById(R.id.ring_lv);
		// The saved position, or 0 when nothing is stored, tells the adapter which row to mark as
		// selected.
		mAdapter = new ChooseMusicAdapter(this, sp.getInt("ring", 0));
		listView.setAdapter(mAdapter);
		// 单一选择
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(mOnItemClickListener);

	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 获取ViewHolder实例
			ChooseMusicAdapter.ViewHolder mHolder = new ChooseMusicAdapter.ViewHolder(parent);
			// 倒三角
			mHolder.iv.setClickable(false);
			// 选中项背景颜色
			mAdapter.map.clear();
			// Only one entry stays in the adapter's map, so exactly one row is drawn as selected
			// after the refresh.
			mAdapter.map.put(position, true);
			// 这句就是改变颜色了
			mAdapter.notifyDataSetChanged();

			List<String> ringList = mAdapter.getRingList();

			if (position != 0) {
				// 播放音乐
				try {
					// 开始播放
					RingtoneManager rm = new RingtoneManager(
							ChooseMusicActivity.this);
					rm.setType(RingtoneManager.TYPE_NOTIFICATION);
					// Loads the notification cursor that the index lookups below read from.
					rm.getCursor();
					// Rows are shifted by one for the default row, so tapping row 3 plays
					// notification sound 2.
					Ringtone ringtone = rm.getRingtone(position - 1);
					ringtone.play();

					// 保存
					spe.putInt("ring", listView.getCheckedItemPosition())
							.commit();

					notifier.myUrl = rm.getRingtoneUri(position - 1);
					intent.putExtra("clock", ringList.get(position));
					setResult(RESULT_OK, intent);
				} catch (Exception e) {
					// A failure skips whichever of the save, myUrl and result steps have not yet
					// run.
					e.printStackTrace();
				}
			}
			if (position == 0) {
				// The default row resolves the current system default notification Uri instead of
				// looking up an index.
				Uri notification = RingtoneManager
						.getActualDefaultRingtoneUri(ChooseMusicActivity.this,
								RingtoneManager.TYPE_NOTIFICATION);
				Ringtone rt = RingtoneManager.getRingtone(
						ChooseMusicActivity.this, notification);
				rt.play();

				notifier.myUrl = notification;
				// 保存
				spe.putInt("ring", listView.getCheckedItemPosition()).commit();
				intent.putExtra("clock", "默认");
				setResult(RESULT_OK, intent);
			}

		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		}
	}
}
