/*
 * Keeps at most one progress dialog in a static field. Each show call first closes the previous
 * dialog, then builds a new non-cancelable, transparent-backed one with the given or default
 * loading text. dismissDialog closes whatever is open.
 */
package com.bralevo.guard.android.agent.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;

/**
 * The one progress dialog shown while a request runs; dismissDialog closes it wherever it was
 * opened.
 */
public class DialogUtil {

	private static Dialog progressDialog;

	public static void showProgressDialog(Context context) {
		showProgressDialog(context, "数据加载中...");
	}

	public static void showProgressDialog(Context context, String message) {
		// Closing the earlier dialog first means a second show cannot leave the first on screen
		// with no field pointing at it.
		dismissDialog();
		progressDialog = new Dialog(context, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText(message);
		progressDialog.show();
	}

	public static void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when nothing was showing, so a repeated call does nothing.
		progressDialog = null;
	}
}
