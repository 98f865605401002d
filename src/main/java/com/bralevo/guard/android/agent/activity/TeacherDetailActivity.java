/*
 * Shows one teacher's profile. initView binds the views and reads the "name" and "isHistory"
 * extras, then initData posts the "id" extra with the school ID to the teacher detail endpoint and
 * fills the views from the response's "data" object. A non-empty isHistory adds an ishistory
 * parameter and takes the job text from "job" instead of "jobStr". onClick passes teacherId,
 * teachingYear and teachingCharacter, which are set while loading, to the education, experience
 * and honor screens, and passes the displayed phone text to the QR code screen.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.CircleImageView;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 老师的个人信息
 * 
 */
public class TeacherDetailActivity extends UIFragmentActivity implements View.OnClickListener{
	private TeacherDetailActivity mContext;
	private CircleImageView cv_avatar;//头像
	private TextView tv_name;//姓名
	private TextView tv_sex;//性别
	private TextView tv_phone;//电话
	private TextView tv_agent;//代理商品牌
	private TextView tv_job;//职位
	private TextView tv_class;//班级
	private TextView title_text;
	private String teacherId;
	private static ProgressDialog pd;
		
	/**
	 * Kept from the response and forwarded to the experience screen; null until the request
	 * succeeds.
	 */
	private String teachingYear;
	private String teachingCharacter;
	private String isHistory;//代表从历史纪录传过来的
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_detail);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		// initView must run first, because initData reads isHistory, which initView sets.
		initView();
		initData();
	}
	
	private void initData() {
		teacherId = getIntent().getStringExtra("id");
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("teacherID", teacherId);
		if(!TextUtils.isEmpty(isHistory)){//isHistory不为空时我们需要带上这个isHistory
			params.put("ishistory", isHistory);
		}
		HttpUtil.startHttp(this,HttpUtil.URL + "/organization/teacherDetail",params,new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONObject data = obj.optJSONObject("data");
				System.out.println("data==="+data);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code.equals("0")) {
							System.out.println("data"+String.valueOf(data));
							String name = data.optString("name");
							tv_name.setText(name);
							title_text.setText(name);
							String sex = data.optString("sex");
							// Sex code "1" shows 男 and "2" shows 女; any other value, including a
							// missing field, shows 暂无.
							if(sex.equals("1")){
								tv_sex.setText("男");
							}else if(sex.equals("2")){
								tv_sex.setText("女");
							}else{
								tv_sex.setText("暂无");
							}
							teachingYear = data.optString("teaching_year");
							teachingCharacter = data.optString("teaching_character");
							String phone = data.optString("phone");
							tv_phone.setText(phone);
							String className = data.optString("className");
							tv_class.setText(className);
							String jobStr;
							if(TextUtils.isEmpty(isHistory)){
							    jobStr = data.optString("jobStr");
							}else{
								 jobStr = data.optString("job");
							}
							tv_job.setText(jobStr);
							String avatar = data.optString("avatar");
							// The avatar path is appended to HttpUtil.HeadUrl, so an empty path
							// asks for the base URL alone.
							ImageLoader.getInstance().displayImage(HttpUtil.HeadUrl+avatar, cv_avatar);
						}else if(code.equals("-999")){
							toLogin();
						} else {
							ToastUtil.MyToast(TeacherDetailActivity.this, message);
						}
					}
				});
			}
			// A failed request leaves the views as the layout and initView set them.
			@Override
			public void onFail() {
			}
		});
	}
	private void initView() {
		title_text = (TextView) findViewById(R.id.title_textView);
		Intent mIntent = getIntent();
		// The passed name shows at once; the name in the response replaces it once loaded.
		if (getIntent().hasExtra("name")) {
			title_text.setText(mIntent.getStringExtra("name").toString());
		}
		isHistory = mIntent.getStringExtra("isHistory");//从历史界面传过来的值
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		LinearLayout iv_qrccode = (LinearLayout) findViewById(R.id.ll_qrcode);
		fanhui_rl.setOnClickListener(this);
		cv_avatar = (CircleImageView) findViewById(R.id.avatar);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_agent = (TextView) findViewById(R.id.tv_agent);
		tv_agent.setText(MyApplication.getInstance().getAgentName());//代理商品牌
		tv_job = (TextView) findViewById(R.id.tv_job);
		tv_class = (TextView) findViewById(R.id.tv_class);
		
		LinearLayout ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
		LinearLayout ll_exp = (LinearLayout) findViewById(R.id.ll_exp);
		LinearLayout ll_huojiang = (LinearLayout) findViewById(R.id.ll_huojiang);
		
		ll_huojiang.setOnClickListener(this);
		ll_bg.setOnClickListener(this);
		ll_exp.setOnClickListener(this);
		iv_qrccode.setOnClickListener(this);
	}
	/**
	 * 退出
	 * @param v
	 */
	public void back(View v){
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_qrcode:
			Intent sao = new Intent(mContext, SaosaoActivity.class);
			// Read from the view, so before the response arrives this is whatever the layout
			// shows.
			String phoneNum = tv_phone.getText().toString().trim();
			sao.putExtra("url", phoneNum);
			Log.e("phoneNum", phoneNum);
			startActivity(sao);
			break;
		case R.id.ll_bg:
			//教育背景
			Intent educationIntent = new Intent(mContext, EducationActivity.class);
			educationIntent.putExtra("teacherID", teacherId);//传递老师的id
			startActivity(educationIntent);
			break;
		case R.id.ll_exp:
			//工作经验
			Intent experienceIntent = new Intent(mContext, EducationZiliActivity.class);
			// Each extra is added only when the value is non-empty; before a successful load both
			// are null and left out.
			if(teachingYear!=null&&!teachingYear.equals("")){
				experienceIntent.putExtra("teachingYear", teachingYear);//教龄
			}
			if(teachingCharacter!=null&&!teachingCharacter.equals("")){
				experienceIntent.putExtra("teachingCharacter", teachingCharacter);//讲课特点
			}
			experienceIntent.putExtra("teacherID", teacherId);//传递老师的id
			startActivity(experienceIntent);
			break;
		case R.id.ll_huojiang:
			Intent honorIntent = new Intent(mContext, EducationHonorActivity.class);
			honorIntent.putExtra("teacherID", teacherId);//传递老师的id
			startActivity(honorIntent);
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		}
	}
	
}
