/*
 * Drop-down filter menu for staff history with a time entry and three job entries. The time entry
 * dismisses the menu and opens ImageTimeActivity; any other registered view counts as a job entry,
 * whose visible text becomes the job condition in MyApplication. showPopupWindow toggles the menu
 * under an anchor view.
 */
package com.bralevo.guard.android.agent.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.activity.ImageTimeActivity;

/**
 * 教职员历史记录的筛选菜单：按时间（ImageTimeActivity），或直接点一个职务（班主任、助教、通勤老师）。
 * 职务名记入 MyApplication.jobID，同时清掉时间和班级条件（与 ImageTimeActivity 清掉职务一样，条件只取一种）。
 */
public class AddPopWindow1 extends PopupWindow implements View.OnClickListener {

	private Activity context;

	@SuppressLint("InflateParams")
	public AddPopWindow1(Activity context) {
		super(context);
		this.context = context;
		View content = LayoutInflater.from(context).inflate(R.layout.add_pop_window1, null);
		content.findViewById(R.id.filter_time).setOnClickListener(this);
		content.findViewById(R.id.job_headmaster).setOnClickListener(this);
		content.findViewById(R.id.job_assistant).setOnClickListener(this);
		content.findViewById(R.id.job_scheduled).setOnClickListener(this);
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setAnimationStyle(R.style.popup_animation);
	}

	/** 在 parent 下方显示，已显示则关闭 */
	public void showPopupWindow(View parent) {
		if (isShowing()) {
			dismiss();
		} else {
			showAsDropDown(parent);
		}
	}

	@Override
	public void onClick(View v) {
		// Every other clicked view is cast to TextView below, so each job entry in add_pop_window1
		// must be a TextView.
		if (v.getId() == R.id.filter_time) {
			dismiss();
			context.startActivity(new Intent(context, ImageTimeActivity.class));
			return;
		}
		MyApplication app = MyApplication.getInstance();
		// The stored job name is exactly the label text shown, so changing a label changes the
		// value written to jobID.
		app.jobID = ((TextView) v).getText().toString();
		app.beginTime = "";
		app.endTime = "";
		app.classID = "";
		// A job click only writes the conditions and closes the menu; it starts no screen.
		dismiss();
	}
}
