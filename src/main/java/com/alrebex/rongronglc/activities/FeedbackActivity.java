/*
 * The send button checks the trimmed text, shows the dialog and posts it with the cached bearer
 * token. Success finishes the screen. A 401 reply refreshes the token pair, reloads both fields
 * and sends the same text again. Each request's onFinished dismisses the dialog.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.domain.MyDialog;
import com.alrebex.rongronglc.domain.RefreshToken;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.MyToastUtils;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 意见反馈: sends the typed text to the server and closes once it is stored.
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {

	private EditText feedback_et;
	private Dialog dialog;
	/**
	 * Read once in onCreate and replaced only after a successful refresh.
	 */
	private String token;
	private String refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findViewById(R.id.feedback_back).setOnClickListener(this);
		findViewById(R.id.feedback_send).setOnClickListener(this);
		feedback_et = (EditText) findViewById(R.id.feedback_et);
		dialog = MyDialog.createLoadingDialog(this, "提交中..");
		token = SharedPreferencesUtils.getString(this, SystemVariables.ACCESS_TOKEN, "");
		refresh = SharedPreferencesUtils.getString(this, SystemVariables.REFRESH_TOKEN, "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.feedback_back:
				finish();
				break;
			case R.id.feedback_send:
				// Whitespace alone counts as empty: "  " trims to "" and only shows the prompt.
				String content = feedback_et.getText().toString().trim();
				if (content.equals("")) {
					MyToastUtils.getShortToastByString(this, "请输入反馈内容");
				} else {
					// Shown here before the first send only, not inside sendFeedback, so a resend
					// after a refresh does not show it again.
					dialog.show();
					sendFeedback(content);
				}
				break;
		}
	}

	/**
	 * content is final so the refresh callback can resend the same text.
	 */
	private void sendFeedback(final String content) {
		RequestParams params = new RequestParams(ConsTants.FEEDBACK);
		params.addHeader("Authorization", "bearer " + token);
		params.addBodyParameter("content", content);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				MyToastUtils.getShortToastByString(FeedbackActivity.this, "提交成功，感谢您的反馈");
				// The screen closes only on success; after a failure the text stays for another
				// try.
				finish();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (ex instanceof HttpException && ((HttpException) ex).getCode() == 401) {
					new RefreshToken(FeedbackActivity.this, refresh, new RefreshToken.SuccessToken() {
						@Override
						public void success() {
							// Both fields are reloaded before resending, because the header is
							// built from token.
							token = SharedPreferencesUtils.getString(FeedbackActivity.this, SystemVariables.ACCESS_TOKEN, "");
							refresh = SharedPreferencesUtils.getString(FeedbackActivity.this, SystemVariables.REFRESH_TOKEN, "");
							sendFeedback(content);
						}

						@Override
						public void error() {
						}
					});
				} else {
					MyToastUtils.getShortToastByString(FeedbackActivity.this, "提交失败");
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
				dialog.dismiss();
			}
		});
	}
}
