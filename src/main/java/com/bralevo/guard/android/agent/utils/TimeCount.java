/*
 * Counts down on a button: each tick disables it and shows the whole seconds left with a suffix,
 * and the finish restores its label and makes it clickable.
 */
package com.bralevo.guard.android.agent.utils;

import android.os.CountDownTimer;
import android.widget.Button;

public class TimeCount extends CountDownTimer {
	private Button btnGetCodeAgain;
	private String mClickText;
	private String mAfterText;
	public TimeCount(long millisInFuture, long countDownInterval,Button btnGetCodeAgain,String ...  text) {
		super(millisInFuture, countDownInterval);
		this.btnGetCodeAgain=btnGetCodeAgain;
		// text needs at least two values: the first is the suffix shown during the countdown, the
		// second is the label shown at the end.
		mAfterText=text[0];
		mClickText=text[1];
	}

	@Override
	public void onFinish() {
		btnGetCodeAgain.setText(mClickText);
		btnGetCodeAgain.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btnGetCodeAgain.setClickable(false);
		// Integer division drops the fraction, so 59500 ms left shows as 59 followed by
		// mAfterText.
		btnGetCodeAgain.setText(millisUntilFinished / 1000 + mAfterText);
	}
}
