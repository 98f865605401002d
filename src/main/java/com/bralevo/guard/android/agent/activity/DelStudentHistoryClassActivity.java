/*
 * Shows the classes a student has been in, fetched once when the screen is created. The student id
 * and a type value come from the launching intent and are posted to the studentClassList endpoint.
 * Each returned record becomes a HistoryClassEntity with name, state, enter time and leave time,
 * and the collected list is bound to a HistoryClassAdapter. Code -999 sends the user to login, any
 * other non-zero code shows the server message, and the back area closes the screen.
 */
package com.bralevo.guard.android.agent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.HistoryClassAdapter;
import com.bralevo.guard.android.agent.model.HistoryClassEntity;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelStudentHistoryClassActivity extends UIFragmentActivity implements View.OnClickListener {

	private ListView delHistoryListView ;
	private HistoryClassAdapter historyClassAdapter;
	private List<HistoryClassEntity> historyClassList = new ArrayList<HistoryClassEntity>();
	private String studentId;
	/**
	 * The default "0" is replaced in initViews by the intent's type extra, which is null when that
	 * extra is absent.
	 */
	private String type = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.del_student_history_class);	
		initViews();
	}
	
	private void initViews(){

				RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
				fanhui_rl.setOnClickListener(this);
				TextView title_textView = (TextView) findViewById(R.id.title_textView);
				delHistoryListView = (ListView) findViewById(R.id.class_list);
				title_textView.setText("历史班级");
				// Both extras must be read before initData, which puts them straight into the
				// request.
				type = this.getIntent().getStringExtra("type");
				studentId = this.getIntent().getStringExtra("studentId");
				initData();
	}
	
	private void initData(){
		RequestParams params = new RequestParams();
		params.put("studentID", studentId);
		params.put("type", type);
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/studentClassList", params, new HttpUtil.HttpCallBack() {
			
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (code.equals("0")) {
							// Each record is copied field by field; a missing state becomes 0
							// through optInt, and missing texts become empty strings through
							// optString.
							for(int i=0;i<data.length();i++){
								HistoryClassEntity historyClassEntity = new HistoryClassEntity();
								JSONObject json = data.optJSONObject(i);
								String name = json.optString("name");
								int state = json.optInt("state");
								String enterTime = json.optString("enter_time");
								// The leave_time field supplies the entity's end time.
								String endTime = json.optString("leave_time");
								historyClassEntity.setState(state);
								historyClassEntity.setEndTime(endTime);
								historyClassEntity.setEnterTime(enterTime);
								historyClassEntity.setName(name);
								historyClassList.add(historyClassEntity);
							}
							// The adapter is created only after the whole response is parsed, so
							// the list view is bound once per request.
							historyClassAdapter = new HistoryClassAdapter(DelStudentHistoryClassActivity.this, historyClassList);
							delHistoryListView.setAdapter(historyClassAdapter);
						} else if(code.equals("-999")){
							toLogin();
						}else {
							ToastUtil.MyToast(DelStudentHistoryClassActivity.this,
									message);
						}
					}
				});
			}
			
			// A network failure leaves the list empty and shows no message.
			@Override
			public void onFail() {
				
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
