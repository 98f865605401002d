/*
 * Base activity for the app's screens, adding a helper that sends the user to login and one that
 * hides the keyboard; onCreate and onActivityResult only pass through to the superclass.
 */
package com.bralevo.guard.android.agent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bralevo.guard.android.agent.activity.LoginActivity;
import com.bralevo.guard.android.agent.utils.DialogUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;

/**
 * The base of every screen. Its onCreate adds no content: each screen sets its own.
 */
public class UIFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called when the server answers code "-999".
	 */
	public void toLogin() {
		// Any dialog from DialogUtil is closed first so it doesn't stay over the login screen;
		// this screen is not finished and stays below it.
		DialogUtil.dismissDialog();
		ToastUtil.MyToast(this, "请登录");
		Intent login = new Intent(this, LoginActivity.class);
		startActivity(login);
	}

	public void hideSoftInput() {
		View view = getCurrentFocus();
		// With nothing focused there is no window token to give the keyboard service, so nothing
		// is done.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
