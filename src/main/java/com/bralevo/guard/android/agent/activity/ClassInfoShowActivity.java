/*
 * Shows one class's details without letting them be changed. It uses the same layout and the same
 * /organization/classDetail request as the editable details screen and fills the four text views
 * from the reply. No row click listeners are attached, so only the back area responds. onRestart
 * reloads the data.
 */
package com.bralevo.guard.android.agent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ClassInfoShowActivity extends UIFragmentActivity implements View.OnClickListener {
	
	private TextView tv_headteacher, tv_assistant, tv_scheduled, tv_studentCount;
	private ClassInfoShowActivity mContext;
	private String classID,className,headmasterID;
	private TextView title_text;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_detail);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		initView();
		initData();
	}

	/**
	 * Only the back area gets a listener; the layout's selectable rows are looked up nowhere here
	 * and so do nothing when tapped.
	 */
	private void initView() {
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		classID = getIntent().getStringExtra("classID");
		className = getIntent().getStringExtra("className");
		title_text =(TextView) findViewById(R.id.title_textView);
		title_text.setText(className);
		tv_headteacher = (TextView) findViewById(R.id.headteacher);
		tv_assistant = (TextView) findViewById(R.id.assistant);
		tv_scheduled = (TextView) findViewById(R.id.scheduled);
		tv_studentCount = (TextView) findViewById(R.id.studentCount);
	}
	private void initData() {
	    
	    RequestParams params = new RequestParams();
	    params.put("classID", classID);
	    HttpUtil.startHttp(this, HttpUtil.URL + "/organization/classDetail", params, new HttpUtil.HttpCallBack() {

		@Override
		public void onOk(final JSONObject obj) {
		    final String code = obj.optString("code");
		    final String message = obj.optString("msg");
		    final JSONObject data = obj.optJSONObject("data");
		    runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			    // "0" means success, "-999" routes to toLogin, and anything else shows the
			    // server's msg as a toast.
			    if (code.equals("0")) {
				
				// The staff ID comes from the nested "clazz" object, while the names shown come
				// from same-named keys directly under "data".
				JSONObject clazz = data.optJSONObject("clazz");
				headmasterID = clazz.optString("headmaster");
				String headmaster = data.optString("headmaster");
				tv_headteacher.setText(headmaster);
				String assistant = data.optString("assistant");
				tv_assistant.setText(assistant);
				String scheduled = data.optString("scheduled");
				tv_scheduled.setText(scheduled);
				String studentCount = clazz.optString("studentCount");
				tv_studentCount.setText(studentCount);
			    } else if (code.equals("-999")) {
				toLogin();
			    } else {
				ToastUtil.MyToast(mContext, message);
			    }
			    
			}
		    });
		}
		
		@Override
		public void onFail() {
		    
		}
	    });
	    
	}
	
	@Override
	protected void onRestart() {
	    // Repeats the detail request whenever the activity comes back from the stopped state.
	    initData();
	    super.onRestart();
	}

	@Override
	public void onClick(View v) {
		// The back area is the only view this listener is registered on, so every other id falls
		// to default.
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}
	}
}
