/*
 * Lets the user pick one of the school's history classes and records the choice in MyApplication
 * before closing. onCreate runs initView first, which sets up the title, the back area and a list
 * with pull refresh and load-more turned off. initData then shows a loading dialog and requests
 * /organization/myClass with the school ID, ishistory "1", page pageNo and size 999. On code "0"
 * each entry becomes a map for HistoryChooseClassAdapter. The item click reads classID from those
 * maps, so it relies on list having been filled by initData.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.HistoryChooseClassAdapter;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryChooseClassActivity extends UIFragmentActivity implements View.OnClickListener {

	private XListView mListView;
	/**
	 * Never changes from 1; with a page size of 999 and load-more off, one request loads the whole
	 * list.
	 */
	private int pageNo = 1;
	private HistoryChooseClassAdapter mAdapter;
	private HashMap<String, Object> map;
	private ArrayList<HashMap<String, Object>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_class);
		initView();
		initData();
	}

	private void initData() {
		// 数据请求
		list = new ArrayList<HashMap<String, Object>>();
		// 加载动画
		final Dialog progressDialog = new Dialog(HistoryChooseClassActivity.this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		// The dialog cannot be closed with the back key, so it stays until a callback branch
		// dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("ishistory", "1");
		params.put("pageNo", pageNo);
		params.put("pageSize", "999");
		String url = HttpUtil.URL + "/organization/myClass";
		HttpUtil.startHttp(HistoryChooseClassActivity.this, url, params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				HistoryChooseClassActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The dialog closes before parsing; if data is missing, the list gets no
						// adapter and stays empty.
						if (code.equals("0")) {
							progressDialog.dismiss();
							if (data != null) {
								for (int i = 0; i < data.length(); i++) {
									map = new HashMap<String, Object>();
									JSONObject item = data.optJSONObject(i);
									// 解析数据
									String id = item.optString("id");// 班级ID
									String className = item.optString("name");
									String studentcount = item.optString("studentcount");
									map.put("className", className);
									map.put("studentcount", studentcount);
									map.put("classID", id);
									list.add(map);
								}

								mAdapter = new HistoryChooseClassAdapter(HistoryChooseClassActivity.this,list);
								mListView.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							// Code -999 hands over to toLogin; any other non-zero code closes the
							// dialog and shows msg in a toast.
							if (code.equals("-999")) {
								
								toLogin();
							} else {
								progressDialog.dismiss();
								ToastUtil.MyToast(HistoryChooseClassActivity.this,message);
							}

						}
					}
				});

			}

			@Override
			public void onFail() {
				// A failed request closes the dialog without a message, leaving the list empty.
				progressDialog.dismiss();
			}
		});
	}

	private void initView(){
		//初始化界面
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
        fanhui_rl.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_textView);
        title.setText("选择班级");
        mListView = (XListView) findViewById(R.id.xlst);
		// Both pull gestures are off, so the list is loaded only once, by initData.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts the list view's header row, so the first class, at position 1,
				// maps to list index 0.
				String classID = list.get(position-1).get("classID").toString();
				// Writes the chosen class into the shared MyApplication fields and resets
				// beginTime and endTime to empty strings before closing.
				MyApplication.getInstance().classID = classID;
				MyApplication.getInstance().beginTime = "";
				MyApplication.getInstance().endTime = "";
				finish();
			}
			
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		}
	}

}
