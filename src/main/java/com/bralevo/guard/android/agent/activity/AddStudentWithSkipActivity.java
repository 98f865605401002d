/*
 * Lets the user either pick students for a class that is being created, or skip that step and
 * create the class with no students. initData copies the class name and the head teacher,
 * assistant and schedule IDs from the launching intent. Tapping the add-student row hands those
 * values, plus the addType flag, to AddStudentLstActivity. Tapping the skip button posts them to
 * the addClass endpoint instead. The JSON "code" in the reply picks the outcome: "0" closes
 * AddClassActivity and this screen and broadcasts "updateClass", "-999" calls toLogin(), and any
 * other value shows the server's "msg" as a toast.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class AddStudentWithSkipActivity extends UIFragmentActivity implements View.OnClickListener{
	private TextView title_text;
    private TextView submit;
    /**
     * initData fills name and the three ID fields from intent extras. The same values are used
     * both when forwarding to the student list and when building the addClass request.
     */
    private String classID,name,headTeacherId,assistantId,scheduledId;//班级的基本信息
    /**
     * Read from the "addType" extra and false when that extra is absent. It is only passed on to
     * AddStudentLstActivity and plays no part in the skip request.
     */
    private boolean isHomeAdd;
    private LinearLayout add_student;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_add_student_withskip);

        RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
        fanhui_rl.setOnClickListener(this);

        title_text = (TextView) findViewById(R.id.title_textView);
        title_text.setText("添加学员");
        
        //由主页添加的吗
        isHomeAdd = getIntent().getBooleanExtra("addType", false);

        submit = (TextView) findViewById(R.id.submit);
        submit.setText("跳过并完成");
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(this);
        
        add_student=(LinearLayout) findViewById(R.id.add_student);
        add_student.setOnClickListener(this);

        // Runs after the listeners are attached but still inside onCreate, so the fields are
        // filled before any click can reach onClick.
        initData();
    }
    public void back(View v) {
        finish();
    }
    private void initData() {
    	
    	Intent classIntent=getIntent();
    	name=classIntent.getStringExtra("name");
    	headTeacherId=classIntent.getStringExtra("headmaster");
    	assistantId=classIntent.getStringExtra("assistant");
    	scheduledId=classIntent.getStringExtra("scheduled");
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.add_student:
			Intent intent=new Intent(this,AddStudentLstActivity.class);
			intent.putExtra("addType", isHomeAdd);
			intent.putExtra("name", name);
			intent.putExtra("headmaster", headTeacherId);
			intent.putExtra("assistant", assistantId);
			intent.putExtra("scheduled", scheduledId);
			startActivity(intent);
			break;
		case R.id.submit:
			// Blocks further taps while the request runs, so a double tap cannot send addClass
			// twice. Both onOk and onFail turn clicking back on.
			submit.setClickable(false);
			submitData();
			break;
		}
	}
	 private void submitData() {
	    	RequestParams params = new RequestParams();
			params.put("schoolID", MyApplication.getInstance().getSchoolID());
			params.put("name", name);
			params.put("headmaster", headTeacherId);
			params.put("assistant", assistantId);
			params.put("scheduled", scheduledId);
			// An empty student list is what separates this skip path from adding students through
			// AddStudentLstActivity.
			params.put("studentIDjson", "");
			HttpUtil.startHttp(
					this,HttpUtil.URL + "/organization/addClass",
					params, new HttpUtil.HttpCallBack() {

						@Override
						public void onOk(JSONObject obj) {
							submit.setClickable(true);
							//解析josn
							final String code = obj.optString("code");
							final String message = obj.optString("msg");			
							// The success, login and toast handling is posted with runOnUiThread,
							// so it runs on the main thread whichever thread HttpUtil uses to call
							// onOk.
							runOnUiThread(new Runnable() {								
								@Override
							public void run() {	
									// optString yields "" when "code" is missing, so a reply
									// without a code falls through to the toast branch, which may
									// then show an empty "msg".
									if (code.equals("0")) {
										//finish当前界面
										AppManager.getAppManager().finishActivity(AddClassActivity.class);										
										finish();
										//发出广播	更新列表						
										Intent intent = new Intent();
											intent.setAction("updateClass");
										// Any receiver registered for the "updateClass" action
										// gets this broadcast and can reload its class list.
										sendBroadcast(intent);																		
									}
									else if(code.equals("-999")){
										toLogin();
									}else {
										ToastUtil.MyToast(
												AddStudentWithSkipActivity.this,
												message);
									}									
								}
							});					
						}

						@Override
						public void onFail() {
							submit.setClickable(true);
						}
					});
		}
}
