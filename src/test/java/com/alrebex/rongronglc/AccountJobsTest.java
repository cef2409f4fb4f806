/*
 * Drives the account screens under Robolectric against the server from ServerTest. Each test
 * builds activities with open, types and clicks, then follows the app through the activity it
 * starts next, the toast it shows, and the tokens left in the config preferences. SMS codes come
 * from the server through code(), and password grants are checked directly against /oauth/token
 * with grant(). SmsProvider holds the inbox that code-reading screens are fed from.
 * ConsTants.IS_LOGIN_AGAIN is static, so a test that sets it resets it.
 */
package com.alrebex.rongronglc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alrebex.rongronglc.activities.ForgetPwdActivity;
import com.alrebex.rongronglc.activities.LoginActivity;
import com.alrebex.rongronglc.activities.ProjectDetailsActivity;
import com.alrebex.rongronglc.activities.RegistAgreement;
import com.alrebex.rongronglc.activities.RegisterActivity;
import com.alrebex.rongronglc.activities.SetPWDActivity;
import com.alrebex.rongronglc.activities.SetingActivity;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.MD5Utils;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: register, SMS auto-fill, login, forgotten and changed password, token refresh, logout. */
public class AccountJobsTest extends ServerTest {

	@Test
	public void registerCreatesAccountAndLogsIn() {
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("WANT", "MainActivity"));
		click(login, R.id.login_tv_regist);
		RegisterActivity reg = open(RegisterActivity.class, next(RegisterActivity.class));
		type(reg, R.id.register_phone, "13912345678");
		click(reg, R.id.register_yzm_btn);
		// TimeCountUtil rounds up: a first tick just under 120000 ms, such as 119990, gives
		// (119990 + 999) / 1000 = 120.
		assertEquals("120秒后重新获取", text(reg, R.id.register_yzm_btn));
		assertFalse(reg.findViewById(R.id.register_yzm_btn).isEnabled());
		type(reg, R.id.register_yzm, code("13912345678"));
		type(reg, R.id.register_yqm, "A1B2C3");
		click(reg, R.id.register_btn);
		SetPWDActivity set = open(SetPWDActivity.class, next(SetPWDActivity.class));
		type(set, R.id.set_pwd_pwd, "secret7");
		type(set, R.id.set_pwd_again, "secret7");
		click(set, R.id.set_pwd_btn);
		// Finishing marks the end of registration and login; the toast and both tokens are checked
		// after it.
		waitFor("login after registering", set::isFinishing);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		// pref returns "" for a missing key, so a non-empty value means the token was saved.
		assertFalse(pref(SystemVariables.ACCESS_TOKEN).isEmpty());
		assertFalse(pref(SystemVariables.REFRESH_TOKEN).isEmpty());
	}

	@Test
	public void registerRefusesBadPhoneAgreementCodeUserInviterAndPasswords() {
		RegisterActivity reg = open(RegisterActivity.class, new Intent());
		click(reg, R.id.register_yzm_btn);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_phone, "12345678901");
		click(reg, R.id.register_yzm_btn);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		// A refused number must not start the countdown, so the label is unchanged.
		assertEquals("获取验证码", text(reg, R.id.register_yzm_btn));

		type(reg, R.id.register_phone, "13800000001");
		click(reg, R.id.register_yzm_btn);
		type(reg, R.id.register_yzm, code("13800000001"));
		((CheckBox) reg.findViewById(R.id.register_is_agree)).setChecked(false);
		// With the agreement box unchecked, the refusal happens on the screen, so the toast is
		// read without waiting.
		click(reg, R.id.register_btn);
		assertEquals("请同意注册协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) reg.findViewById(R.id.register_is_agree)).setChecked(true);
		click(reg, R.id.register_btn);
		// 13800000001 already has an account, so the server refuses the registration.
		waitForToast("账号已存在");

		// Advances the main looper's clock through the 120-second countdown, so onFinish restores
		// the label and enables the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		assertEquals("获取验证码", text(reg, R.id.register_yzm_btn));
		assertTrue(reg.findViewById(R.id.register_yzm_btn).isEnabled());
		reg = open(RegisterActivity.class, new Intent());
		type(reg, R.id.register_phone, "13912345678");
		click(reg, R.id.register_yzm_btn);
		String code = code("13912345678");
		// Picks a six-digit code that differs from the real one, whichever it is.
		type(reg, R.id.register_yzm, code.equals("000000") ? "111111" : "000000");
		click(reg, R.id.register_btn);
		waitForToast("验证码错误");
		type(reg, R.id.register_yzm, code);
		type(reg, R.id.register_yqm, "ZZZZZZ");
		click(reg, R.id.register_btn);
		waitForToast("邀请码不存在");
		// A number that was never sent a code is refused, and the screen stays open.
		type(reg, R.id.register_phone, "13912345679");
		click(reg, R.id.register_btn);
		waitForToast("请先获取验证码");
		assertFalse(reg.isFinishing());

		// Opened directly with register extras. Every row below is refused on the screen, so each
		// toast is read at once.
		SetPWDActivity set = open(SetPWDActivity.class, new Intent().putExtra("from", "Register").putExtra("phone", "13912345678")
				.putExtra("yzm", code).putExtra("inviter", ""));
		// Each row holds a password, its confirmation and the expected toast. The rows cover
		// empty, too short (five characters), empty confirmation and mismatch.
		String[][] refused = {{"", "", "密码不为空"}, {"12345", "12345", "密码至少六位"}, {"123456", "", "确认密码不为空"}, {"123456", "123457", "确认密码错误"}};
		for (String[] r : refused) {
			type(set, R.id.set_pwd_pwd, r[0]);
			type(set, R.id.set_pwd_again, r[1]);
			click(set, R.id.set_pwd_btn);
			assertEquals(r[2], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(set.isFinishing());
	}

	@Test
	public void smsWithCodeFillsRegisterAndForgottenPasswordScreens() {
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup();
		RegisterActivity reg = c.get();
		type(reg, R.id.register_phone, "13912345678");
		click(reg, R.id.register_yzm_btn);
		// The user reads the agreement meanwhile.
		click(reg, R.id.register_go_agreement);
		next(RegistAgreement.class);
		// The register screen is stopped behind the agreement when the SMS arrives, and its field
		// is checked once it resumes.
		c.pause().stop();
		sms("【融融理财】您的注册验证码为" + code("13912345678") + "，10分钟内有效。");
		c.restart().resume();
		assertEquals(code("13912345678"), text(reg, R.id.register_yzm));
		// A message without a code leaves the filled-in code alone.
		sms("欢迎注册，祝您投资愉快。");
		assertEquals(code("13912345678"), text(reg, R.id.register_yzm));
		click(reg, R.id.register_btn);
		next(SetPWDActivity.class);

		ForgetPwdActivity forget = open(ForgetPwdActivity.class, new Intent().putExtra("from", "ForgetPwd"));
		// No code was requested on this screen, yet the six digits in the message are still filled
		// in.
		sms("验证码 604817，您正在找回密码。");
		assertEquals("604817", text(forget, R.id.forget_pwd_yzm));
	}

	@Test
	public void loginStoresTokensAndOpensPersonalTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// Without a token, the personal tab opens the login screen.
		main.findViewById(R.id.main_rb_personal).performClick();
		LoginActivity login = open(LoginActivity.class, next(LoginActivity.class));
		type(login, R.id.login_et_username, "13800000001");
		type(login, R.id.login_et_password, "123456");
		click(login, R.id.login_bt_login);
		Intent back = next(MainActivity.class);
		assertTrue(login.isFinishing());
		assertFalse(pref(SystemVariables.ACCESS_TOKEN).isEmpty());
		// Hands the Intent that login started to the running MainActivity.
		c.newIntent(back);
		waitFor("personal figures", () -> "张明".equals(text(main, R.id.tv_welcome_back)));
		// Page 3 of the pager is the personal tab.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
	}

	@Test
	public void loginRefusesBadInputAndReturnsToProjectDetails() {
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("WANT", "MainActivity"));
		// The keyboard is shown after a delay; 200 ms of looper time lets that run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(shadowOf((InputMethodManager) login.getSystemService(Activity.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		click(login, R.id.login_bt_login);
		assertEquals("账号不为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_et_username, "13800000001");
		click(login, R.id.login_bt_login);
		assertEquals("密码不为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_et_password, "654321");
		click(login, R.id.login_bt_login);
		// Right user, wrong password.
		waitForToast("登录名或者密码错误");
		type(login, R.id.login_et_username, "13900000009");
		click(login, R.id.login_bt_login);
		// Unknown user; neither failure stores a token.
		waitForToast("用户不存在");
		assertEquals("", pref(SystemVariables.ACCESS_TOKEN));
		assertFalse(login.isFinishing());

		ProjectDetailsActivity details = open(ProjectDetailsActivity.class, new Intent().putExtra("project_id", 1));
		// Investing needs a login: the button shows a toast and opens the login screen, which
		// afterwards returns to the same project.
		click(details, R.id.project_details_btn);
		assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
		login = open(LoginActivity.class, next(LoginActivity.class));
		type(login, R.id.login_et_username, "13800000002");
		type(login, R.id.login_et_password, "abc123");
		click(login, R.id.login_bt_login);
		// project_id 1 survives the round trip through login.
		assertEquals(1, next(ProjectDetailsActivity.class).getIntExtra("project_id", 0));
	}

	@Test
	public void forgottenPasswordReplacesThePassword() throws IOException {
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("WANT", "MainActivity"));
		click(login, R.id.login_tv_forget_password);
		ForgetPwdActivity forget = open(ForgetPwdActivity.class, next(ForgetPwdActivity.class));
		assertEquals("忘记密码", text(forget, R.id.forget_pwd_title));
		SetPWDActivity set = newPassword(forget, "13800000002", "newpass9");
		waitFor("password set", set::isFinishing);
		// The old password no longer grants a token, and the new one does.
		assertTrue(grant("13800000002", "abc123").contains("invalid_grant"));
		assertTrue(grant("13800000002", "newpass9").contains("access_token"));

		// The server alone checks the code: a wrong one is refused when the password is set.
		forget = open(ForgetPwdActivity.class, new Intent().putExtra("from", "ForgetPwd"));
		type(forget, R.id.forget_pwd_phone, "13800000002");
		type(forget, R.id.forget_pwd_yzm, "000000");
		// No code was requested here, and the typed one still reaches the password step.
		click(forget, R.id.forget_pwd_btn);
		set = open(SetPWDActivity.class, next(SetPWDActivity.class));
		type(set, R.id.set_pwd_pwd, "other77");
		type(set, R.id.set_pwd_again, "other77");
		click(set, R.id.set_pwd_btn);
		waitForToast("验证码错误");
		assertFalse(set.isFinishing());
		// The refused attempt left the password unchanged.
		assertTrue(grant("13800000002", "newpass9").contains("access_token"));
		// An unknown number still reaches the password screen, where the server refuses it.
		set = newPassword(open(ForgetPwdActivity.class, new Intent().putExtra("from", "ForgetPwd")), "13900000009", "newpass9");
		waitForToast("用户不存在");
		assertFalse(set.isFinishing());
	}

	@Test
	public void changePasswordFromSettings() throws IOException {
		loginAs("13800000001", "123456");
		SetingActivity seting = open(SetingActivity.class, new Intent());
		click(seting, R.id.seting_change_pwd);
		ForgetPwdActivity change = open(ForgetPwdActivity.class, next(ForgetPwdActivity.class));
		// The same screen is titled for changing rather than recovering the password.
		assertEquals("修改密码", text(change, R.id.forget_pwd_title));
		waitFor("password set", newPassword(change, "13800000001", "changed8")::isFinishing);
		assertTrue(grant("13800000001", "123456").contains("invalid_grant"));
		assertTrue(grant("13800000001", "changed8").contains("access_token"));
	}

	@Test
	public void expiredTokenIsRefreshedAndUnknownRefreshTokenEndsTheSession() throws IOException {
		// Tokens issued while this is 0 expire at once; the value is restored to 7200 seconds for
		// tokens issued by the refresh.
		server.setAccessTokenSeconds(0);
		loginAs("13800000001", "123456");
		server.setAccessTokenSeconds(7200);
		String expired = pref(SystemVariables.ACCESS_TOKEN);
		SetingActivity seting = open(SetingActivity.class, new Intent());
		// The invite code only loads with a valid token, so its arrival and the changed token show
		// that the refresh ran.
		waitFor("invite code", () -> "A1B2C3".equals(text(seting, R.id.seting_yqm)));
		assertNotEquals(expired, pref(SystemVariables.ACCESS_TOKEN));

		SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), SystemVariables.ACCESS_TOKEN, expired);
		// An expired access token paired with a refresh token the server does not know makes the
		// refresh fail.
		SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), SystemVariables.REFRESH_TOKEN, "unknown");
		SetingActivity again = open(SetingActivity.class, new Intent());
		waitForToast("账号退出，请重新登录！");
		assertEquals("", pref(SystemVariables.ACCESS_TOKEN));
		assertEquals("", pref(SystemVariables.REFRESH_TOKEN));
		assertEquals("", text(again, R.id.seting_yqm));
		// The flag is static and would carry into later tests, so it is reset here.
		assertTrue(ConsTants.IS_LOGIN_AGAIN);
		ConsTants.IS_LOGIN_AGAIN = false;
	}

	@Test
	public void logoutClearsSessionAndReturnsHome() throws IOException {
		loginAs("13800000001", "123456");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		RadioGroup tabs = main.findViewById(R.id.main_radio_group);
		tabs.check(R.id.main_rb_personal);
		waitFor("personal figures", () -> "张明".equals(text(main, R.id.tv_welcome_back)));
		// Settings is started for a result, which is passed back to main by hand below.
		click(main, R.id.percenal_center_setting);
		ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
		SetingActivity seting = open(SetingActivity.class, start.intent);
		click(seting, R.id.seting_tuichu);
		assertTrue(seting.isFinishing());
		shadowOf(main).receiveResult(start.intent, shadowOf(seting).getResultCode(), shadowOf(seting).getResultIntent());
		// Runs the work main posts after the result before the pager is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = main.findViewById(R.id.main_viewpager);
		// Logging out sends main back to the first page.
		assertEquals(0, pager.getCurrentItem());
		assertEquals("", pref(SystemVariables.ACCESS_TOKEN));
		assertEquals("", pref(SystemVariables.REFRESH_TOKEN));

		// The mall tab keeps the personal page beside it alive; its figures must not reload without a token.
		tabs.check(R.id.main_rb_mall);
		// Waits 1.5 s of wall-clock time, giving any reload the personal page would start a chance
		// to run.
		long end = System.currentTimeMillis() + 1500;
		waitFor("a while", () -> System.currentTimeMillis() > end);
		assertEquals(2, pager.getCurrentItem());
		// That toast would mean a refresh was attempted without a token.
		assertNotEquals("账号退出，请重新登录！", ShadowToast.getTextOfLatestToast());
		assertEquals("", pref(SystemVariables.ACCESS_TOKEN));
		tabs.check(R.id.main_rb_personal);
		// With the session gone, the personal tab asks for a login.
		next(LoginActivity.class);
	}

	/** Through the forgotten-password screen and the password screen after it. */
	private static SetPWDActivity newPassword(ForgetPwdActivity forget, String mobile, String password) {
		type(forget, R.id.forget_pwd_phone, mobile);
		// Requests a code so that code(mobile) has one to return.
		click(forget, R.id.forget_pwd_yzm_btn);
		type(forget, R.id.forget_pwd_yzm, code(mobile));
		click(forget, R.id.forget_pwd_btn);
		SetPWDActivity set = open(SetPWDActivity.class, next(SetPWDActivity.class));
		type(set, R.id.set_pwd_pwd, password);
		type(set, R.id.set_pwd_again, password);
		click(set, R.id.set_pwd_btn);
		return set;
	}

	private static String grant(String mobile, String password) throws IOException {
		// Calls the token endpoint directly with the password hashed by MD5Utils. The reply
		// contains access_token on success and invalid_grant for a wrong password.
		return request("POST", "/oauth/token", "grant_type=password&scope=write&username=" + mobile + "&password=" + MD5Utils.md5(password));
	}

	/** The SMS code the server sent to the mobile, as the user reads it in the SMS. */
	private static String code(String mobile) {
		// Waits, because the server only has a code once the app's request has reached it.
		waitFor("SMS code", () -> server.smsCode(mobile) != null);
		return server.smsCode(mobile);
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		// setup() runs create, start and resume, so the screen is ready for input.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The next activity the app started, which must be of the given class. */
	private static Intent next(Class<?> c) {
		// Waits for any start, then takes the oldest unread one off the queue and fails if it is a
		// different activity.
		waitFor(c.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String pref(String key) {
		// Missing keys read as "", the same as cleared ones.
		return SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), key, "");
	}

	private static void sms(String body) {
		ContentValues v = new ContentValues();
		v.put("body", body);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
		// Runs any main-thread callbacks the change posted, so the screen has reacted before the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the phone's SMS store: an arriving message is inserted into the inbox and its watchers are told. */
	public static class SmsProvider extends ContentProvider {
		/**
		 * Kept oldest first; query returns the messages newest first.
		 */
		private final List<String> inbox = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] {"body"});
			// Newest first, so a reader taking the first row gets the latest message.
			for (int i = inbox.size() - 1; i >= 0; i--) {
				c.addRow(new Object[] {inbox.get(i)});
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			inbox.add(values.getAsString("body"));
			// Notifies observers of the inbox, so a watching screen learns of the new message.
			getContext().getContentResolver().notifyChange(uri, null);
			// Returns a row uri numbered by inbox size: the third message gets .../inbox/3.
			return Uri.withAppendedPath(uri, String.valueOf(inbox.size()));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
