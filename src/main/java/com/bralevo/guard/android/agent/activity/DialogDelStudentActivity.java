/*
 * Runs as a small dialog-styled activity that asks the user to confirm a deletion or an unbind and
 * then sends the matching request. The "type" extra picks both the prompt text and the request;
 * the "idJSON" extra carries the ids or single id to send. delTeacher, delStudent, unbind and
 * deleteCheck set RESULT_OK on success so the caller can reload. delClass and delAgent finish on
 * success without setting a result. Only delTeacher also closes on a server error or a network
 * failure; the others stay open on an error after showing the message.
 */
package com.bralevo.guard.android.agent.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class DialogDelStudentActivity extends UIFragmentActivity implements View.OnClickListener{
	private TextView no_bind;
	private TextView yes_bind;
	/**
	 * Read once from the launching intent in onCreate and matched again in onClick to choose the
	 * request.
	 */
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_del_student);
		
		TextView tv_tishiyu = (TextView) findViewById(R.id.tv_tishiyu);
		type = getIntent().getStringExtra("type");
		// The prompt is set for five type values; "delTeacher" matches none of them, so its prompt
		// keeps the layout's own text.
		if(type.equals("delStudent")||type.equals("unbindStudent")){
			tv_tishiyu.setText("是否删除学生？");
		}else if(type.equals("delAgent")){
			tv_tishiyu.setText("是否删除机构？");			
		}else if(type.equals("delClass")){
			tv_tishiyu.setText("是否删除班级？");			
		}else if(type.equals("delCheck")){
			tv_tishiyu.setText("是否删除巡视任务？");			
		}

		// 设置尺寸
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应内容
		// On a screen 1080 px wide this gives (int)(1080 × 0.7) = 756 px.
		p.width = (int) (d.getWidth() * 0.7); // 宽度设置为屏幕的0.7
		getWindow().setAttributes(p); // 设置生效
		getWindow().setBackgroundDrawable(new BitmapDrawable()); // 设置空背景
		
		no_bind=(TextView)findViewById(R.id.no_bind);
		yes_bind=(TextView)findViewById(R.id.yes_bind);
		no_bind.setOnClickListener(this);
		yes_bind.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_bind:
			finish();
			break;
		case R.id.yes_bind:
			// Read only when the user confirms; for delAgent it holds the school id and for
			// deleteCheck the patrol task id.
			String idJSON=getIntent().getStringExtra("idJSON");
			// A type matching none of these branches sends nothing and leaves the dialog open.
			if(type.equals("delTeacher")){
				this.delTeacher(idJSON);
			}else if(type.equals("delStudent")){
				this.delStudent(idJSON);
			}else if(type.equals("unbindStudent")){
				unbind(idJSON);
			}else if(type.equals("delAgent")){
				delAgent(idJSON);				
			}else if(type.equals("delClass")){
				delClass(idJSON);				
			}else if(type.equals("delCheck")){
				deleteCheck(idJSON);				
			}
			break;
		default:
			break;
		}

	}

	private void delClass(String idJSON) {
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		// The value passed in is sent as "classID".
		params.put("classID", idJSON);
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/deleteClass", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code.equals("0")) {
							ToastUtil.MyToast(DialogDelStudentActivity.this, message);
							// Finishing without setResult returns RESULT_CANCELED to the caller.
							finish();
						}else if (code.equals("-999")) {
							toLogin();
						}else { 
							ToastUtil.MyToast(DialogDelStudentActivity.this, message);
						} 
					}
				});
			}
			@Override
			public void onFail() {
			}
		});
	
	}

	/**
	 * Sends the ids under "teacherIDJSON" together with the school id held in MyApplication.
	 */
	private void delTeacher(String idJSON) {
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
							ToastUtil.MyToast(DialogDelStudentActivity.this, message);
							// DelTeacherActivity reloads its list only when it gets this result.
							setResult(RESULT_OK);
							finish();
						}else if (code.equals("-999")) {
							toLogin();
						}else { 
							ToastUtil.MyToast(DialogDelStudentActivity.this, message);
							// Closes even on a server error, but without RESULT_OK, so the caller
							// does not reload.
							finish();
						} 
					}
				});
			}
			@Override
			public void onFail() {
				// A network failure also closes the dialog without a result.
				finish();

			}
		});
	}

	/**
	 * 删除学生
	 * @param idJSON
	 */
	private void delStudent(String idJSON) {
		// Sends the ids under "idJSON" along with the school id from MyApplication.
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("idJSON", idJSON);
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/deleteStudent", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				obj.optJSONArray("data");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code.equals("0")) {
							ToastUtil.MyToast(DialogDelStudentActivity.this, message);
							setResult(RESULT_OK);
							finish();
						}else if (code.equals("-999")) {
							toLogin();
						}else { 
							ToastUtil.MyToast(DialogDelStudentActivity.this, message);
						} 
					}
				});
			}
			// On a network failure nothing happens and the dialog stays open, so the user can
			// confirm again.
			@Override
			public void onFail() {
			}
		});
	
	}
	
	/**
	 * 解绑学生
	 * @param idJSON
	 */
	protected void unbind(String idJSON) {
		// The class comes from a "classID" extra the caller must supply; no school id is sent with
		// this request.
		String classID = getIntent().getStringExtra("classID");
		RequestParams params = new RequestParams();
		params.put("classID", classID);
		// The student ids go under the key "studentIDjson".
		params.put("studentIDjson", idJSON);
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/NotdivideClass", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				obj.optJSONArray("data");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code.equals("0")) {
							ToastUtil.MyToast(DialogDelStudentActivity.this, message);
							setResult(RESULT_OK);
							finish();
						}else if (code.equals("-999")) {
							toLogin();
						}else { 
							ToastUtil.MyToast(DialogDelStudentActivity.this, message);
						} 
					}
				});
			}
			@Override
			public void onFail() {
			}
		});
	
	}
	
	/**
	 * 删除机构
	 * @param schoolID
	 */
	private void delAgent(String schoolID) {
		RequestParams params = new RequestParams();
		// Uses the id passed in, not the school id held in MyApplication.
		params.put("schoolID", schoolID);
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/deleteSchool", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code.equals("0")) {
							ToastUtil.MyToast(DialogDelStudentActivity.this, message);
							finish();
						}else if (code.equals("-999")) {
							toLogin();
						}else { 
							ToastUtil.MyToast(DialogDelStudentActivity.this, message);
						} 
					}
				});
			}
			@Override
			public void onFail() {
			}
		});
	
	}
	/**
	 * 删除巡视任务
	 * @param patrolId
	 */
	private void deleteCheck(String patrolId) {
		RequestParams params = new RequestParams();
		// The patrol task id is sent under the plain key "id".
		params.put("id", patrolId);
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/deletePatrolTask", params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									ToastUtil.MyToast(DialogDelStudentActivity.this, message);
									setResult(RESULT_OK);
									finish();
								} else if (code.equals("-999")) {
									toLogin();
								} else {
									ToastUtil.MyToast(DialogDelStudentActivity.this, message);
								}
							}
						});
					}

					// As with the other requests except delTeacher, a network failure leaves the
					// dialog open without a message.
					@Override
					public void onFail() {
					}
				});

	}
	
}
