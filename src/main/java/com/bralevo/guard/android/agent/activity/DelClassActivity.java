/*
 * Shows a paged, pull-to-refresh list of the school's students, with a checkbox on each row, and
 * sends the checked student ids to the server for deletion. getData fetches one page of ten rows
 * into list and builds a new DelClassAdapter over it. Tapping a row toggles its checkbox and
 * records the state in the adapter's static isSelected map, keyed by data index. onClick matches
 * list against that map to build a comma-separated id string for del, which on success clears the
 * list and reloads. pageNo and isLoadMore are shared between the listener callbacks and getData,
 * so they must be set before getData runs.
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

public class DelClassActivity extends UIFragmentActivity implements View.OnClickListener{
	public XListView mListView;
	public TextView submit;
	public DelClassAdapter adapter;
	public List<HashMap<String, Object>> list;
	public HashMap<String, Object> map;
	/**
	 * Page requested by getData; reset to 1 on refresh and incremented on each load-more.
	 */
	public int pageNo = 1;
	/**
	 * Read by getData to decide whether to start a new list or append to the current one.
	 */
	private boolean isLoadMore = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_student_manage_del);
		initView();
		getData();
	}
	private void initView(){
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		
		mListView = (XListView)findViewById(R.id.student_lstview);
		mListView.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {
				// Resetting paging and emptying the shared list before getData makes the refresh
				// start from page one, and notifying the adapter first clears the rows still on
				// screen.
				isLoadMore = false;
				pageNo = 1;
				list.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				getData();
				// stopRefresh runs right after getData has started the request, so the header
				// closes while the progress dialog covers the load.
				mListView.stopRefresh();
				// Stamps the refresh header with the current time in a Chinese year-month-day
				// pattern.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
				Date curDate = new Date(System.currentTimeMillis());
				String time = formatter.format(curDate);
				mListView.setRefreshTime(time);
			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				pageNo++;
				getData();
				mListView.stopLoadMore();
			}		
		});
		submit = (TextView)findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		submit.setText("删除");
		submit.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				DelClassAdapter.ViewHolder holder = (DelClassAdapter.ViewHolder) view.getTag();
				// Toggles the checkbox in the tapped row's holder and stores the new state; for
				// example, the first data row arrives as position 1 and is stored under index 0,
				// which matches list index 0 in onClick.
				holder.cb.toggle();
				// list positions are shifted by one for the header view
				DelClassAdapter.isSelected.put(position-1, holder.cb.isChecked());
				System.out.println(DelClassAdapter.isSelected);
			}
			
		});
		
	}
	/**
	 * Requests page pageNo, ten rows per page, of the school's students and shows a non-cancelable
	 * progress dialog until the reply. On code 0 each row is added to list as a map with head,
	 * name, phone, class and id. Code -999 sends the user to login; any other code shows the
	 * server message.
	 */
	private void getData(){
		// 加载更多时追加到已有的列表
		if(!isLoadMore){
			list = new ArrayList<HashMap<String, Object>>();
		}
		final Dialog progressDialog = new Dialog(DelClassActivity.this,R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
		android.R.color.transparent);
		TextView msg = (TextView)progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		RequestParams parmas = new RequestParams();
		parmas.put("schoolID", MyApplication.getInstance().getSchoolID());
		parmas.put("pageNo", pageNo);
		parmas.put("pageSize", "10");
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/myStudent", parmas, new HttpUtil.HttpCallBack() {
			
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				// A page shorter than ten rows is taken as the last one, so pull-to-load is turned
				// off; for example, 7 rows on page 3 disables further loading.
				if(code.equals("0") && data.length()<10){
					mListView.setPullLoadEnable(false);
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(code.equals("0")){
							progressDialog.dismiss();
							for(int i=0;i<data.length();i++){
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
								list.add(map);
							}
							// A new adapter is built on each success, and its constructor resets
							// the static selection map to false for every row, so checks made
							// before a load-more are dropped.
							adapter = new DelClassAdapter(DelClassActivity.this, list);
							mListView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}else if(code.equals("-999")){
							progressDialog.dismiss();
							toLogin();
						}else{
							progressDialog.dismiss();
							ToastUtil.MyToast(DelClassActivity.this, message);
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
		switch(v.getId()){
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit:
			String idJSON = "";
			// Appends "id," for each index checked in the selection map, so the map must hold an
			// entry for every index in list.
			for(int i=0;i<list.size();i++){
					if(DelClassAdapter.isSelected.get(i)){
						System.out.println("submit"+i);
						String id = list.get(i).get("id").toString()+",";
						String name = list.get(i).get("name").toString()+",";
						System.out.println(name+":"+id);
						idJSON = idJSON + id;
						System.out.println("idJSON"+idJSON);
				} 
			}
			// Drops the trailing comma: ids 12 and 15 give "12,15," and then "12,15". With nothing
			// checked the string stays empty and is still passed to del.
			if(idJSON.length()>0){
				idJSON = idJSON.substring(0, idJSON.length()-1);
			}else{
				idJSON = "";
			}
			del(idJSON);
			break;
		}
	}
	/**
	 * Posts the comma-separated ids to the deleteStudent endpoint. On code 0 it shows the server
	 * message, empties list and reloads, leaving pageNo and isLoadMore as they were.
	 */
	private void del(String id){
		RequestParams parmas = new RequestParams();
		parmas.put("schoolID", MyApplication.getInstance().getSchoolID());
		parmas.put("idJSON", id);
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/deleteStudent", parmas, new HttpUtil.HttpCallBack() {
			
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				obj.optJSONArray("data");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(code.equals("0")){
							ToastUtil.MyToast(DelClassActivity.this, message);
							list.clear();
							if(adapter != null){
								adapter.notifyDataSetChanged();
							}
							getData();
						}else if(code.equals("-999")){
							toLogin();
						}else{
							ToastUtil.MyToast(DelClassActivity.this, message);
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
