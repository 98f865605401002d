/*
 * Edits an organisation's description, limited to num characters. The school id and current text
 * arrive as intent extras. A text watcher keeps a character counter up to date and trims input
 * past the limit, and save sends the text to the school update endpoint under key "introduction".
 */
package com.bralevo.guard.android.agent.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 更改机构简介
 */
public class ChangeAgentIntroduceActivity extends UIFragmentActivity implements View.OnClickListener{

	/**
	 * The watcher's trim uses this as the limit. The counter pairs it with the literal 200, so the
	 * counter shows the text length only while the two are equal.
	 */
	private int num = 200;// 设置EditText可输入的字数
	private TextView count, title_text;
	private EditText et_introduction;
	private String introduction;//机构简介
	private TextView submit;
	private String schoolID;//机构id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_add_introduce);
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		
		schoolID = getIntent().getStringExtra("schoolID");
		introduction = getIntent().getStringExtra("introduction");
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("修改机构简介");
		count = (TextView) findViewById(R.id.count);
		et_introduction = (EditText) findViewById(R.id.content);
		// The counter shows 200 - (num - length), which is the text length: a 150-character
		// description gives number 50 and displays 150. An empty or null description leaves the
		// counter as the layout sets it.
		if(!TextUtils.isEmpty(introduction)){
			et_introduction.setText(introduction);
			et_introduction.setSelection(introduction.length());
			int number = num - et_introduction.getText().length();
			count.setText("" + (200 - number));
		}
		
		submit = (TextView) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		submit.setText("保存");
		submit.setOnClickListener(this);
		et_introduction.addTextChangedListener(new TextWatcher() {
			private CharSequence temp; // 当前输入的文本
			private int selectionStart, selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// onTextChanged runs before afterTextChanged for each edit, so temp already holds
				// the new text when the limit is checked.
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int number = num - s.length();
				count.setText("" + (200 - number));
				selectionStart = et_introduction.getSelectionStart();
				selectionEnd = et_introduction.getSelectionEnd();
				// When an edit pushes the text past num, the character just before the cursor is
				// cut. Typing a 201st character at the end puts the cursor at 201, so delete(200,
				// 201) removes it.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					et_introduction.setText(s);
					et_introduction.setSelection(tempSelection);
				}
			}
		});
	}
	
	public void back(View view){
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit :
			// The activity finishes right after the request is started; an empty field shows a
			// toast instead.
			if(!TextUtils.isEmpty(et_introduction.getText())){
				String introduction = et_introduction.getText().toString();
				submit(introduction);
				finish();
			}else{
				ToastUtil.MyToast(this, "机构简介不能为空，请重新输入");
			}
			break;
		}
	}
	
	private void submit(String introduction) {
		RequestParams params = new RequestParams();
		params.put("schoolID", schoolID);
		params.put("key", "introduction");
		params.put("value", introduction);
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/updateSchool", params,
				new HttpUtil.HttpCallBack() {
					
					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						// Reply handling runs on the UI thread: "0" closes the screen, "-999"
						// calls toLogin, and any other code shows the server message.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(code.equals("0")){
									finish();
								}else if(code.equals("-999")){
									toLogin();
								}else{
									ToastUtil.MyToast(ChangeAgentIntroduceActivity.this, message);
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
