/*
 * Shows, as a dialog-styled activity, the schools returned by /organization/mySchool in a grid.
 * Choosing one stores its id and name in MyApplication and finishes with RESULT_OK and an
 * "agentName" extra. The cancel icon finishes without a result. The grid's click listener is
 * attached only after the data has loaded, so clicks always index a filled list.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogChooseAgentActivity extends UIFragmentActivity implements
		View.OnClickListener {
	private ImageView cancle;
	private GridView agent_gv;
	private SimpleAdapter adapter;
	/**
	 * One row per school, with keys "agentName", "classCount" and "schoolID"; a grid position is
	 * an index into this list.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private HashMap<String,Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choose_agent);

		// 设置尺寸
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应内容
		// On a screen 1080 px wide this gives (int)(1080 × 0.9) = 972 px.
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		getWindow().setAttributes(p); // 设置生效
		getWindow().setBackgroundDrawable(new BitmapDrawable()); // 设置空背景
		
		initView();
		
		initData();
	}

	private void initView() {
		cancle = (ImageView) findViewById(R.id.cancle);
		cancle.setOnClickListener(this);
		agent_gv = (GridView) findViewById(R.id.agent_gv);
	}

	private void initData() {
		// Created before the request so the click listener reads the same list the adapter shows.
		list = new ArrayList<HashMap<String, Object>>();
		final Dialog progressDialog = new Dialog(this,
				R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView tv = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		tv.setText("数据加载中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		// No parameters are sent; the server decides which schools to return.
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/mySchool", params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONArray data = obj.optJSONArray("data");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Same code scheme as the other screens: "0" success, "-999" goes
								// to toLogin, anything else shows msg.
								if (code.equals("0")) {
									progressDialog.dismiss();
									for( int i=0;i<data.length();i++){
										map=new HashMap<String, Object>();
										JSONObject jsonObject = data.optJSONObject(i);
										final String id = jsonObject.optString("id");
										final String name = jsonObject.optString("name");
										// Stored in the row map, but only "agentName" is bound to
										// a view by the adapter below.
										final String classCount = jsonObject.optString("classCount");
										map.put("agentName", name);
										map.put("classCount", classCount);
										map.put("schoolID", id);
										list.add(map);
									}
									// Binds each row's "agentName" value to the R.id.agent_item
									// view of dialog_choose_agent_item.
									adapter=new SimpleAdapter(DialogChooseAgentActivity.this, 
											list, 
											R.layout.dialog_choose_agent_item, 
											new String[]{"agentName"}, 
											new int[]{R.id.agent_item});
									agent_gv.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									// Attached here rather than in initView, so no click can reach
									// an empty list before data arrives.
									agent_gv.setOnItemClickListener(new ItemClickListener());
								} else if (code.equals("-999")) {
									toLogin();
								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(DialogChooseAgentActivity.this, message);
								}
							}
						});
					}

					@Override
					public void onFail() {
						// On a network failure the grid stays empty and only the cancel icon
						// closes the dialog.
						progressDialog.dismiss();
					}
				});
			
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancle:	
			this.finish();
			break;
		}
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String agentName = list.get(position).get("agentName").toString();
			String schoolID = list.get(position).get("schoolID").toString();
			// Changes the school id that later requests read from MyApplication, such as the
			// teacher list and the delete requests.
			MyApplication.getInstance().setSchoolID(schoolID);
			MyApplication.getInstance().setAgentName(agentName);

			Intent intent=new Intent();
			intent.putExtra("agentName", agentName);
			// The caller gets the chosen name as the "agentName" extra; the id is only kept in
			// MyApplication.
			setResult(RESULT_OK,intent);

			finish();
		}
		
	}
}
