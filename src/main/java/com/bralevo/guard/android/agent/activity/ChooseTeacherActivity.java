/*
 * Loads the school's teachers in one request, lets the user tick several of them, and returns
 * their ids and names as comma-separated strings. initData posts schoolID, page 1 and a page size
 * of 999 to /organization/myTeacher, builds list from the data array and hands it to
 * MyTeacherAdapter. An empty array shows a message instead, and tapping it opens
 * AddTeacherActivity. Ticks are kept in the static map MyTeacherAdapter.isSelected, keyed by list
 * index; the item listener toggles them and the submit handler reads them. onRestart reloads the
 * data, so returning from another screen refreshes the list.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.ListViewEmptyViewHelper;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseTeacherActivity extends UIFragmentActivity implements
		View.OnClickListener {
	private MyTeacherAdapter mAdapter;
	private XListView mListView;
	/**
	 * Nothing here changes it, so every load asks for page 1.
	 */
	private int pageNo = 1;
	/**
	 * Each initData call builds it anew, so a reload after onRestart does not append duplicate
	 * rows.
	 */
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Holds the row being built; each loop pass assigns a fresh map before adding it, so rows
	 * never share one map.
	 */
	private HashMap<String, Object> map;
	private TextView title_text;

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
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyTeacherAdapter.ViewHolder tag = (MyTeacherAdapter.ViewHolder) view
						.getTag();
				// The row position is shifted down by one to get the list index, so tapping
				// position 1 toggles entry 0.
				Boolean isSelect = MyTeacherAdapter.isSelected.get(position - 1);
				MyTeacherAdapter.isSelected.put(position - 1, !isSelect);
				System.out.println(MyTeacherAdapter.isSelected);// 看一下状态
				mAdapter.notifyDataSetChanged();
			}
		});
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("选择老师");
		submit = (TextView) findViewById(R.id.submit);
		submit.setText("完成");
		submit.setVisibility(RelativeLayout.VISIBLE);
		submit.setOnClickListener(this);
	}

	private void initData() {
		list = new ArrayList<HashMap<String, Object>>();
		// The dialog cannot be cancelled, so it stays up until the callback closes it; every
		// success, error and failure branch below dismisses it.
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("pageNo", pageNo);
		params.put("pageSize", "999");
		// With page 1 and a page size of 999, one call fetches the whole list, which matches pull
		// refresh and pull load being turned off.
		String http = HttpUtil.URL + "/organization/myTeacher";
		HttpUtil.startHttp(this, http, params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				// The response is applied inside runOnUiThread because it touches the dialog and
				// the list view.
				ChooseTeacherActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// "0" means success; "-999" calls toLogin, and any other code shows the
						// server's msg as a toast.
						if (code.equals("0")) {
							progressDialog.dismiss();
							if (data.length() > 0) {
								for (int i = 0; i < data.length(); i++) {
									map = new HashMap<String, Object>();
									JSONObject item = data.optJSONObject(i);
									String head = item.optString("avatar");
									String id = item.optString("id");
									String name = item.optString("name");
									String phone = item.optString("phone");
									String className = item.optString("className");
									map.put("head", head);
									map.put("name", name);
									map.put("phone", phone);
									map.put("class", className);
									map.put("id", id);
									list.add(map);
								}
								// Each successful load sets a new adapter over the rebuilt list.
								mAdapter = new MyTeacherAdapter(
										ChooseTeacherActivity.this, list);
								mListView.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();
							} else {
								// With no teachers, the empty view links to AddTeacherActivity;
								// coming back triggers onRestart, which loads the list again.
								ListViewEmptyViewHelper lViewEmptyViewHelper = new ListViewEmptyViewHelper(
										mListView);
								lViewEmptyViewHelper.tvMsg
										.setText(Html
												.fromHtml("没有教师，快去<font color='red'> 添加 </font>教师吧"));
								lViewEmptyViewHelper.tvMsg
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent mIntent = new Intent(
														ChooseTeacherActivity.this,
														AddTeacherActivity.class);
												startActivity(mIntent);
											}
										});
							}
						} else if (code.equals("-999")) {
							progressDialog.dismiss();
							toLogin();
						} else {
							progressDialog.dismiss();
							ToastUtil.MyToast(ChooseTeacherActivity.this, message);
						}
					}
				});
			}

			@Override
			public void onFail() {
				// On failure only the dialog is closed, and the list keeps whatever it showed
				// before.
				progressDialog.dismiss();
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit:
			String idJSON = "";
			String nameJSON = "";
			// Reads isSelected for list indexes 0 to size-1, so the flags must be keyed by list
			// index, as the item listener keys them.
			for (int i = 0; i < list.size(); i++) {
				if (MyTeacherAdapter.isSelected.get(i)) {
					String id = list.get(i).get("id").toString() + ",";
					String name = list.get(i).get("name").toString() + ",";
					idJSON = idJSON+id;
					nameJSON = nameJSON+name;
				}
			}
			// Each ticked entry adds a trailing comma, and it is cut here: ids 7 and 9 give "7,9,"
			// and then "7,9". With nothing ticked, both strings are "".
			if (idJSON.length() > 0) {
				idJSON = idJSON.substring(0, idJSON.length() - 1);
			} else {
				idJSON = "";
			}
			if (nameJSON.length() > 0) {
				nameJSON = nameJSON.substring(0, nameJSON.length() - 1);
			} else {
				nameJSON = "";
			}
			// Both strings are returned with RESULT_OK even when they are empty.
			Intent intent = new Intent();
			intent.putExtra("idJSON", idJSON);
			intent.putExtra("nameJSON", nameJSON);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
