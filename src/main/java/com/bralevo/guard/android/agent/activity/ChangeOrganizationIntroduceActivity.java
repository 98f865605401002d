/*
 * Edits the organization's introduction, capped at num characters, and saves it as the
 * "introduction" field through /organization/update. onCreate fills the field from the
 * "introduction" extra and sets the counter. It then attaches a TextWatcher that updates the
 * counter and cuts any character typed past the limit. Both the bottom button and the title-bar
 * "保存" go through submitData, which checks for empty and emoji text before calling submit.
 */
package com.bralevo.guard.android.agent.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.StringUtils;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 修改机构简介
 * 
 */
public class ChangeOrganizationIntroduceActivity extends UIFragmentActivity implements View.OnClickListener {
	private TextView title_text;
	/**
	 * The counter computes 200 - (num - length), which is length + 200 - num, so it shows the
	 * plain length only while num is 200.
	 */
	private int num = 200;// 定制EditText的输入字符个数,这里为200个
	private TextView count;
	private EditText et_introduction;
	private String schoolID;
	private Button btnSubmit;
	private String introduction;
	private TextView submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_add_introduce);

		count = (TextView) findViewById(R.id.count);
		introduction = getIntent().getStringExtra("introduction");
		if (!TextUtils.isEmpty(introduction)) {
			// Set by hand because the field's setText below runs before the watcher is attached,
			// so the watcher never sees the initial text.
			count.setText(introduction.length() + "");
		}
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("修改机构简介");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		et_introduction = (EditText) findViewById(R.id.content);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		et_introduction.setText(introduction);
		if (!TextUtils.isEmpty(introduction)) {
			// Moves the cursor to the end of the prefilled text.
			et_introduction.setSelection(introduction.length());
		}
		
		submit = (TextView) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		submit.setText("保存");
		submit.setOnClickListener(this);
		et_introduction.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				int number = num - s.length();
				// Example: with 150 characters, number = 200 - 150 = 50, and the counter shows 200
				// - 50 = 150.
				count.setText("" + (200 - number));
				selectionStart = et_introduction.getSelectionStart();
				selectionEnd = et_introduction.getSelectionEnd();
				// Over the limit: at 201 characters, it deletes the one character before the
				// cursor, which brings the text back to 200, and restores the cursor to the saved
				// selectionEnd.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					// setText calls this watcher again; on that pass the length equals num, so no
					// further deletion happens.
					et_introduction.setText(s);
					et_introduction.setSelection(tempSelection);
				}
			}
		});
	}

	public void back(View v) {
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The bottom button and the title-bar "保存" both run submitData.
		case R.id.btn_submit:
			submitData();
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit:
			submitData();
			break;
		default:
			break;
		}
	}

	private void submitData() {
		String introduce = et_introduction.getText().toString().trim();
		// Empty and emoji checks use the trimmed text, but the untrimmed text is what gets sent.
		if (!TextUtils.isEmpty(introduce)) {
			if (StringUtils.isContainEmoji(introduce)) {
				ToastUtil.MyToast(this, "机构简介不能包含表情");
			} else {
				String introduction = et_introduction.getText().toString();
				submit(introduction);
			}

		} else {
			ToastUtil.MyToast(this, "机构简介不能为空，请重新输入");
		}
	}
	
	private void submit(String introduction) {
		RequestParams params = new RequestParams();
		params.put("key", "introduction");
		params.put("value", introduction);
		// On "0" the screen closes, "-999" calls toLogin, and other codes show msg; onFail gives
		// no feedback.
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/update", params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				runOnUiThread(new Runnable() {
					public void run() {
						if (code.equals("0")) {
							finish();
						} else if (code.equals("-999")) {
							toLogin();
						} else {
							ToastUtil.MyToast(ChangeOrganizationIntroduceActivity.this, message);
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
