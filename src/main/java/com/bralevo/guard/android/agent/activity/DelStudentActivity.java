/*
 * Lists the school's students ten per page with checkboxes, and hands the checked ids to
 * DialogDelStudentActivity for deletion. getData loads each page into a temporary list. On a fresh
 * load it replaces list and its adapter; on a load-more it appends to list and extends MyAdapter's
 * static selection map. onClick gathers the checked rows into idJSON and removeList before
 * starting the dialog, and when the dialog returns RESULT_OK, onActivityResult removes those rows
 * locally and clears all checks.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelStudentActivity extends UIFragmentActivity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult matches against the dialog's result.
	 */
	private static final int DEL_STUDENT_REQUESTCODE = 0;
	public XListView mListView;
	public TextView submit;
	public MyAdapter adapter;
	public List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	public HashMap<String, Object> map;
	public int pageNo = 1;
	private boolean isLoadMore = false;
	/**
	 * Comma-separated ids of the checked rows, rebuilt on each submit click.
	 */
	String idJSON = "";
	/**
	 * Row maps checked at the last submit; they are removed from list once the dialog reports
	 * success.
	 */
	List<HashMap<String,Object>> removeList = new ArrayList<HashMap<String,Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_student_manage_del);
		initView();
		getData();
	}

	private void initView() {
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		TextView title_textView = (TextView) findViewById(R.id.title_textView);
		title_textView.setText("学员管理");

		mListView = (XListView) findViewById(R.id.student_lstview);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh only resets paging; getData then replaces list with the first page
				// instead of appending.
				isLoadMore = false;
				pageNo = 1;
				getData();
				mListView.stopRefresh();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
				Date curDate = new Date(System.currentTimeMillis());
				String time = formatter.format(curDate);
				mListView.setRefreshTime(time);
			}

			@Override
			public void onLoadMore() {
				// The footer is not stopped here: getData stops it when the reply arrives, and
				// onFail undoes the page increment.
				isLoadMore = true;
				pageNo++;
				getData();
			}
		});
		submit = (TextView) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		submit.setText("删除");
		submit.setOnClickListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
				holder.cb.toggle();
				// list positions are shifted by one for the header view
				MyAdapter.isSelected.put(position-1, holder.cb.isChecked());
				System.out.println(MyAdapter.isSelected);
			}
			
		});
		
	}

	private void getData() {
		// Each call collects its page separately, so the fresh-load and load-more branches can
		// decide later whether to replace list or extend it.
		final List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
		final Dialog progressDialog = new Dialog(DelStudentActivity.this,R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
		android.R.color.transparent);
		TextView msg = (TextView)progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("pageNo", pageNo);
		params.put("pageSize", "10");
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/myStudent", params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONArray data = obj.optJSONArray("data");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (code.equals("0")) {
									progressDialog.dismiss();
									// A short page marks the end: 4 rows disables pull-to-load,
									// while a full 10 turns it back on after a refresh.
									if(data.length()<10){
										mListView.setPullLoadEnable(false);
									}else{
										mListView.setPullLoadEnable(true);
									}
									for (int i = 0; i < data.length(); i++) {
										map = new HashMap<String, Object>();
										JSONObject json = data.optJSONObject(i);
										String head = json.optString("avatar");
										String id = json.optString("id");
										String name = json.optString("name");
										String phone = json.optString("phone");
										String classname = json.optString("className");
										map.put("head", head);
										map.put("name", name);
										map.put("phone", phone);
										map.put("class", classname);
										map.put("id", id);
										tempList.add(map);
									}
									// On a fresh load a new adapter is created, and its
									// constructor resets every selection to false for the new
									// rows.
									if(!isLoadMore){
										list = tempList;
										adapter = new MyAdapter(DelStudentActivity.this, list);
										mListView.setAdapter(adapter);
									}else{
										// Adds false entries for the appended indexes before
										// addAll, so getView and onClick find a key for each.
										// list.size() does not change inside the loop, so 10
										// existing rows and 10 new rows set keys 10 to 19.
										for (int i = list.size(); i < list.size() + tempList.size(); i++)
											MyAdapter.isSelected.put(i, false);
										list.addAll(tempList);
										adapter.notifyDataSetChanged();
									}
									// Both footer and header are stopped here because this one
									// path serves refresh and load-more.
									mListView.stopLoadMore();
									mListView.stopRefresh();
									
								}else if (code.equals("-999")) {
									progressDialog.dismiss();
									toLogin();
								}else {
									progressDialog.dismiss();
									ToastUtil.MyToast(
											DelStudentActivity.this, message);
								}
							}
						});
					}

					@Override
					public void onFail() {
						progressDialog.dismiss();
						// Rolls back the increment from onLoadMore so the next attempt asks for
						// the same page again.
						if (isLoadMore) {
							pageNo--;
							mListView.stopLoadMore();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the delete dialog under this request code changes the
		// list.
		if(requestCode==DEL_STUDENT_REQUESTCODE&&resultCode==RESULT_OK){
			// removeList holds the same map instances that onClick collected from list, so each
			// one is removed.
			for (HashMap<String, Object> hashMap : removeList) {
				list.remove(hashMap);
			}
			// Indexes shift after removal, so every remaining row is unchecked rather than keeping
			// old flags under the wrong positions.
			for (int i = 0; i < list.size(); i++) {
				 MyAdapter.isSelected.put(i, false);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit:
			// Both collections are reset first so a previous submit's selection is not carried
			// into this one.
			idJSON = "";
			removeList.clear();
			for (int i = 0; i < list.size(); i++) {
				if (MyAdapter.isSelected.get(i)) {
					System.out.println("submit" + i);
					String id = list.get(i).get("id").toString() + ",";
					String name = list.get(i).get("name").toString() + ",";
					System.out.println(name + ":" + id);
					idJSON = idJSON + id;
					System.out.println("idJSON" + idJSON);
					removeList.add(list.get(i));
				}
			}
			// Drops the trailing comma: ids 3 and 8 give "3,8," and then "3,8".
			if (idJSON.length() > 0) {
				idJSON = idJSON.substring(0, idJSON.length() - 1);
			} else {
				idJSON = "";
			}
			// With nothing checked the user is prompted to choose a student and no dialog is
			// started.
			if(TextUtils.isEmpty(idJSON)){
				ToastUtil.MyToast(DelStudentActivity.this, "请选择学生");
			}else{
				Intent mIntent = new Intent(DelStudentActivity.this, DialogDelStudentActivity.class);
				mIntent.putExtra("idJSON", idJSON);
				mIntent.putExtra("type", "delStudent");
				startActivityForResult(mIntent, DEL_STUDENT_REQUESTCODE);
			}
			break;
		}
	}

	/**
	 * Sends the ids directly to deleteStudent and clears and reloads the list on code 0; onClick
	 * goes through the dialog instead of calling this.
	 */
	private void del(String idJSON) {
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("idJSON", idJSON);
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/deleteStudent", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						obj.optJSONArray("data");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (code.equals("0")) {
									ToastUtil.MyToast(DelStudentActivity.this,
											message);
									list.clear();
									getData();
								} else {
									ToastUtil.MyToast(DelStudentActivity.this,
											message);
								}
							}
						});
					}

					@Override
					public void onFail() {
					}
				});
	}
}
