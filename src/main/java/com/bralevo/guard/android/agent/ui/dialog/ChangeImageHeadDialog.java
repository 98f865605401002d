/*
 * Shows a dialog with three rows: two pass a choice constant and request code 102 to a listener
 * and then close the dialog, and the third only closes it. The listener comes from the
 * three-argument constructor, and the rows are bound when the dialog is created.
 */
package com.bralevo.guard.android.agent.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.bralevo.guard.android.agent.R;

public class ChangeImageHeadDialog extends Dialog implements android.view.View.OnClickListener {
	private Context context;
	private LinearLayout  change_head_xiangce,change_head_paizhao,change_head_cancel;
	private DatePicker datepicker;
	private OnChangeImageHeadClickListener mListener;
	/**
	 * These are the whichImage values: PAIZHAO is 0 and XIANGCE is 1, so a listener tells the two
	 * rows apart only by this number.
	 */
	private final int PAIZHAO=0x0;
	private final int XIANGCE=0x1;
	public ChangeImageHeadDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * choosePicstyle goes to Dialog as the theme resource id; this is the only constructor that
	 * sets mListener.
	 */
	public ChangeImageHeadDialog(Context context, OnChangeImageHeadClickListener onChangeImageHeadClickListener, int choosePicstyle) {
		super(context, choosePicstyle);
		this.context = context;
		mListener= onChangeImageHeadClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because findViewById finds the rows only once the
		// content view exists.
		setContentView(R.layout.dialog_changeimagehead);
		init();
	}

	public void init() {
		change_head_xiangce = (LinearLayout) findViewById(R.id.change_head_xiangce);
		change_head_paizhao = (LinearLayout) findViewById(R.id.change_head_paizhao);
		change_head_cancel = (LinearLayout) findViewById(R.id.change_head_cancel);
		change_head_xiangce.setOnClickListener(this);
		change_head_paizhao.setOnClickListener(this);
		change_head_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_head_xiangce:
			// Both choice rows send request code 102 and differ only in whichImage; the dialog
			// closes after the listener returns.
			mListener.getText(XIANGCE ,102);
			dismiss();
			break;
			
		case R.id.change_head_paizhao:
			mListener.getText(PAIZHAO,102);
			dismiss();
			break;
			
		case R.id.change_head_cancel:
			dismiss();
			break;

		default:
			break;
		}

	}
	
	public interface OnChangeImageHeadClickListener {
		void getText(int whichImage,int requsetCode);
	}
}
