/*
 * Builds the photo menu once in the constructor; after that the class only forwards showAtLocation
 * and dismiss to the wrapped window, and the host reacts to the buttons through the listener it
 * passed in.
 */
package com.bralevo.guard.android.agent.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bralevo.guard.android.agent.R;

/**
 * 头像编辑弹出框：拍照（takePhotoBtn）、从相册选择（pickPhotoBtn）、取消（cancelBtn）。
 * 三个按钮都交给传入的监听，由它按 id 区分并关闭弹出框；点在弹出框外也会关闭。
 * 它包着一个 PopupWindow 而不继承它：只有 showAtLocation(View, ...) 一个重载，调用方传入
 * findViewById(...) 的结果时不会与 PopupWindow 的 showAtLocation(IBinder, ...) 产生歧义。
 */
public class SelectPicPopupWindow {

	private final PopupWindow window;

	@SuppressLint("InflateParams")
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		View menuView = LayoutInflater.from(context).inflate(R.layout.select_pic_popup, null);
		menuView.findViewById(R.id.takePhotoBtn).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.pickPhotoBtn).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.cancelBtn).setOnClickListener(itemsOnClick);
		// Full width, content height, and focusable, so the menu takes key input while it is open.
		window = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setAnimationStyle(R.style.PopupAnimation);
		// 半透明背景
		window.setBackgroundDrawable(new ColorDrawable(0x80000000));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
