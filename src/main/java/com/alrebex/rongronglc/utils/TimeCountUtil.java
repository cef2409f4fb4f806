package com.alrebex.rongronglc.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

// Countdown on the SMS-code button: disabled with the seconds left, then back to its label.
public class TimeCountUtil extends CountDownTimer {

	private final Button button;
	private final CharSequence label;

	public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		// Captured once here; onFinish restores the text the button had at construction.
		label = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Rounds up: 119001 ms left shows 120, so the first tick shows the full count and the last
		// shows 1.
		button.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		button.setText(label);
		button.setEnabled(true);
	}
}
