/*
 * Shows attendance for the class named by the "classID" extra on a chosen date, with three totals
 * and a per-student list. initData posts classID, dateStr, pageNo and a page size of 999 to
 * "/organization/attentByClass". On a "0" code it fills the count labels and builds a new adapter
 * from "studentlist". The calendar button opens ChooseDateActivity, and a returned "date" extra
 * becomes both the label text and the next query. Tapping a row whose type is non-empty opens
 * AttendanceDetailActivity.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.AttendanceAdapter;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级考勤
 */
public class AttendanceActivity extends UIFragmentActivity implements View.OnClickListener {
	private AttendanceActivity mContext;
	private TextView title_text;
	private ListView lst;
	private ArrayList<HashMap<String, Object>> lstImageItem;
	private HashMap<String, Object> map;
	final Calendar c = Calendar.getInstance();
	private TextView time, now;
	private AttendanceAdapter adapter;
    private TextView tv_attentCount,tv_studentCount,tv_absence;
    /**
     * Never changed in this class, so every request asks for page 1 with up to 999 rows.
     */
    private int pageNo=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_class);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		initView();
		// The first request sends an empty dateStr even though the label shows today's date.
		initData("");
	}

	private void initData(CharSequence date) {

		// Read from the launching intent on every call, so reloads for other dates keep the same
		// class.
		String classID = getIntent().getStringExtra("classID");
	
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		// A fresh non-cancelable dialog per request; each outcome in the callback dismisses the
		// one it captured.
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();
		params.put("classID", classID);

		params.put("dateStr", date);
		params.put("pageNo", pageNo);
        params.put("pageSize","999");
		HttpUtil.startHttp(AttendanceActivity.this,
				HttpUtil.URL + "/organization/attentByClass",
				params, new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {

						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONObject data = obj.optJSONObject("data");
						if (data!=null) {
							Log.e("attendance data", data.toString());
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (code.equals("0")) {
									progressDialog.dismiss();

									JSONArray studentlist = data
											.optJSONArray("studentlist");
									// The three labels take allCount, attentCount and
									// noAttentCount as text straight from the response.
									tv_studentCount.setText(data.optString("allCount"));
									tv_attentCount.setText(data.optString("attentCount"));
									tv_absence.setText(data.optString("noAttentCount"));

									// Each student becomes a map keyed attentAddress, id, name,
									// type, attentTime and avatar; the row click listener reads id
									// and type back.
									for (int i = 0; i < studentlist.length(); i++) {
										map = new HashMap<String, Object>();
										JSONObject item = studentlist
												.optJSONObject(i);
										String attentAddress = item
												.optString("address");
										String id = item.optString("id");
										String name = item.optString("name");
										String type = item.optString("type");
										String attentTime = item
												.optString("attentTime");
										String avatar = item
												.optString("avatar");

										map.put("attentAddress", attentAddress);
										map.put("id", id);
										map.put("name", name);
										map.put("type", type);
										map.put("attentTime", attentTime);
										map.put("avatar", avatar);

										lstImageItem.add(map);
									}
									// A new adapter over the freshly built list replaces the old
									// one, so rows from an earlier date are not kept.
									adapter = new AttendanceAdapter(
											mContext, lstImageItem);
									lst.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								} else if (code.equals("-999")) {
									progressDialog.dismiss();
									toLogin();
								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(
											AttendanceActivity.this, message);
								}
							}
						});
					}

					@Override
					public void onFail() {
						// On failure only the dialog is dismissed; the counts and the rows on
						// screen keep the previous response.
						progressDialog.dismiss();

					}

				});
	}

	private void initView() {
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		String ClassName = getIntent().getStringExtra("ClassName");

		tv_attentCount = (TextView) findViewById(R.id.attentCount);
		tv_studentCount = (TextView) findViewById(R.id.studentCount);
		tv_absence = (TextView) findViewById(R.id.absence);
		time = (TextView) findViewById(R.id.time);
		
		 // Formats the current time as yyyy-MM-dd for the date label.
		 SimpleDateFormat  formatter   =   new  SimpleDateFormat  ("yyyy-MM-dd"); 
		 Date  curDate    =   new  Date(System.currentTimeMillis());
		 String timeStr   =  formatter.format(curDate);
		time.setText(timeStr);

		// The title bar's submit view is made visible and reused as the calendar button.
		now = (TextView) findViewById(R.id.submit);
		now.setVisibility(View.VISIBLE);
		now.setText("日历");
		now.setOnClickListener(this);

		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText(ClassName);

		lst = (ListView) findViewById(R.id.attendance_listview);
		
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Read from the rows shown, because a reload replaces lstImageItem even when it fails.
				HashMap<?, ?> item = (HashMap<?, ?>) parent.getItemAtPosition(position);
				String type=item.get("type").toString();
				// An empty type leaves the tap without effect, so only rows with a type open the
				// detail page.
				if(!TextUtils.isEmpty(type)){
					Intent intent=new Intent(mContext,AttendanceDetailActivity.class);
					intent.putExtra("id", item.get("id").toString());
					intent.putExtra("type", type);
					startActivity(intent);
				}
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
			Intent intent = new Intent(mContext, ChooseDateActivity.class);
			// The request code is not checked on return; onActivityResult reacts to any non-null
			// result intent.
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result carrying an intent updates the label and reloads; requestCode and
		// resultCode are not checked.
		if (data != null) {
			time.setText(data.getStringExtra("date"));
			initData(data.getStringExtra("date"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
