/*
 * PopupWindow over a supplied content view and size that, on construction, applies the
 * popup_animation style, takes focus and sets an empty bitmap background.
 */
package com.bralevo.guard.android.agent.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.bralevo.guard.android.agent.R;

public class CustomPopupWindow extends PopupWindow {

	public CustomPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
		init();
	}

	public void init() {
		this.setAnimationStyle(R.style.popup_animation);
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());

	}

}
