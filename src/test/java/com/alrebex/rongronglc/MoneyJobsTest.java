/*
 * Drives the app's money screens under Robolectric against the server inherited from ServerTest.
 * Each test logs in, opens the personal tab or a screen directly, and follows every started
 * activity with next. openPage plays the WebView's part by fetching the URL it was given plus the
 * user's form entries. Figures parsed from TextViews before and after a flow prove the credit or
 * debit. Failures are forced by pointing a static ConsTants URL at a closed loopback port and
 * restoring it in a finally block, because those fields, the stored token and the application's
 * started-activity queue are shared by every test.
 */
package com.alrebex.rongronglc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.alrebex.rongronglc.activities.GetMoneyActivity;
import com.alrebex.rongronglc.activities.InvestmentActivity;
import com.alrebex.rongronglc.activities.OnlineRechargeActivity;
import com.alrebex.rongronglc.activities.ProjectDetailsActivity;
import com.alrebex.rongronglc.activities.ReleiveCardActivity;
import com.alrebex.rongronglc.activities.SetingActivity;
import com.alrebex.rongronglc.activities.WebViewActivity;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The money jobs: personal figures and avatar, custody account, recharge, withdraw, invest, cards, ChinaPnR login. */
public class MoneyJobsTest extends ServerTest {
	/**
	 * The tests show USER with a custody account, figures and cards, and NEW_USER with no custody
	 * account, which makes the screens offer to open one.
	 */
	private static final String USER = "13800000001", NEW_USER = "13800000002";

	/**
	 * ConsTants.IS_LOGIN_AGAIN is static and outlives each test, so it is reset after every test
	 * to keep one test's login state out of the next.
	 */
	@After
	public void clearLoginAgain() {
		ConsTants.IS_LOGIN_AGAIN = false;
	}

	/**
	 * Builds MainActivity through resume and checks the personal radio button. The controller is
	 * returned so callers can pause and resume the tab, which the tests use to make it show fresh
	 * figures after a flow in another activity.
	 */
	private static ActivityController<MainActivity> personalTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		((RadioGroup) c.get().findViewById(R.id.main_radio_group)).check(R.id.main_rb_personal);
		return c;
	}

	/**
	 * Polls until the view shows exactly value; value also names the wait in waitFor's failure.
	 */
	private static void waitForText(Activity a, int id, String value) {
		waitFor(value, () -> value.equals(text(a, id)));
	}

	/**
	 * Strips thousands commas and the yuan suffix before parsing, so "1,234.50元" gives 1234.5.
	 * Empty or unfilled text throws NumberFormatException, so callers wait for the figure first.
	 */
	private static double amount(Activity a, int id) {
		return Double.parseDouble(text(a, id).replace(",", "").replace("元", ""));
	}

	/** Builds the activity started next (after the request that starts it has answered). */
	private static <T extends Activity> T next(Class<T> type) {
		// A one-element array lets the lambda store the intent it pops, since a captured local
		// must be effectively final.
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each poll consumes at most one
		// start.
		waitFor(type.getSimpleName(), () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// A start of any other class fails here, before a wrong activity is built.
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		// Building from the started intent hands its extras to the new activity, as a real launch
		// would.
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Opens the ChinaPnR page the WebView got, as the WebView does on a device, with what the user enters there. */
	private static String openPage(WebViewActivity web, String title, String... entered) throws IOException {
		// The title tells which partner page the WebView was sent to.
		assertEquals(title, text(web, R.id.web_view_title));
		// Entries come in name/value pairs: ("name", "A", "id", "7") gives "?name=A&id=7", with
		// values URL-encoded as UTF-8; an odd count throws ArrayIndexOutOfBoundsException.
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < entered.length; i += 2)
			q.append(i == 0 ? '?' : '&').append(entered[i]).append('=').append(URLEncoder.encode(entered[i + 1], StandardCharsets.UTF_8));
		// Sends a GET with no body to the last URL loaded into the WebView plus the query, and
		// returns the page text for assertions.
		return request("GET", shadowOf((WebView) web.findViewById(R.id.web_view_web)).getLastLoadedUrl() + q, null);
	}

	/**
	 * Compares by identity with before: pass null for a test's first popup, or the last popup seen
	 * to wait for a new one.
	 */
	private static PopupWindow newPopup(PopupWindow before) {
		waitFor("popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return p;
	}

	/**
	 * Sets the field's text first so the button's handler reads the new value.
	 */
	private static void enter(Activity a, int field, String value, int button) {
		((EditText) a.findViewById(field)).setText(value);
		click(a, button);
	}

	/**
	 * Toasts are reset so an earlier toast cannot satisfy the check; the refused value is the
	 * assertion message, so a failure names the input.
	 */
	private static void refused(Activity a, int field, String value, int button, String toast) {
		ShadowToast.reset();
		enter(a, field, value, button);
		assertEquals(value, toast, ShadowToast.getTextOfLatestToast());
		// A refused amount must start nothing, neither the partner page nor another screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** The server's answer to the user's own bearer call, as the app would make it. */
	private static String call(String method, String path) throws IOException {
		// Sends the stored access token as a bearer header, so the server answers for the
		// logged-in user.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Authorization", "bearer " + SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), SystemVariables.ACCESS_TOKEN, ""));
		// getInputStream throws IOException on an error status, so a refused call fails the test.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The url with the server's address replaced by a closed loopback port: a network error. */
	private static String closed(String url) throws IOException {
		// Port 0 asks the system for a free loopback port, and try-with-resources closes the
		// socket before the url is used, so connecting to it is refused.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return url.replace(server.baseUrl(), "http://127.0.0.1:" + free.getLocalPort());
		}
	}

	/**
	 * Encodes a black square PNG; its size is the mark shownHeadSize reads back to tell which
	 * image the avatar shows.
	 */
	private static byte[] png(int size) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/**
	 * Any drawable that is not a BitmapDrawable gives -1, which matches no expected size, so a
	 * wait on it keeps polling.
	 */
	private static int shownHeadSize(Activity a) {
		ImageView head = a.findViewById(R.id.pc_circle_headerview);
		return head.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() : -1;
	}

	/**
	 * The personal tab's figures must add up: the custody total is available plus frozen, and the
	 * total asset adds pending interest and pending principal; for example 12500 + 0 + 408 + 12000
	 * gives 24908.
	 */
	@Test
	public void personalCenterShowsFiguresAndAvatar() throws IOException {
		loginAs(USER, "123456");
		MainActivity main = personalTab().get();
		waitForText(main, R.id.tv_welcome_back, "张明");
		double avl = amount(main, R.id.personal_kyye), frz = amount(main, R.id.personal_djzj);
		assertTrue(avl > 12000);
		assertEquals(avl + frz, amount(main, R.id.tv_huifu_tianxia_value), 0.001);
		assertEquals(avl + frz + amount(main, R.id.personal_dssy) + amount(main, R.id.personal_dsbj), amount(main, R.id.tv_total_asset_value), 0.001);
		assertEquals(12000, amount(main, R.id.personal_dsbj), 0.001);
		// The server's avatar for this user must end up shown as a 32 pixel wide bitmap.
		waitFor("avatar", () -> shownHeadSize(main) == 32);
	}

	@Test
	public void personalEntriesAskToLogInWithoutToken() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.main_radio_group)).check(R.id.main_rb_mall);
		// Waits until the personal center's views are in the hierarchy, so the ids below can be
		// clicked.
		waitFor("personal fragment", () -> main.findViewById(R.id.pc_bt_charge) != null);
		for (int id : new int[] {R.id.pc_circle_headerview, R.id.percenal_center_hongbao, R.id.percenal_center_bid_result, R.id.percenal_center_return_money_plan,
				R.id.percenal_center_transanctions_records, R.id.pc_bt_get_money, R.id.pc_bt_charge}) {
			// Reset inside the loop so each click's own toast is checked, not one left from the
			// entry before.
			ShadowToast.reset();
			click(main, id);
			assertEquals("请登录！", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}

	/**
	 * The new user's personal tab shows the open-account popup; its open button must dismiss it
	 * and start the partner page.
	 */
	@Test
	public void openCustodyAccountLoadsFigures() throws IOException {
		loginAs(NEW_USER, "abc123");
		ActivityController<MainActivity> c = personalTab();
		PopupWindow popup = newPopup(null);
		popup.getContentView().findViewById(R.id.kaitong_hftx_open).performClick();
		assertFalse(popup.isShowing());
		assertTrue(openPage(next(WebViewActivity.class), "开通汇付账号", "name", "李华").contains("开户成功"));
		// Pausing and resuming the controller stands for returning from the partner page, after
		// which the tab shows the new account's name, a zero balance and the default head image
		// resource.
		c.pause().resume();
		MainActivity main = c.get();
		waitForText(main, R.id.tv_welcome_back, "李华");
		assertEquals("0.00", text(main, R.id.personal_kyye));
		ImageView head = main.findViewById(R.id.pc_circle_headerview);
		assertEquals(R.mipmap.nullheadimg, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void rechargeCreditsBalance() throws IOException {
		loginAs(USER, "123456");
		ActivityController<MainActivity> c = personalTab();
		MainActivity main = c.get();
		waitForText(main, R.id.tv_welcome_back, "张明");
		// Recharges 100.5 and checks the tab's balance rises by exactly that.
		rechargeAndReturn(c, "100.5");

		// The order request is sent to a closed port, so the recharge screen must show the
		// load-failure toast; the finally block restores the address for later tests.
		String pay = ConsTants.PAY_MONEY;
		ConsTants.PAY_MONEY = closed(pay);
		try {
			OnlineRechargeActivity recharge = Robolectric.buildActivity(OnlineRechargeActivity.class, new Intent().putExtra("from", "Personal")).setup().get();
			enter(recharge, R.id.online_money, "100", R.id.online_qr);
			waitForToast("加载失败");
		} finally {
			ConsTants.PAY_MONEY = pay;
		}
	}

	@Test
	public void withdrawToChosenCardDebitsBalance() throws IOException {
		loginAs(USER, "123456");
		MainActivity main = personalTab().get();
		waitForText(main, R.id.tv_welcome_back, "张明");
		click(main, R.id.pc_bt_get_money);
		GetMoneyActivity withdraw = next(GetMoneyActivity.class);
		waitForText(withdraw, R.id.get_money_banding_card, "工商银行 尾号1234");
		waitForText(withdraw, R.id.get_money_name, "张明");
		assertEquals("0.00元", text(withdraw, R.id.get_money_djzj));
		double before = amount(withdraw, R.id.get_money_kyye);
		// Changing card opens the card list, and picking a row starts a new withdraw screen that
		// shows the chosen card.
		click(withdraw, R.id.get_money_change_card);
		ReleiveCardActivity cards = next(ReleiveCardActivity.class);
		ListView list = cards.findViewById(R.id.relieve_card_list);
		waitFor("cards", () -> list.getAdapter() != null);
		// Clicks position 1 with id 1, the second card, passing no row view.
		list.performItemClick(null, 1, 1);
		GetMoneyActivity chosen = next(GetMoneyActivity.class);
		assertEquals("建设银行 尾号5678", text(chosen, R.id.get_money_banding_card));
		// Waits for the yuan suffix so amount is not parsed from a placeholder.
		waitFor("balance", () -> text(chosen, R.id.get_money_kyye).endsWith("元"));
		enter(chosen, R.id.get_money_input_money, "200", R.id.get_money_ok_btn);
		WebViewActivity web = next(WebViewActivity.class);
		assertTrue(openPage(web, "提现").contains("提现成功 200.00 元"));
		// Back from the partner page starts a fresh withdraw screen, read as again.
		web.onBackPressed();
		GetMoneyActivity again = next(GetMoneyActivity.class);
		// The suffix check runs first so amount never parses unfilled text; the balance must equal
		// before minus 200 within 0.001.
		waitFor("debited balance", () -> text(again, R.id.get_money_kyye).endsWith("元") && Math.abs(before - 200 - amount(again, R.id.get_money_kyye)) < 0.001);
	}

	/**
	 * Opens the project's details, waits for the button to show its open-for-bids text before
	 * clicking, and returns the investment screen once both the balance and the remaining limit
	 * have loaded.
	 */
	private static InvestmentActivity investFromDetails(int project) {
		ProjectDetailsActivity details = Robolectric.buildActivity(ProjectDetailsActivity.class, new Intent().putExtra("project_id", project)).setup().get();
		waitForText(details, R.id.project_details_btn, "投标中");
		click(details, R.id.project_details_btn);
		InvestmentActivity invest = next(InvestmentActivity.class);
		waitFor("balance and limits", () -> !text(invest, R.id.investment_zhye).isEmpty() && text(invest, R.id.investment_kt_money).startsWith("可投"));
		return invest;
	}

	@Test
	public void investRecordsBid() throws IOException {
		loginAs(USER, "123456");
		InvestmentActivity invest = investFromDetails(1);
		assertEquals("起投金额:100元", text(invest, R.id.investment_qt_money));
		assertEquals("最大投资额:50000元", text(invest, R.id.investment_much_qt_money));
		assertEquals("已投:60000元", text(invest, R.id.investment_yt_money));
		assertEquals("可投:140000元", text(invest, R.id.investment_kt_money));
		assertEquals("408.00", text(invest, R.id.investment_yqsy));
		double before = amount(invest, R.id.investment_zhye);
		enter(invest, R.id.investment_input_money, "1000", R.id.investment_ok_btn);
		WebViewActivity web = next(WebViewActivity.class);
		// The investment screen finishes once it starts the partner page, so back press starts a
		// new one.
		assertTrue(invest.isFinishing());
		assertTrue(openPage(web, "投资").contains("投资成功 1,000.00 元"));
		web.onBackPressed();
		InvestmentActivity after = next(InvestmentActivity.class);
		waitFor("balance and limits", () -> !text(after, R.id.investment_zhye).isEmpty() && text(after, R.id.investment_yt_money).startsWith("已投"));
		assertEquals("已投:61000元", text(after, R.id.investment_yt_money));
		assertEquals(before - 1000, amount(after, R.id.investment_zhye), 0.001);
		// The server's own records, fetched with the user's token, must show the bid as an outflow
		// and as 1,000.00 of principal in the repayment plan.
		assertTrue(call("GET", "/rong/transrecords").contains("投资-车辆抵押周转借款\",\"flag\":\"OUT\",\"transAmt\":\"1,000.00\""));
		assertTrue(call("POST", "/rong/investoverviewrepayplanweb?projectId=1").contains("\"repayType\":\"本金\",\"restAmt\":\"1,000.00\""));
	}

	@Test
	public void amountChecksRefuseBeforeAnyOrder() throws IOException {
		loginAs(USER, "123456");
		OnlineRechargeActivity recharge = Robolectric.buildActivity(OnlineRechargeActivity.class, new Intent().putExtra("from", "Personal")).setup().get();
		refused(recharge, R.id.online_money, "", R.id.online_qr, "钱数不能为空");
		refused(recharge, R.id.online_money, "1.234", R.id.online_qr, "请保留两位小数");
		refused(recharge, R.id.online_money, "1.2.3", R.id.online_qr, "格式不正确");
		refused(recharge, R.id.online_money, ".", R.id.online_qr, "格式不正确");

		GetMoneyActivity withdraw = Robolectric.buildActivity(GetMoneyActivity.class, new Intent().putExtra("from", "PersonalCenter")).setup().get();
		waitFor("balance", () -> text(withdraw, R.id.get_money_kyye).endsWith("元"));
		refused(withdraw, R.id.get_money_input_money, "", R.id.get_money_ok_btn, "钱数不能为空");
		refused(withdraw, R.id.get_money_input_money, "1.2.3", R.id.get_money_ok_btn, "格式不正确");
		refused(withdraw, R.id.get_money_input_money, "5.001", R.id.get_money_ok_btn, "请保留两位小数");
		// 99999 is well formed but above the loaded balance; 0 is refused as a bad format, not as
		// a zero amount.
		refused(withdraw, R.id.get_money_input_money, "99999", R.id.get_money_ok_btn, "余额不足");
		refused(withdraw, R.id.get_money_input_money, "0", R.id.get_money_ok_btn, "格式不正确");
		refused(withdraw, R.id.get_money_input_money, ".", R.id.get_money_ok_btn, "格式不正确");

		InvestmentActivity invest = investFromDetails(1);
		refused(invest, R.id.investment_input_money, "", R.id.investment_ok_btn, "钱数不能为空");
		// Against project 1's limits: 150000 exceeds the 140000 still open, 50 is under the 100
		// minimum, 60000 is over the 50000 maximum, and 30000 passes all three, so only the
		// balance refuses it.
		refused(invest, R.id.investment_input_money, "150000", R.id.investment_ok_btn, "超过可投金额");
		refused(invest, R.id.investment_input_money, "50", R.id.investment_ok_btn, "小于最小投资额");
		refused(invest, R.id.investment_input_money, "60000", R.id.investment_ok_btn, "超过最大投资额");
		refused(invest, R.id.investment_input_money, "30000", R.id.investment_ok_btn, "余额不足");
		refused(invest, R.id.investment_input_money, ".", R.id.investment_ok_btn, "格式不正确");
		// 150.5 passes every limit but is not whole; the screen must show its toast and stay open.
		enter(invest, R.id.investment_input_money, "150.5", R.id.investment_ok_btn);
		waitForToast("投资金额须为整数");
		assertFalse(invest.isFinishing());

		ShadowToast.reset();
		// Project 999 fails to load, yet the balance still fills, and ordering is then refused
		// with the load-failure toast.
		InvestmentActivity unknown = Robolectric.buildActivity(InvestmentActivity.class, new Intent().putExtra("project_id", 999)).setup().get();
		waitForToast("加载失败");
		waitFor("balance", () -> !text(unknown, R.id.investment_zhye).isEmpty());
		refused(unknown, R.id.investment_input_money, "100", R.id.investment_ok_btn, "加载失败");
		// With the balance address on a closed port, both withdraw and invest refuse with the
		// load-failure toast; the invest screen still fills its limits, so only the balance is
		// missing.
		String balance = ConsTants.BALANCE;
		ConsTants.BALANCE = closed(balance);
		try {
			GetMoneyActivity noBalance = Robolectric.buildActivity(GetMoneyActivity.class, new Intent().putExtra("from", "PersonalCenter")).setup().get();
			refused(noBalance, R.id.get_money_input_money, "100", R.id.get_money_ok_btn, "加载失败");
			InvestmentActivity noFigures = Robolectric.buildActivity(InvestmentActivity.class, new Intent().putExtra("project_id", 1)).setup().get();
			waitFor("limits", () -> text(noFigures, R.id.investment_kt_money).startsWith("可投"));
			refused(noFigures, R.id.investment_input_money, "100", R.id.investment_ok_btn, "加载失败");
		} finally {
			ConsTants.BALANCE = balance;
		}
	}

	@Test
	public void bindCardThenListAndUnbind() throws IOException {
		loginAs(USER, "123456");
		MainActivity main = personalTab().get();
		waitForText(main, R.id.tv_welcome_back, "张明");
		click(main, R.id.percenal_center_setting);
		SetingActivity settings = next(SetingActivity.class);
		click(settings, R.id.seting_bagnka);
		assertTrue(openPage(next(WebViewActivity.class), "绑卡", "bankName", "招商银行", "cardNo", "6225880000009999").contains("绑卡成功"));

		click(settings, R.id.seting_jieka);
		ReleiveCardActivity cards = next(ReleiveCardActivity.class);
		// A second list loaded now keeps showing three cards after the first list's delete, so
		// deleting through it asks for a card the server no longer has.
		ReleiveCardActivity stale = Robolectric.buildActivity(ReleiveCardActivity.class, new Intent().putExtra("from", "setting")).setup().get();
		ListView list = cards.findViewById(R.id.relieve_card_list), staleList = stale.findViewById(R.id.relieve_card_list);
		waitFor("cards", () -> list.getAdapter() != null && staleList.getAdapter() != null);
		// The two cards the user had plus the new one; position 2 is the newly bound card.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("招商银行", text(row, R.id.car_list_item_bank_name));
		assertEquals("招商银行 尾号9999", text(row, R.id.car_list_item_car_num));

		// Row 0 is the quick-pay card, which the server refuses to unbind; row 1 is removed, and
		// the new card moves up to position 1.
		confirmDelete(list, 0);
		waitForToast("快捷卡请去汇付官网解绑");
		confirmDelete(list, 1);
		waitFor("card removed", () -> list.getAdapter().getCount() == 2);
		assertEquals("招商银行", text(list.getAdapter().getView(1, null, list), R.id.car_list_item_bank_name));
		confirmDelete(staleList, 1);
		waitForToast("银行卡不存在");
		// A refused delete must leave the stale list unchanged.
		assertEquals(3, staleList.getAdapter().getCount());

		// A card-list request to a closed port must show the error view and hide the loading view.
		String cardList = ConsTants.CAR_LIST;
		ConsTants.CAR_LIST = closed(cardList);
		try {
			ReleiveCardActivity down = Robolectric.buildActivity(ReleiveCardActivity.class, new Intent().putExtra("from", "setting")).setup().get();
			waitFor("error view", () -> down.findViewById(R.id.relieve_card_error).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, down.findViewById(R.id.relieve_card_loading).getVisibility());
		} finally {
			ConsTants.CAR_LIST = cardList;
		}
	}

	/**
	 * Clicks the row, confirms the dialog, then idles the main looper so work posted by the
	 * confirmation runs before the caller checks.
	 */
	private static void confirmDelete(ListView list, int position) {
		list.performItemClick(null, position, position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chinaPnrLoginPageOpensFromSettings() throws IOException {
		loginAs(USER, "123456");
		SetingActivity settings = Robolectric.buildActivity(SetingActivity.class).setup().get();
		click(settings, R.id.seting_huifu);
		assertTrue(openPage(next(WebViewActivity.class), "汇付天下").contains("张明，可用余额"));
	}

	@Test
	public void changeAvatarByAlbumOrCamera() throws IOException {
		loginAs(USER, "123456");
		// External storage is marked mounted before the tab opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MainActivity> c = personalTab();
		MainActivity main = c.get();
		waitFor("avatar", () -> shownHeadSize(main) == 32);

		click(main, R.id.pc_circle_headerview);
		newPopup(null).getContentView().findViewById(R.id.upheadimg_xc).performClick();
		// The album choice starts an ACTION_GET_CONTENT pick for a result.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Reading the picked Uri through the content resolver yields a 12 pixel PNG.
		shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(12)));
		// The result is delivered while the activity is paused, as on a real return from the
		// picker, then it resumes.
		c.pause();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		c.resume();
		waitForToast("头像上传成功");
		waitFor("album avatar", () -> shownHeadSize(main) == 12);
		rechargeAndReturn(c, "300");

		// Kept so newPopup waits for the popup this click opens, not the album one.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(main, R.id.pc_circle_headerview);
		newPopup(before).getContentView().findViewById(R.id.upheadimg_pz).performClick();
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		// The camera intent names its output file in EXTRA_OUTPUT; the test writes a 10 pixel PNG
		// there, as a camera would, and returns no data intent, since the image is in the file.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), png(10));
		c.pause();
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		c.resume();
		waitFor("camera avatar", () -> shownHeadSize(main) == 10);
		rechargeAndReturn(c, "50");
	}

	/** Recharges through the recharge screen and the partner's page; back on the personal tab, the balance shows the credit. */
	private static void rechargeAndReturn(ActivityController<MainActivity> c, String entered) throws IOException {
		MainActivity main = c.get();
		// before is read from the tab, which the caller must have filled, or amount throws.
		double before = amount(main, R.id.personal_kyye), credit = Double.parseDouble(entered);
		// Drains any queued starts so next sees the recharge screen first.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			; // the picker or camera started before
		click(main, R.id.pc_bt_charge);
		// Paused while the recharge screen covers the tab; the resume below brings the credited
		// balance.
		c.pause();
		OnlineRechargeActivity recharge = next(OnlineRechargeActivity.class);
		waitFor("balance", () -> text(recharge, R.id.omline_rechager_money).endsWith("元"));
		// The recharge screen must show the same balance as the tab.
		assertEquals(before, amount(recharge, R.id.omline_rechager_money), 0.001);
		enter(recharge, R.id.online_money, entered, R.id.online_qr);
		// The partner page states the credit with two decimals, so "100.5" must appear as 100.50.
		assertTrue(openPage(next(WebViewActivity.class), "充值").contains(String.format("充值成功 %.2f 元", credit)));
		c.resume();
		waitFor("credited balance", () -> Math.abs(amount(main, R.id.personal_kyye) - before - credit) < 0.001);
	}

	@Test
	public void expiredTokenIsRefreshedAndFailedRefreshAsksForLogin() throws IOException {
		// A zero lifetime makes login return an already expired token; the later tokens live 7200
		// seconds, so the tab can only show the name after a refresh.
		server.setAccessTokenSeconds(0);
		loginAs(USER, "123456");
		server.setAccessTokenSeconds(7200);
		MainActivity main = personalTab().get();
		waitForText(main, R.id.tv_welcome_back, "张明");

		server.setAccessTokenSeconds(0);
		loginAs(USER, "123456");
		// The stored refresh token is overwritten, so the next refresh fails.
		SharedPreferencesUtils.saveString(main, SystemVariables.REFRESH_TOKEN, "revoked");
		ActivityController<MainActivity> c = personalTab();
		waitForToast("账号退出，请重新登录！");
		// After the failed refresh the stored token is empty and the tab shows its default
		// greeting.
		assertEquals("", SharedPreferencesUtils.getString(main, SystemVariables.ACCESS_TOKEN, ""));
		assertEquals("欢迎回来", text(c.get(), R.id.tv_welcome_back));
		click(c.get(), R.id.pc_bt_charge);
		// The charge entry then shows its re-login toast at once, with no wait.
		assertEquals("后台重启，请重新登录！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutCustodyAccountScreensOfferToOpenIt() throws IOException {
		loginAs(NEW_USER, "abc123");
		ActivityController<MainActivity> c = personalTab();
		PopupWindow popup = newPopup(null);
		// The tab's first popup is dismissed so the charge click's own popup can be seen.
		popup.dismiss();
		click(c.get(), R.id.pc_bt_charge);
		popup = newPopup(popup);
		popup.dismiss();
		assertNull(shadowOf(c.get()).getNextStartedActivity());

		InvestmentActivity invest = Robolectric.buildActivity(InvestmentActivity.class, new Intent().putExtra("project_id", 1)).setup().get();
		popup = newPopup(popup);
		// The investment screen dims its content to 0.7 alpha while the popup shows; the later-on
		// button restores 1.
		assertEquals(0.7f, invest.findViewById(android.R.id.content).getAlpha(), 0.001);
		popup.getContentView().findViewById(R.id.kaitong_hftx_laterOn).performClick();
		assertEquals(1f, invest.findViewById(android.R.id.content).getAlpha(), 0.001);
		click(invest, R.id.investment_go_pay);
		popup = newPopup(popup);
		popup.getContentView().findViewById(R.id.kaitong_hftx_open).performClick();
		assertEquals("开通汇付账号", text(next(WebViewActivity.class), R.id.web_view_title));

		ReleiveCardActivity cards = Robolectric.buildActivity(ReleiveCardActivity.class, new Intent().putExtra("from", "setting")).setup().get();
		popup = newPopup(popup);
		// The card list shows its empty view together with the popup.
		assertEquals(View.VISIBLE, cards.findViewById(R.id.relieve_card_null).getVisibility());
		popup.getContentView().findViewById(R.id.kaitong_hftx_open).performClick();
		next(WebViewActivity.class);

		SetingActivity settings = Robolectric.buildActivity(SetingActivity.class).setup().get();
		click(settings, R.id.seting_bagnka);
		popup = newPopup(popup);
		popup.getContentView().findViewById(R.id.kaitong_hftx_open).performClick();
		assertEquals("开通汇付账号", text(next(WebViewActivity.class), R.id.web_view_title));

		SetingActivity left = Robolectric.buildActivity(SetingActivity.class).setup().get();
		left.findViewById(R.id.seting_bagnka).performClick();
		left.finish(); // the user goes back before the 404 comes
		// There is nothing to poll for, since the check is that no popup appears, so the wait runs
		// a fixed 1.5 seconds.
		long end = System.currentTimeMillis() + 1500;
		waitFor("the answer", () -> System.currentTimeMillis() > end);
		// The latest popup must still be the one from the settings screen before.
		assertEquals(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
