/*
 * Loads the current school's classes from the server and shows them in a list; tapping a row
 * returns that class's name and id as a result. onCreate wires the list click in initView, then
 * initData shows a modal progress dialog and posts one request for page 1. The callback parses the
 * JSON and, on the UI thread, turns each item into a map, rebuilds the adapter and closes the
 * dialog. A "-999" code sends the user to login, and any other non-zero code shows the server
 * message.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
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
 * 选择班级
 */
public class AddStudentClassActivity extends UIFragmentActivity implements
		View.OnClickListener {

	/**
	 * Stays 1 in the shown code, so only the first page of up to 10 classes is requested.
	 */
	private int pageNo = 1;
	private XListView mListView;
	private AddStudentClassAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> list;
	private HashMap<String, Object> map;
	private TextView title_text;
	@SuppressWarnings("unused")
	private TextView submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_class);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}

	private void initView() {
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.xlst);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The list position is one ahead of the data index: tapping position 1 reads list
				// entry 0.
				String className = list.get(position - 1).get("className")
						.toString();
				String classIDJSON = list.get(position - 1).get("classID")
						.toString();
				Intent intent = new Intent();
				intent.putExtra("className", className);
				intent.putExtra("classIDJSON", classIDJSON);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("选择班级");

	}

	private void initData() {
		list = new ArrayList<HashMap<String, Object>>();

		// The dialog cannot be cancelled by the user, so every branch of onOk and onFail dismisses
		// it.
		final Dialog progressDialog = new Dialog(AddStudentClassActivity.this,
				R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView id_tv_loadingmsg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		id_tv_loadingmsg.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();

		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("pageNo", pageNo);
		// Works with the length check below: a page shorter than this size means there are no more
		// pages.
		params.put("pageSize", "10");
		String url = HttpUtil.URL + "/organization/myClass";

		HttpUtil.startHttp(AddStudentClassActivity.this, url, params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {

						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONArray data = obj.optJSONArray("data");
						// With code "0", a page of 7 classes turns off pull-to-load-more, while
						// exactly 10 leaves it on.
						if (code.equals("0") && data.length() < 10) {
							mListView.setPullLoadEnable(false);
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (code.equals("0")) {
									progressDialog.dismiss();
									for (int i = 0; i < data.length(); i++) {
										// A new map is made for each row, so no two list entries
										// share the reused field's object.
										map = new HashMap<String, Object>();
										JSONObject item = data.optJSONObject(i);
										String id = item.optString("id");
										String className = item
												.optString("name");
										String studentcount = item
												.optString("studentcount");
										map.put("className", className);
										map.put("studentcount", studentcount);
										map.put("classID", id);

										list.add(map);
									}
									// A new adapter is built over the whole list on each
									// successful response.
									mAdapter = new AddStudentClassAdapter(
											AddStudentClassActivity.this, list);
									mListView.setAdapter(mAdapter);
									mAdapter.notifyDataSetChanged();
								} else if (code.equals("-999")) {
										progressDialog.dismiss();
										toLogin();
								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(
											AddStudentClassActivity.this,
											message);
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
}
