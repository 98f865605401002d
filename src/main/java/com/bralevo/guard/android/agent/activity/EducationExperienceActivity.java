/*
 * Shows a teacher's work experience list fetched once from "/teacher/experienceList" with the
 * teacherID extra. Pull-to-refresh and load-more are both turned off, so the list changes only
 * when initData runs again, from onCreate or onRestart. Each successful response parses the items
 * into HashMaps, and a new EducationExpAdapter is bound over them. Tapping a row opens
 * EducationExperienceDetailActivity with that row's "id".
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.EducationExpAdapter;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *工作经验
 *
 */
public class EducationExperienceActivity extends UIFragmentActivity implements View.OnClickListener{
	private TextView title_text;
	private ArrayList<HashMap<String, Object>> lstImageItem;
	private XListView mListView;
	private HashMap<String, Object> map;
	private String teacherID;
	private EducationExpAdapter adapter;
	private EducationExperienceActivity mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_education_experience);
		mContext = this;
		initView();
		initData();
	}
	private void initData() {
		Intent intent = this.getIntent();
		teacherID = intent.getStringExtra("teacherID");
		// A new list per call means a reload replaces the shown rows rather than adding to them.
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		//获取数据
		final Dialog progressDialog = new Dialog(this,R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("teacherID", teacherID);
		HttpUtil.startHttp(this, HttpUtil.URL + "/teacher/experienceList", params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				EducationExperienceActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Only code "0" builds rows. A null "data" array still dismisses the
						// dialog but leaves the previous adapter in place.
						if (code.equals("0")) {
							progressDialog.dismiss();
							if (data != null) {
								for (int i = 0; i < data.length(); i++) {
									map = new HashMap<String, Object>();
									JSONObject item = data.optJSONObject(i);
									String id = item.optString("id");
									String teacherId = item.optString("teacherId");
									String startTime = item.optString("startTime");
									String endTime = item.optString("endTime");
									String school = item.optString("school");
									String position = item.optString("position");
									// The same keys are copied into the map, and the detail screen
									// later reads only "id" from it.
									String clazz = item.optString("clazz");
									String content = item.optString("content");
									String createTime = item.optString("createTime");
									String updateTime = item.optString("updateTime");
									map.put("id", id);
									map.put("school", school);
									map.put("teacherId", teacherId);
									map.put("startTime", startTime);
									map.put("endTime", endTime);
									map.put("position", position);
									map.put("clazz", clazz);
									map.put("content", content);
									map.put("createTime", createTime);
									map.put("updateTime", updateTime);
									lstImageItem.add(map);
								}
								// A new adapter is created each time, so the list shows exactly
								// the rows of the latest response.
								adapter = new EducationExpAdapter(EducationExperienceActivity.this, lstImageItem);
								mListView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						} else if (code.equals("-999")) {
							progressDialog.dismiss();
							toLogin();
						} else {
							progressDialog.dismiss();
							ToastUtil.MyToast(EducationExperienceActivity.this, message);
						}
					}
				});
			
			}
			
			@Override
			public void onFail() {
				progressDialog.dismiss();
			}
		});
	
	}
	private void initView() {
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("工作经验");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.education_experience);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter index is the clicked position minus one; a tap at position 3 reads
				// adapter item 2. The "id" value is passed as a string extra.
				Intent mIntent = new Intent(
						EducationExperienceActivity.this,
						EducationExperienceDetailActivity.class);
				mIntent.putExtra("id", ((HashMap<?, ?>) adapter.getItem(position - 1))
						.get("id").toString());
				startActivity(mIntent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onRestart() {
		// Returning to this screen refetches the whole list, so edits made elsewhere show up.
		initData();
		super.onRestart();
	}
}
