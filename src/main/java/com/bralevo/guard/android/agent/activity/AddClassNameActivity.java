/*
 * Reads a class name, trims it, and when it is non-empty returns it under the "name" extra with
 * RESULT_OK. An empty entry shows a toast and keeps the screen open. The back arrow and back
 * finish without setting a result.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.ToastUtil;

/**
 * 添加班级名称：输入后以 "name" 返回给 AddClassActivity
 */
public class AddClassNameActivity extends UIFragmentActivity implements View.OnClickListener{
	
	private TextView title_text;
	private EditText et_className;

	private TextView submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_add_classname);
		
		title_text=(TextView) findViewById(R.id.title_textView);
		title_text.setText("添加班级名称");
		RelativeLayout fanhui_rl=(RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		et_className=(EditText) findViewById(R.id.et_className);
		et_className.setHint("请输入班级名称");
		submit = (TextView)findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		submit.setText("完成");
		submit.setOnClickListener(this);
		
	}
	
	/**
	 * 关闭
	 */
	public void back(View v) {
		// Closes with no result set, so the caller receives a cancel.
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit:
			// Trimming first means input made only of spaces becomes empty and is refused.
			String name=et_className.getText().toString().trim();
			if(!TextUtils.isEmpty(name)){
				Intent intent=new Intent();
				intent.putExtra("name", name);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else{
				ToastUtil.MyToast(AddClassNameActivity.this, "班级名字不能为空，请重新输入");
			}
			break;
		
		default:
			break;
		}
		
	}

}
