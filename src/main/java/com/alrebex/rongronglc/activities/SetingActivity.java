/*
 * Builds a settings screen whose rows open password change, card unbinding and buddy list screens,
 * fetch a URL for card binding or a login page and show it in WebViewActivity, or log out.
 * onCreate reads the access and refresh tokens from shared preferences before any request, because
 * every request here sends the access token as a bearer header. initData, BindingCard and
 * Open_Hftx handle a 401 the same way: they pass the refresh token to RefreshToken, reread both
 * tokens on success and call themselves again. A 404 from BindingCard opens a popup whose open
 * button starts Open_Hftx.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.domain.Parent_object;
import com.alrebex.rongronglc.domain.RefreshToken;
import com.alrebex.rongronglc.fragment.PersonalCenterFragment;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.MyToastUtils;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;
import com.alrebex.rongronglc.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Registers itself as the click listener for every clickable row in initView, so onClick
 * dispatches on the view id.
 */
public class SetingActivity extends Activity implements View.OnClickListener {
	/*
	 * 设置界面
	 */

	private LinearLayout seting_goback;// 返回键
	private RelativeLayout seting_change_pwd;// 修改密码
	private Button seting_tuichu;// 退出登录
	/**
	 * Reassigned after each successful refresh, so any request made later uses the new value; it
	 * holds the empty literal when nothing is stored.
	 */
	String token;// 身份验证
	String refresh;// 更新验证
	private RelativeLayout seting_huifu;
	private RelativeLayout seting_bagnka;
	private RelativeLayout seting_jieka;
	private TextView seting_yqm;
	private RelativeLayout seting_wodeyaoqingren;
	/**
	 * Shared between showOpenAccountWindow, which dims it to 0.7 alpha, and the popup's dismiss
	 * listener, which restores it to 1; the local variable named view in showOpenAccountWindow
	 * shadows this field.
	 */
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seting);
		// 弹窗的锚点及变暗的视图，必须已挂载到窗口
		view = findViewById(android.R.id.content);
		// Both tokens must be loaded before initData, which sends token in its header right away.
		token = SharedPreferencesUtils.getString(this, SystemVariables.ACCESS_TOKEN,
				"");
		refresh = SharedPreferencesUtils.getString(this,
				SystemVariables.REFRESH_TOKEN, "");
		// initView must run before initData because the invite code callback writes into
		// seting_yqm.
		initView();
		initData();
	}

	/*
	 * 加载页面
	 */
	private void initView() {
		seting_goback = (LinearLayout) findViewById(R.id.seting_goback);
		seting_goback.setOnClickListener(this);
		seting_change_pwd = (RelativeLayout) findViewById(R.id.seting_change_pwd);
		seting_change_pwd.setOnClickListener(this);
		seting_bagnka = (RelativeLayout) findViewById(R.id.seting_bagnka);
		seting_bagnka.setOnClickListener(this);
		seting_jieka = (RelativeLayout) findViewById(R.id.seting_jieka);
		seting_jieka.setOnClickListener(this);
		seting_wodeyaoqingren = (RelativeLayout) findViewById(R.id.seting_wodeyaoqingren);
		seting_wodeyaoqingren.setOnClickListener(this);
		seting_tuichu = (Button) findViewById(R.id.seting_tuichu);
		seting_tuichu.setOnClickListener(this);
		// seting_yqm gets no listener; it only displays the value set in initData's onSuccess.
		seting_yqm = (TextView) findViewById(R.id.seting_yqm);
		seting_huifu = (RelativeLayout) findViewById(R.id.seting_huifu);
		seting_huifu.setOnClickListener(this);

	}

	/*
	 * 网络请求获取邀请码
	 */
	private void initData() {
		RequestParams params = new RequestParams(ConsTants.GET_YQM);
		// Every request in this class builds the same Authorization header from the current token
		// field, so a refreshed token is picked up on the next call.
		params.addHeader("Authorization", "bearer " + token);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				// The body is parsed into Parent_object and its getData() value is shown as the
				// invite code.
				Parent_object parent_object = gson.fromJson(result,
						Parent_object.class);
				seting_yqm
						.setText(parent_object.getData());

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (ex instanceof HttpException) {
					HttpException httpEx = (HttpException) ex;
					int responseCode = httpEx.getCode();
					// Only 401 is handled: refresh, reread the tokens, retry. Other codes,
					// non-HTTP failures, cancellation and a failed refresh leave the code text as
					// it was.
					if (responseCode == 401) {
						new RefreshToken(SetingActivity.this, refresh,
								new RefreshToken.SuccessToken() {

									@Override
									public void success() {
										token = SharedPreferencesUtils.getString(
												SetingActivity.this,
												SystemVariables.ACCESS_TOKEN, "");
										refresh = SharedPreferencesUtils.getString(
												SetingActivity.this,
												SystemVariables.REFRESH_TOKEN, "");
										// The retry reads the new token field; each 401 that is
										// followed by a successful refresh starts one more round.
										initData();
									}

									@Override
									public void error() {

									}
								});
					}

				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seting_goback:
			// 返回
			finish();
			break;
		case R.id.seting_change_pwd:
			// Each guarded row compares token with the empty literal; the else branch asks the
			// user to log in again instead of opening the screen.
			if (token != "") {
				// 修改密码
				Intent intent = new Intent(SetingActivity.this, ForgetPwdActivity.class);
				intent.putExtra("from", "ChangePwd");
				startActivity(intent);
			} else {
				ToastUtils.show(this, "请重新登录！");
			}

			break;
		case R.id.seting_huifu:
			// Unlike the other rows, this one has no token check before the request.
			getHuiFuLoginAddress();

			break;
		case R.id.seting_bagnka:
			// 绑卡
			if (token != "") {
				BindingCard();
			} else {
				ToastUtils.show(this, "请重新登录！");
			}

			break;
		case R.id.seting_jieka:
			// 解绑银行卡
			if (token != "") {
				Intent intent = new Intent(SetingActivity.this, ReleiveCardActivity.class);
				intent.putExtra("from", "setting");
				startActivity(intent);
			} else {
				ToastUtils.show(this, "请重新登录！");
			}

			break;
		case R.id.seting_wodeyaoqingren:
			// 我的邀请人
			if (token != "") {
				Intent intent = new Intent(SetingActivity.this, BuddyListActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.show(this, "请重新登录！");
			}

			break;
		case R.id.seting_tuichu:
			// 退出登录
			PersonalCenterFragment.canShow = false;
			SharedPreferencesUtils.clearSP(this);
			Intent intent = new Intent();
			setResult(10, intent);
			finish();
			break;
		}
	}

	/**
	 * Fetches a login URL and opens it in WebViewActivity. A body without a "data" string
	 * only prints the stack trace and opens nothing.
	 */
	private void getHuiFuLoginAddress() {
		RequestParams params = new RequestParams(ConsTants.HUIFU);
		params.addHeader("Authorization", "bearer " + token);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					String tender_url = json.getString("data");
					Intent intent = new Intent(SetingActivity.this, WebViewActivity.class);
					// WebViewActivity titles the page from this 'from' value and URL-decodes the
					// 'url' extra, so the data string is passed on as received.
					intent.putExtra("from", "login_huifu");
					intent.putExtra("url", tender_url);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (ex instanceof HttpException) {
					HttpException httpEx = (HttpException) ex;
					int responseCode = httpEx.getCode();
					// 400 and 401 give separate toasts and other HTTP codes give none; non-HTTP
					// failures such as a network error show a short failure toast. No token
					// refresh happens here.
					if (responseCode == 400) {
						ToastUtils.show(SetingActivity.this, "登录名或者密码错误");
					} else if (responseCode == 401) {
						ToastUtils.show(SetingActivity.this, "用户不存在");
					}
				} else {
					MyToastUtils.getShortToastByString(SetingActivity.this, "加载失败");
				}
			}

			@Override
			public void onFinished() {

			}
		});

	}

	/*
	 * 绑卡
	 */
	private void BindingCard() {
		RequestParams params = new RequestParams(ConsTants.BINDING_CARD);
		params.addHeader("Authorization", "bearer " + token);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				Parent_object parent_object = gson.fromJson(result,
						Parent_object.class);
				Intent intent = new Intent(SetingActivity.this,
						WebViewActivity.class);
				intent.putExtra("from", "BindCard");
				// The URL is the getData() value of the response, decoded later by
				// WebViewActivity.
				intent.putExtra("url",
						parent_object.getData());
				startActivity(intent);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (ex instanceof HttpException) {
					HttpException httpEx = (HttpException) ex;
					int responseCode = httpEx.getCode();
					// A 401 refreshes the token and retries. A 404 opens the prompt to open an
					// account first, unless the user has left the screen; other codes are ignored.
					if (responseCode == 401) {
						new RefreshToken(SetingActivity.this, refresh,
								new RefreshToken.SuccessToken() {

									@Override
									public void success() {
										token = SharedPreferencesUtils.getString(
												SetingActivity.this,
												SystemVariables.ACCESS_TOKEN, "");
										refresh = SharedPreferencesUtils.getString(
												SetingActivity.this,
												SystemVariables.REFRESH_TOKEN, "");
										BindingCard();
									}

									@Override
									public void error() {

									}
								});
					} else if (responseCode == 404) {

						// The popup is shown only for 404; the 401 branch above refreshes and
						// calls BindingCard again.
						showOpenAccountWindow();
					}

				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * Shows a centered, focusable popup over the content view and dims that view; its dismiss
	 * listener restores full alpha whether it closes through the later button or otherwise. The
	 * guard returns early while the activity is finishing or destroyed, because showing a popup
	 * needs a live window.
	 */
	private void showOpenAccountWindow() {
		if (isFinishing() || isDestroyed()) {
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.kaitong_hftx, null, false);
		final PopupWindow mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		Button kaitong_hftx_laterOn = (Button) view.findViewById(R.id.kaitong_hftx_laterOn);
		Button kaitong_hftx_open = (Button) view.findViewById(R.id.kaitong_hftx_open);
		// A background drawable is set, here fully transparent, so the focusable popup can be
		// dismissed by touching outside it or pressing back.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.showAtLocation(this.view, Gravity.CENTER, 0, 0);
		this.view.setAlpha(0.7f);
		kaitong_hftx_laterOn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		kaitong_hftx_open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The open button starts Open_Hftx but does not dismiss the popup, so it and the
				// dimming stay until closed.
				Open_Hftx();
			}
		});

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				SetingActivity.this.view.setAlpha(1);
			}
		});
	}

	// 开通汇付天下
	private void Open_Hftx() {
		// Same flow as BindingCard without the 404 branch: the returned URL opens in
		// WebViewActivity under 'OpenHftx', and a 401 refreshes and retries.
		RequestParams params = new RequestParams(ConsTants.OPEN_HFTX);
		params.addHeader("Authorization", "bearer " + token);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				Parent_object parent_object = gson.fromJson(result,
						Parent_object.class);
				Intent intent = new Intent(SetingActivity.this,
						WebViewActivity.class);
				intent.putExtra("from", "OpenHftx");
				intent.putExtra("url",
						parent_object.getData());
				startActivity(intent);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (ex instanceof HttpException) {
					HttpException httpEx = (HttpException) ex;
					int responseCode = httpEx.getCode();
					if (responseCode == 401) {
						new RefreshToken(SetingActivity.this, refresh,
								new RefreshToken.SuccessToken() {

									@Override
									public void success() {
										token = SharedPreferencesUtils.getString(
												SetingActivity.this,
												SystemVariables.ACCESS_TOKEN, "");
										refresh = SharedPreferencesUtils.getString(
												SetingActivity.this,
												SystemVariables.REFRESH_TOKEN, "");
										Open_Hftx();
									}

									@Override
									public void error() {

									}
								});
					}

				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
