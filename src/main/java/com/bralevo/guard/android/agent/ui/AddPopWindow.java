/*
 * Drop-down menu with two filter entries, each opening its own selection screen. showPopupWindow
 * opens it under an anchor view or closes it if already shown, and a tap on an entry first
 * dismisses the menu and then starts the matching activity from the host activity passed in.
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

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.activity.HistoryChooseClassActivity;
import com.bralevo.guard.android.agent.activity.ImageTimeActivity;

/**
 * 学员历史记录的筛选菜单：按班级（HistoryChooseClassActivity）、按时间（ImageTimeActivity）。
 * 两个页面把条件写进 MyApplication 的 classID / beginTime / endTime，返回后由列表页在 onRestart 中重新查询。
 */
public class AddPopWindow extends PopupWindow implements View.OnClickListener {

	private Activity context;

	@SuppressLint("InflateParams")
	public AddPopWindow(Activity context) {
		super(context);
		this.context = context;
		// Inflated without a parent, so the root's layout size is ignored and the window's own
		// WRAP_CONTENT size applies.
		View content = LayoutInflater.from(context).inflate(R.layout.add_pop_window, null);
		content.findViewById(R.id.filter_class).setOnClickListener(this);
		content.findViewById(R.id.filter_time).setOnClickListener(this);
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable with a background set lets a tap outside or the Back key close the menu.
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
		// Dismissing before starting the next screen keeps the menu from still being open when the
		// user comes back.
		dismiss();
		switch (v.getId()) {
		case R.id.filter_class:
			context.startActivity(new Intent(context, HistoryChooseClassActivity.class));
			break;
		case R.id.filter_time:
			context.startActivity(new Intent(context, ImageTimeActivity.class));
			break;
		default:
			break;
		}
	}
}
