/*
 * Drives the record screens reached from the personal tab (bid overview, return-money plan,
 * transaction records, repayment plan mode and coupons) against the test server. personal logs in
 * and opens the tab; open and build turn an intent into a live activity; count, row and the
 * text-joining helpers read list rows as single strings to compare. drag fakes a finger gesture on
 * a SuperSwipeRefreshLayout: an upward drag at the list's end loads the next page, and a downward
 * drag at its top reloads page 1. Tests swap static ConsTants URLs for failing ones and restore
 * them in finally. expiredLogin and short token lifetimes check that screens renew an expired
 * token and go on loading.
 */
package com.alrebex.rongronglc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alrebex.rongronglc.activities.BiddingSurveyActivity;
import com.alrebex.rongronglc.activities.BiddingSurveyValueActivity;
import com.alrebex.rongronglc.activities.MyCouponActivity;
import com.alrebex.rongronglc.activities.RepaymentModelActivity;
import com.alrebex.rongronglc.activities.ReturnMoneyPlanActivity;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;
import com.alrebex.rongronglc.view.SuperSwipeRefreshLayout;

import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xutils.http.RequestParams;
import org.xutils.x;

/** Record jobs: bid overview, return-money plan, transaction records, repayment plan mode, coupons. */
public class RecordJobsTest extends ServerTest {

	@Test
	public void bidOverviewListsBidsPagesAndOpensRepaymentEntries() throws Throwable {
		MainActivity main = personal();
		for (int k = 0; k < 3; k++) {
			invest(1000);
		}
		// Page 1 of the bid list is expected to hold five rows, with the last bids at the bottom.
		BiddingSurveyActivity bids = open(main, R.id.percenal_center_bid_result, BiddingSurveyActivity.class);
		ListView list = bids.findViewById(R.id.bidding_survey_list);
		waitFor("bids", () -> count(list) == 5);
		assertTrue(text(row(list, 0), R.id.bidding_item_tzsj).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("车辆抵押周转借款 JK20240001 10.80% 1000 0.00 1,054.00 投标中", bid(row(list, 2)));
		assertEquals("车辆抵押周转借款 JK20240001 10.80% 2000 0.00 2,108.00 投标中", bid(row(list, 3)));
		assertEquals("个体经营周转借款 JK20230015 12.00% 10000 300.00 10,300.00 还款中", bid(row(list, 4)));

		SuperSwipeRefreshLayout ssr = bids.findViewById(R.id.bidding_survey_ssrL);
		View error = bids.findViewById(R.id.bidding_survey_error);
		String tbgk = ConsTants.TBGK;
		ConsTants.TBGK = ConsTants.PATH + "/rong/gone";
		try {
			// A drag from 250 up to 50 at the list's end is the load-more gesture. With the dead
			// URL, loading page 2 fails and shows the error view.
			drag(ssr, 250, 50);
			waitFor("failed page 2", () -> error.getVisibility() == View.VISIBLE);
		} finally {
			ConsTants.TBGK = tbgk;
		}
		// The same gesture with the URL restored loads page 2, which adds one row for six in all,
		// and hides the error view.
		drag(ssr, 250, 50);
		waitFor("page 2", () -> count(list) == 6);
		assertEquals(View.GONE, error.getVisibility());
		assertEquals("短期资金过桥借款 JK20230009 8.40% 5000 5,105.00 0.00 已回款", bid(row(list, 5)));
		drag(ssr, 250, 50);
		// A third load-more finds no further page.
		waitForToast("没有更多");

		// Opens the repaying bid at position 4; its plan screen lists seven entries.
		list.performItemClick(row(list, 4), 4, 0);
		Intent i = shadowOf(bids).getNextStartedActivity();
		BiddingSurveyValueActivity plan = Robolectric.buildActivity(BiddingSurveyValueActivity.class, i).setup().get();
		ListView entries = plan.findViewById(R.id.bidding_sruvey_value_listview);
		waitFor("entries", () -> count(entries) == 7);
		assertEquals("已回款", text(row(entries, 2), R.id.bidding_survey_value_item_txt4));
		assertEquals("待回款", text(row(entries, 3), R.id.bidding_survey_value_item_txt4));
		assertEquals("10,000.00", text(row(entries, 6), R.id.bidding_survey_value_item_txt3));

		invest(500);
		// A drag from 50 down to 250 at the top reloads page 1. That brings the list back to five
		// rows with the new 500 bid first.
		drag(ssr, 50, 250);
		waitFor("refreshed bids", () -> count(list) == 5);
		assertEquals("车辆抵押周转借款 JK20240001 10.80% 500 0.00 527.00 投标中", bid(row(list, 0)));

		// Points the bid list at a URL that the server answers with an empty list, so a reload
		// empties the list and shows the empty view.
		ConsTants.TBGK = ConsTants.PATH + "/rong/projects/2/investrecords"; // a list the server answers empty
		try {
			drag(ssr, 50, 250);
			waitFor("no bids", () -> list.getCount() == 0 && bids.findViewById(R.id.bidding_survey_null).getVisibility() == View.VISIBLE);
		} finally {
			ConsTants.TBGK = tbgk;
		}
	}

	@Test
	public void returnMoneyPlanPagesPendingEntriesAndTabsFollowThePager() throws Exception {
		ReturnMoneyPlanActivity plan = open(personal(), R.id.percenal_center_return_money_plan, ReturnMoneyPlanActivity.class);
		// Both tab fragments are found by the pager's fragment tags, so the two lists load side by
		// side.
		View pending = tab(plan, R.id.return_money_plan_layout, 0), repaid = tab(plan, R.id.return_money_plan_layout, 1);
		ListView pendingList = pending.findViewById(R.id.frag_notback_list), repaidList = repaid.findViewById(R.id.frag_notback_list);
		waitFor("both tabs", () -> count(pendingList) == 5 && count(repaidList) == 5);
		assertEquals("个体经营周转借款 利息 100.00", entry(row(pendingList, 0)));
		assertEquals("短期资金过桥借款 利息 35.00", entry(row(repaidList, 0)));

		SuperSwipeRefreshLayout ssr = pending.findViewById(R.id.fragment_notback_superrefresh);
		View error = pending.findViewById(R.id.notback_page_errror);
		String hkjh = ConsTants.HKJH;
		ConsTants.HKJH = ConsTants.PATH + "/rong/gone";
		try {
			drag(ssr, 250, 50);
			waitFor("failed page 2", () -> error.getVisibility() == View.VISIBLE);
		} finally {
			ConsTants.HKJH = hkjh;
		}
		drag(ssr, 250, 50);
		// Page 2 fills to 10 and page 3 adds one more row, after which a load-more reports that
		// there are no more.
		waitFor("page 2", () -> count(pendingList) == 10);
		assertEquals(View.GONE, error.getVisibility());
		drag(ssr, 250, 50);
		waitFor("page 3", () -> count(pendingList) == 11);
		drag(ssr, 250, 50);
		waitForToast("没有更多");
		assertEquals(11, count(pendingList));

		click(plan, R.id.had_back_money);
		// Tabs and pager follow each other both ways: a tab click moves the pager, and moving the
		// pager checks the matching tab.
		assertEquals(1, ((ViewPager) plan.findViewById(R.id.return_money_plan_layout)).getCurrentItem());
		((ViewPager) plan.findViewById(R.id.return_money_plan_layout)).setCurrentItem(0);
		assertTrue(((RadioButton) plan.findViewById(R.id.not_back_money)).isChecked());
	}

	@Test
	public void transactionRecordsSignAmountsAndPageToTheEnd() throws Exception {
		RepaymentModelActivity records = open(personal(), R.id.percenal_center_transanctions_records, RepaymentModelActivity.class);
		ListView list = records.findViewById(R.id.repayment_model_list);
		waitFor("records", () -> count(list) == 5);
		// Opened from the personal tab, the screen is in transaction-record mode, with the records
		// title and the record header shown.
		assertEquals("交易记录", text(records, R.id.repayment_model_item_title));
		assertEquals(View.VISIBLE, records.findViewById(R.id.repayment_model_jyjl).getVisibility());
		assertEquals("投资-车辆抵押周转借款 -2,000.00", record(row(list, 0)));
		assertEquals("利息回款-个体经营周转借款 +100.00", record(row(list, 1)));
		assertEquals("提现 -2,000.00", record(row(list, 2)));

		SuperSwipeRefreshLayout ssr = records.findViewById(R.id.repayment_model_ssr);
		drag(ssr, 250, 50);
		waitFor("page 2", () -> count(list) == 10);
		drag(ssr, 250, 50);
		waitFor("page 3", () -> count(list) == 12);
		assertEquals("充值 +30,000.00", record(row(list, 11)));
		drag(ssr, 250, 50);
		waitForToast("没有更多");
		assertEquals(12, count(list));
	}

	@Test
	public void repaymentPlanModeListsRepaidEntries() throws Exception {
		loginAs("13800000001", "123456");
		// Built with "hkjh" as its extra, the same screen lists plan entries in place of records.
		RepaymentModelActivity plan = build(RepaymentModelActivity.class, "hkjh");
		ListView list = plan.findViewById(R.id.repayment_model_list);
		waitFor("plan", () -> count(list) == 5);
		assertEquals("回款计划", text(plan, R.id.repayment_model_item_title));
		assertEquals(View.VISIBLE, plan.findViewById(R.id.repayment_model_hkjh).getVisibility());
		assertEquals("短期资金过桥借款 利息 35.00", entry(row(list, 0)));
		drag(plan.findViewById(R.id.repayment_model_ssr), 250, 50);
		waitFor("page 2", () -> count(list) == 7);
		assertEquals("个体经营周转借款 利息 100.00", entry(row(list, 6)));
	}

	@Test
	public void couponTabsListTheUsersCouponsApartAndRefreshAnExpiredToken() throws Exception {
		MainActivity main = personal();
		// Replaces the personal tab's token with one that has already expired, so the coupon
		// screen must renew it before its lists load.
		String expired = expiredLogin();
		MyCouponActivity coupons = open(main, R.id.percenal_center_hongbao, MyCouponActivity.class);
		ListView usable = tab(coupons, R.id.my_coupon_viewpager, 0).findViewById(R.id.my_coupon_KY_listview);
		ListView past = tab(coupons, R.id.my_coupon_viewpager, 1).findViewById(R.id.my_coupon_KY_listview);
		waitFor("both tabs", () -> count(usable) == 1 && count(past) == 1);
		// A different token is now stored, which shows that it was renewed.
		assertNotEquals(expired, SharedPreferencesUtils.getString(main, SystemVariables.ACCESS_TOKEN, ""));
		// Coupon dates are relative to today: the usable one runs 30 days ahead, and the past one
		// ended 10 days ago.
		assertEquals("¥50.00 新手红包 单笔投资满1,000.00元可用 有效期至" + LocalDate.now().plusDays(30), coupon(row(usable, 0)));
		assertEquals("¥20.00 投资返现券 单笔投资满500.00元可用 有效期至" + LocalDate.now().minusDays(10), coupon(row(past, 0)));
		click(coupons, R.id.my_coupon_guoqi);
		assertEquals(1, ((ViewPager) coupons.findViewById(R.id.my_coupon_viewpager)).getCurrentItem());

		loginAs("13800000002", "abc123");
		// The second user has no coupons, so both tabs show their empty message and an empty list.
		MyCouponActivity none = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		View noneUsable = tab(none, R.id.my_coupon_viewpager, 0), nonePast = tab(none, R.id.my_coupon_viewpager, 1);
		waitFor("empty messages", () -> noneUsable.findViewById(R.id.my_coupon_ky_message).getVisibility() == View.VISIBLE
				&& nonePast.findViewById(R.id.my_coupon_ky_message).getVisibility() == View.VISIBLE);
		assertEquals(0, count(noneUsable.findViewById(R.id.my_coupon_KY_listview)));

		String list = ConsTants.COUPON_LIST;
		ConsTants.COUPON_LIST = ConsTants.PATH + "/rong/gone";
		try {
			// With the coupon URL dead, the usable tab ends with the error view shown and the
			// loading view gone.
			View failed = tab(Robolectric.buildActivity(MyCouponActivity.class).setup().get(), R.id.my_coupon_viewpager, 0);
			waitFor("error view", () -> failed.findViewById(R.id.my_coupon_ky_errror).getVisibility() == View.VISIBLE
					&& failed.findViewById(R.id.my_coupon_ky_loading).getVisibility() == View.GONE);
		} finally {
			ConsTants.COUPON_LIST = list;
		}
	}

	@Test
	public void listsRefreshAnExpiredTokenAndShowEmptyAndErrorViews() throws Exception {
		expiredLogin();
		ListView bids = build(BiddingSurveyActivity.class, null).findViewById(R.id.bidding_survey_list);
		ListView records = build(RepaymentModelActivity.class, "jyjl").findViewById(R.id.repayment_model_list);
		ReturnMoneyPlanActivity plan = build(ReturnMoneyPlanActivity.class, null);
		ListView pending = tab(plan, R.id.return_money_plan_layout, 0).findViewById(R.id.frag_notback_list);
		// After the automatic renewal, each list shows its first page.
		waitFor("lists after the token refresh", () -> count(bids) == 3 && count(records) == 5 && count(pending) == 5);

		// The next login gets a token that lives 4 s. The expiry is noted just after it, so the
		// wait below runs until that token has surely expired.
		server.setAccessTokenSeconds(4);
		loginAs("13800000001", "123456");
		server.setAccessTokenSeconds(7200);
		long expiry = System.currentTimeMillis() + 4000;
		View shortLived = tab(build(ReturnMoneyPlanActivity.class, null), R.id.return_money_plan_layout, 0);
		ListView list = shortLived.findViewById(R.id.frag_notback_list);
		SuperSwipeRefreshLayout ssr = shortLived.findViewById(R.id.fragment_notback_superrefresh);
		waitFor("page 1", () -> count(list) == 5);
		drag(ssr, 250, 50);
		waitFor("page 2, then the token expires", () -> count(list) == 10 && System.currentTimeMillis() > expiry);
		drag(ssr, 250, 50);
		// A load-more made with the expired token renews it and reloads page 1, so the list drops
		// back to five rows before the next drag reaches page 2 again.
		waitFor("page 1 again after the token refresh", () -> count(list) == 5);
		drag(ssr, 250, 50);
		waitFor("page 2 again", () -> count(list) == 10);

		loginAs("13800000002", "abc123");
		plan = build(ReturnMoneyPlanActivity.class, null);
		View none = tab(plan, R.id.return_money_plan_layout, 0), noneRepaid = tab(plan, R.id.return_money_plan_layout, 1);
		waitFor("empty views", () -> none.findViewById(R.id.notback_no_message).getVisibility() == View.VISIBLE
				&& noneRepaid.findViewById(R.id.notback_no_message).getVisibility() == View.VISIBLE);

		String tbgk = ConsTants.TBGK, hkjh = ConsTants.HKJH, jyjl = ConsTants.JYJL;
		// Sends all three list URLs to an unknown path at once; each screen must show its own
		// error view.
		ConsTants.TBGK = ConsTants.HKJH = ConsTants.JYJL = ConsTants.PATH + "/rong/gone";
		try {
			View bidError = build(BiddingSurveyActivity.class, null).findViewById(R.id.bidding_survey_error);
			View recordError = build(RepaymentModelActivity.class, "jyjl").findViewById(R.id.repayment_model_error);
			View planError = tab(build(ReturnMoneyPlanActivity.class, null), R.id.return_money_plan_layout, 0).findViewById(R.id.notback_page_errror);
			waitFor("error views", () -> bidError.getVisibility() == View.VISIBLE && recordError.getVisibility() == View.VISIBLE
					&& planError.getVisibility() == View.VISIBLE);

			// Binding port 0 finds a free loopback port, and closing the socket leaves it with no
			// listener, so this request fails to connect.
			try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				ConsTants.HKJH = "http://127.0.0.1:" + free.getLocalPort() + "/rong/repayoverview";
			}
			View offline = tab(build(ReturnMoneyPlanActivity.class, null), R.id.return_money_plan_layout, 0);
			waitFor("error view without a server", () -> offline.findViewById(R.id.notback_page_errror).getVisibility() == View.VISIBLE
					&& offline.findViewById(R.id.notback_page_loading).getVisibility() == View.GONE);
		} finally {
			ConsTants.TBGK = tbgk;
			ConsTants.HKJH = hkjh;
			ConsTants.JYJL = jyjl;
		}
	}

	/** Logs the investor in with an access token that has already expired; returns it. */
	private static String expiredLogin() throws Exception {
		// The login runs with a zero token lifetime, so the token it stores has already expired;
		// the lifetime is then set back to 7200 s for later renewals.
		server.setAccessTokenSeconds(0);
		loginAs("13800000001", "123456");
		server.setAccessTokenSeconds(7200);
		return SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), SystemVariables.ACCESS_TOKEN, "");
	}

	private static <T extends Activity> T build(Class<T> type, String from) {
		// Puts the mode in the "from" extra; a null value still adds the key.
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("from", from)).setup().get();
	}

	private static String entry(View row) {
		return text(row, R.id.repayment_model_item_txt1) + " " + text(row, R.id.repayment_model_item_txt3) + " " + text(row, R.id.repayment_model_item_txt4);
	}

	private static String coupon(View row) {
		return text(row, R.id.coupon_ky_item_amount) + " " + text(row, R.id.coupon_ky_item_name) + " " + text(row, R.id.coupon_ky_item_min) + " "
				+ text(row, R.id.coupon_ky_item_date);
	}

	private static String record(View row) {
		return text(row, R.id.repayment_model_item_txt2) + " " + text(row, R.id.repayment_model_item_txt4);
	}

	private static View tab(FragmentActivity a, int pager, int position) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<item id>", and the
		// item id defaults to the position. It gives null, and this throws, before the fragment is
		// added.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + position).getView();
	}

	/** The user invests in project 1 through the server, as the investment screen and the partner's page do. */
	private static void invest(int amount) throws Throwable {
		// Posts the investment with the stored bearer token and blocks for the answer. The JSON
		// "data" field holds a URL-encoded page address, and fetching that page after decoding
		// completes the investment.
		RequestParams p = new RequestParams(ConsTants.INVESTMENT);
		p.addHeader("Authorization", "bearer " + SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), SystemVariables.ACCESS_TOKEN, ""));
		p.addBodyParameter("ordAmt", "" + amount);
		p.addBodyParameter("ordProject", "1");
		String page = JsonParser.parseString(x.http().postSync(p, String.class)).getAsJsonObject().get("data").getAsString();
		request("GET", URLDecoder.decode(page, StandardCharsets.UTF_8), null);
	}

	private static String bid(View row) {
		return text(row, R.id.budding_item_type) + " " + text(row, R.id.budding_item_num) + " " + text(row, R.id.bidding_item_yqnh) + " "
				+ text(row, R.id.bidding_item_tzje) + " " + text(row, R.id.bidding_item_yhk) + " " + text(row, R.id.bidding_item_dhk) + " " + text(row, R.id.bidding_item_object_type);
	}

	/** The personal tab of the start screen, logged in as the seeded investor, with the balance loaded. */
	private static MainActivity personal() throws Exception {
		loginAs("13800000001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.main_radio_group)).check(R.id.main_rb_personal);
		waitFor("balance", () -> main.findViewById(R.id.tv_welcome_back) != null && "张明".equals(text(main, R.id.tv_welcome_back)));
		return main;
	}

	private static <T extends Activity> T open(Activity from, int entry, Class<T> type) {
		click(from, entry);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	private static int count(ListView list) {
		// Gives -1 while no adapter is set, so a wait on zero rows cannot pass before the list has
		// loaded.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** A finger dragged over the layout from one height to another and lifted, once the list (its first child) is scrolled to that edge. */
	private static void drag(SuperSwipeRefreshLayout l, float from, float to) {
		// The list is first scrolled to the edge the gesture needs: the last row for an upward
		// drag and the first row for a downward one. The 100 ms idle lets that selection settle.
		ListView list = (ListView) l.getChildAt(0);
		list.setSelection(to < from ? list.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// Events are DOWN at from, a MOVE 20 px toward to, a MOVE to to, and UP at to, 16 ms apart
		// at x = 100; 250 to 50 gives 250, 230, 50, 50.
		float[] ys = {from, from + Math.signum(to - from) * 20, to, to};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int k = 0; k < 4; k++) {
			MotionEvent e = MotionEvent.obtain(t, t + k * 16, actions[k], 100, ys[k], 0);
			l.dispatchTouchEvent(e);
			e.recycle();
		}
		// the screens hide the spinner on a 2 s timer, after which the next drag can start
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}
}
