/*
 * Shows a small dialog-style window that asks whether to switch to the place named in the
 * launching intent, then reports the choice to the caller. It reads "id" and "name" from the
 * intent, builds the prompt and sizes the window. Tapping yes stores both values in MyApplication
 * and returns RESULT_OK with the name under "agentName". Tapping no just closes, so the caller
 * gets no result data.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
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

public class DialogSwithAgent extends UIFragmentActivity implements View.OnClickListener {
	private String name;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置无标题；注意：必须在setContentView()之前进行，否则程序会崩溃
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_swith_agent);
         TextView tv_tishiyu=(TextView)findViewById(R.id.tv_content);
         id=getIntent().getStringExtra("id");
         name=getIntent().getStringExtra("name");
         // A missing "name" extra is concatenated as the text "null" in the prompt.
         String content="系统检测到您当前位于 “"+name+"”，是否切换当前位置？";
		tv_tishiyu.setText(content);
		//Display对象可以从WindowManager中获得
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		//获得当前窗体的LayoutParams对象
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		//手动设定窗体的高度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		//手动设定窗体的宽度
		lp.width = (int) (display.getWidth() * 0.7);
		this.getWindow().setAttributes(lp);
		//设置背景为透明色
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		no_bind=(TextView)findViewById(R.id.no_bind);
		yes_bind=(TextView)findViewById(R.id.yes_bind);
		no_bind.setOnClickListener(this);
		yes_bind.setOnClickListener(this);
	}
	private TextView no_bind;
	private TextView yes_bind;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
			case R.id.no_bind:
				finish();
				break;
			case R.id.yes_bind:
				// Both values are written to the shared application object before the result is
				// sent, so the rest of the app sees the new place even if the caller ignores the
				// result.
				MyApplication.getInstance().setAgentName(name);
				MyApplication.getInstance().setSchoolID(id);
				Intent intent = new Intent();
				intent.putExtra("agentName",name);
				this.setResult(RESULT_OK,intent);
				finish();
				break;
			default:
				break;
		}
	}
}
