/*
 * Screen that collects one organisation name and returns it to the activity that started it for a
 * result. The back row and the submit button both go through onClick, and only a non-empty entry
 * ends the screen with RESULT_OK.
 */
package com.bralevo.guard.android.agent.activity;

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

public class AddAgentNameActivity extends UIFragmentActivity implements
		View.OnClickListener {
	private TextView title_text;
	private EditText et_agentName;
	private TextView submit;// 完成

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_add_agentname);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("添加机构名称");
		et_agentName = (EditText) findViewById(R.id.et_agentName);

		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);

		submit = (TextView) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		submit.setText("完成");
		submit.setOnClickListener(this);
	}

	/**
	 * Ends without calling setResult, so the caller receives RESULT_CANCELED and no data.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit:
			// TextUtils.isEmpty rejects only null or zero-length text, so an entry made only of
			// spaces still passes and is returned unchanged.
			if (!TextUtils.isEmpty(et_agentName.getText())) {
				String agentName = et_agentName.getText().toString();
				Intent intent = new Intent();
				// The caller must read the name back under the key agentName.
				intent.putExtra("agentName", agentName);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				ToastUtil.MyToast(this, "机构名字不能为空，请重新输入");
			}
			break;
		default:
			break;
		}
	}
}
