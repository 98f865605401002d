/*
 * Lists the staff of the school whose id MyApplication holds and lets the user check rows and ask
 * to delete the checked ones. getData loads all entries in one request into list and a new
 * DelTeacherAdapter. Check states live in the static DelTeacherAdapter.isSelected map, keyed by
 * list index. On submit, the checked ids are joined into idJSON and passed to
 * DialogDelStudentActivity with type "delTeacher". When that dialog returns RESULT_OK,
 * onActivityResult reloads the list.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelTeacherActivity extends UIFragmentActivity implements View.OnClickListener {
	/**
	 * Pull-to-refresh and load-more are both turned off in onCreate, so the rows shown come only
	 * from getData's single request.
	 */
	public XListView lv;
	/**
	 * Sent as the page number by getData; nothing in this class moves it from 1, and pageSize 999
	 * keeps all teachers on that one page.
	 */
	public int pageNo=1;
	/**
	 * Matched in onActivityResult so that only the confirmation dialog started from onClick
	 * triggers a reload.
	 */
	private final int DEL_TEACHER_REQUEST_CODE=0;
	public DelTeacherAdapter adapter;
	/**
	 * Each row maps "head", "name", "phone", "class" and "id" to strings; its index is the key
	 * used in DelTeacherAdapter.isSelected.
	 */
	public List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
	public HashMap<String,Object> map;
	public TextView submit;
	/**
	 * Rebuilt from scratch on every submit click as a comma-separated list of the checked
	 * teachers' ids.
	 */
	String idJSON="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_student_manage_del);
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);// 绑定id
		fanhui_rl.setOnClickListener(this);
		TextView bianji = (TextView) findViewById(R.id.title_textView); 
		bianji.setText("教职员管理");
		
		lv=(XListView)findViewById(R.id.student_lstview);
		lv.setPullRefreshEnable(false);
		lv.setPullLoadEnable(false);
		
		submit=(TextView)findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		submit.setText("删除");
		submit.setOnClickListener(this);
		
		// Installs the row click listener, then starts the first load.
		showCheckBoxListView();
	}

	 public void showCheckBoxListView() {  
	        // 点击列表项时切换该项的勾选状态（列表头占第0位，故位置减1）
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	            @Override  
	            public void onItemClick(AdapterView<?> parent, View view,  
	                    int position, long id) {  
	                // The row's tag holds the adapter's ViewHolder, which gives access to that
	                // row's checkbox.
	                DelTeacherAdapter.ViewHolder viewHolder = (DelTeacherAdapter.ViewHolder)view.getTag();  
	                viewHolder.cb.toggle();  
	                // Storing under the list index keeps the key in step with the loop in onClick,
	                // which reads isSelected.get(i) for list.get(i).
	                DelTeacherAdapter.isSelected.put(position-1, viewHolder.cb.isChecked());  
	            }  
	        });  
			getData();
	    } 
	private void getData() {
		// Not cancelable, so the user cannot dismiss it by hand; each branch of onOk and onFail
		// closes it.
		final Dialog progressDialog = new Dialog(this,R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView tv = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		tv.setText("数据加载中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("pageNo", pageNo);
		params.put("pageSize", "999");
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/myTeacher", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				// All UI work on the reply is posted with runOnUiThread; only the JSON fields are
				// read here.
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// "0" means success; "-999" sends the user to the login flow through
						// toLogin; any other code shows the server's msg.
						if (code.equals("0")) {
							// A new list replaces the old one instead of being cleared, and the
							// adapter built below is handed this new instance.
							list = new ArrayList<HashMap<String, Object>>();

							progressDialog.dismiss();
							for (int i = 0; i < data.length(); i++) {
								map=new HashMap<String, Object>();
								JSONObject jsonObject = data.optJSONObject(i);
								final String head = jsonObject.optString("avatar");
								final String id = jsonObject.optString("id");
								final String name = jsonObject.optString("name");
								final String phone = jsonObject.optString("phone");
								// The server's jobStr value is stored under the "class" key for
								// the adapter.
								final String className = jsonObject.optString("jobStr");
								map.put("head", head);
								map.put("name", name);
								map.put("phone", phone);
								map.put("class", className);
								map.put("id", id);
								
								list.add(map);
							}
							// A fresh adapter is built on every load rather than updating the
							// previous one.
							adapter=new DelTeacherAdapter(getApplicationContext(), list);
							lv.setAdapter(adapter);
							adapter.notifyDataSetChanged();						
						} else if (code.equals("-999")) {
							progressDialog.dismiss();
							toLogin();
						}else {
							progressDialog.dismiss();
							ToastUtil.MyToast(DelTeacherActivity.this, message);
						}
					}
				});
			}

			@Override
			public void onFail() {
				// On a network failure the old list and adapter stay as they were.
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

		case R.id.submit:
			// Cleared first so ids from an earlier click are not carried over.
			idJSON="";
			for(int i=0;i<list.size();i++){
				if(DelTeacherAdapter.isSelected.get(i)){
					String id=list.get(i).get("id").toString()+",";
					idJSON+=id;
				}
			}
			// Drops the trailing comma: checked ids "3" and "7" build "3,7," and become "3,7";
			// with nothing checked the value stays empty.
			idJSON=idJSON.length()>0?idJSON.substring(0, idJSON.length()-1):"";
			if(TextUtils.isEmpty(idJSON)){
				ToastUtil.MyToast(this, "请选择老师!");
				return;
			}
			
			// The dialog sends the deletion request itself; this activity only reacts to the
			// result it returns.
			Intent intent=new Intent(this,DialogDelStudentActivity.class);
			intent.putExtra("idJSON", idJSON);
			intent.putExtra("type", "delTeacher");
			startActivityForResult(intent, DEL_TEACHER_REQUEST_CODE);
			break;

		default:
			break;
		}
	}
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
		 // The dialog sets RESULT_OK only when the server answers code "0", so failed deletions do
		 // not trigger a reload.
		 if(requestCode==DEL_TEACHER_REQUEST_CODE&&resultCode==RESULT_OK){
			 getData();
		 }
	 }
	/**
	 * Posts the same deleteTeacher request directly, without a confirmation dialog, and reloads on
	 * success.
	 */
	private void del(String idJSON) {
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("teacherIDJSON", idJSON);
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/deleteTeacher", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				obj.optJSONArray("data");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code.equals("0")) {
							list.clear();
							// getData is asynchronous, so the notify and toast below run on the
							// old adapter before the new rows arrive.
							getData();
							adapter.notifyDataSetChanged();											
							ToastUtil.MyToast(DelTeacherActivity.this, message);
						}else if (code.equals("-999")) {
							toLogin();
						}else { 
							ToastUtil.MyToast(DelTeacherActivity.this, message);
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
