/*
 * Shows a full-width window without a title. Its confirm button returns today's date in the "date"
 * extra with RESULT_OK, and its cancel button finishes without a result. onCreate sizes the window
 * to the screen width and the content's height and replaces its background before it wires the two
 * title-bar buttons.
 */
package com.bralevo.guard.android.agent.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.CalendarView;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChooseTimeActivity extends UIFragmentActivity implements
		View.OnClickListener {
	private CalendarView calendar;
	private ImageButton calendarLeft;
	@SuppressWarnings("unused")
	private TextView calendarCenter;
	private ImageButton calendarRight;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat format;
	private String now;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because Android throws if it is
		// called after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_time);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow()
				.getAttributes(); // 获取窗口当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Multiplying by 1 keeps the full screen width; getWidth is deprecated, which the
		// suppression on onCreate covers.
		p.width = d.getWidth() * 1; // 宽度设置为屏幕宽度
		getWindow().setAttributes(p); // 设置生效
		getWindow().setBackgroundDrawable(new BitmapDrawable()); // 设置背景透明

		ImageView fanhui_iv = (ImageView) findViewById(R.id.fanhui_iv);
		// The back arrow is hidden and its text becomes a cancel label, so the bar reads as cancel
		// rather than back.
		fanhui_iv.setVisibility(View.GONE);
		TextView fanhui_tv = (TextView) findViewById(R.id.fanhui_tv);
		fanhui_tv.setText("取消");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		TextView submit = (TextView) findViewById(R.id.submit);
		submit.setText("确定");
		submit.setVisibility(RelativeLayout.VISIBLE);
		submit.setOnClickListener(this);
		// The layout holds no calendar, so the result is today's date in the date pickers' format.
		format = new SimpleDateFormat("yyyy-MM-dd");
		now = format.format(new Date(System.currentTimeMillis()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit:
			Intent intent = new Intent();
			intent.putExtra("date", now);
			// The result uses the same "date" key as the date pickers.
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
