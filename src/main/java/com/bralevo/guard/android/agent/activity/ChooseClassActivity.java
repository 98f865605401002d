/*
 * Lets the user tick any number of the school's classes and returns them as comma-joined strings.
 * initData fetches the class list in one request and turns each JSON row into a map with
 * className, studentcount and classID. That list then goes to MyClassAdapter. Each tap flips a
 * row's indicator and records the choice in MyClassAdapter's static isSelected map. The submit
 * handler reads that map by the same index as list, joins the selected ids and names, and returns
 * them with RESULT_OK.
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

public class ChooseClassActivity extends UIFragmentActivity implements View.OnClickListener
{
	private TextView title_text;
	private XListView mListView;
	/**
	 * pageNo never changes here. With pageSize 999, the one request asks for up to 999 classes on
	 * the first page.
	 */
	private int pageNo = 1;
	private MyClassAdapter mAdapter;
	private TextView submit;
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Scratch reference: each row in the load loop gets a fresh map assigned here before it is
	 * added to list.
	 */
	private HashMap<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_class);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}

	private void initView()
	{

		// 返回
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);// 返回按钮监听
		mListView = (XListView) findViewById(R.id.xlst);// 列表
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's ViewHolder is read from its view tag, and its indicator is
				// toggled in place without a full redraw.
				MyClassAdapter.ViewHolder holder = (MyClassAdapter.ViewHolder) view.getTag();
				if(holder.iv.isSelected())
				{
					holder.iv.setSelected(false);
				}
				else
				{
					holder.iv.setSelected(true);
				}
				// position - 1 is stored as the key so it matches the index into list that the
				// submit loop reads.
				MyClassAdapter.isSelected.put(position-1, holder.iv.isSelected());
				
			}
		});

		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("选择班级");

		submit = (TextView) findViewById(R.id.submit);
		submit.setText("完成");
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(this);
	}

	private void initData()
	{
		list = new ArrayList<HashMap<String, Object>>();

		// A non-cancelable loading dialog. It is dismissed on every outcome: success, -999,
		// another error code, or network failure.
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("pageNo", pageNo);
		params.put("pageSize", "999");

		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/myClass",
				params, new HttpUtil.HttpCallBack()
				{

					@Override
					public void onOk(JSONObject obj)
					{

						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONArray tempStudent = obj.optJSONArray("data");
						
						// Fewer than 10 returned rows turns off pull-to-load-more.
						if (tempStudent != null && tempStudent.length() < 10)
						{
							mListView.setPullLoadEnable(false);
						}

						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (code.equals("0"))
								{
									progressDialog.dismiss();
									// Rows are appended to list, and the adapter is then rebuilt
									// around it.
									for (int i = 0; i < tempStudent.length(); i++)
									{
										map = new HashMap<String, Object>();
										JSONObject temp = tempStudent.optJSONObject(i);
										String id=temp.optString("id");
										String className=temp.optString("name");
										String studentcount=temp.optString("studentcount");
										map.put("className", className);
										map.put("studentcount",studentcount);
										map.put("classID",id);

										list.add(map);
									}

									mAdapter = new MyClassAdapter(ChooseClassActivity.this,list);
									mListView.setAdapter(mAdapter);
									mAdapter.notifyDataSetChanged();
								} else if (code.equals("-999"))
								{
									progressDialog.dismiss();
									toLogin();
								} else
								{
									progressDialog.dismiss();
									ToastUtil.MyToast(ChooseClassActivity.this, message);
								}
							}
						});

					}

					@Override
					public void onFail()
					{
						progressDialog.dismiss();
					}
				});

	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.fanhui_rl:
			this.finish();
			break;
		case R.id.submit:
			String idJSON="";
			String nameJSON="";
			// Example: rows 0 and 2 are ticked, with ids 5 and 9 and names A and C. The loop
			// builds "5,9," and "A,C,", and the trailing commas are then cut to give "5,9" and
			// "A,C".
			for(int i=0;i<list.size();i++){
				if(MyClassAdapter.isSelected.get(i)){
					String id = list.get(i).get("classID").toString()+",";
					String name = list.get(i).get("className").toString()+",";
					idJSON = idJSON + id;
					nameJSON = nameJSON + name;
				}
			}
			// With nothing ticked, both strings stay empty and are still returned with RESULT_OK.
			if(idJSON.length()>0){
				idJSON = idJSON.substring(0,idJSON.length()-1);
			}else{
				idJSON = "";
			}
			
			if(nameJSON.length()>0){
				nameJSON = nameJSON.substring(0,nameJSON.length()-1);
			}else{
				nameJSON = "";
			}
			
			Intent intent = new Intent();
			intent.putExtra("idJSON", idJSON);
			intent.putExtra("nameJSON", nameJSON);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}

	}

}
