/*
 * Drives the app's browsing screens under Robolectric against the test server: the home banners
 * and recommended list, product list paging and refresh, a project's details screen and the
 * screens it opens, and a few static screens. Navigation is followed by taking the next started
 * intent from the launching activity's shadow and building the target activity from it. Some tests
 * point a static ConsTants URL elsewhere to force a screen's error path, and restore it in a
 * finally block because the static field would otherwise carry over into later tests. Asynchronous
 * loads are awaited by polling, and pull gestures are sent as real touch events through drag.
 */
package com.alrebex.rongronglc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alrebex.rongronglc.activities.GiveAttentionActivity;
import com.alrebex.rongronglc.activities.GuaranteeMeasureActivity;
import com.alrebex.rongronglc.activities.HdWebViewActivity;
import com.alrebex.rongronglc.activities.InvestmentActivity;
import com.alrebex.rongronglc.activities.LoanMessageActivity;
import com.alrebex.rongronglc.activities.LoginActivity;
import com.alrebex.rongronglc.activities.NewVlaueActivity;
import com.alrebex.rongronglc.activities.ProductDescActivity;
import com.alrebex.rongronglc.activities.ProjectDetailsActivity;
import com.alrebex.rongronglc.activities.ProtectMeasureActivity;
import com.alrebex.rongronglc.activities.RegistAgreement;
import com.alrebex.rongronglc.activities.RegisterActivity;
import com.alrebex.rongronglc.activities.RepaymentModelActivity;
import com.alrebex.rongronglc.activities.RiskWarningActivity;
import com.alrebex.rongronglc.adapter.ProductListAdapter;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.time.Duration;
import java.util.StringJoiner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Browse jobs: home, product list, project details and its sub-screens, static screens. */
public class BrowseJobsTest extends ServerTest {

	/**
	 * Covers several banner behaviours: auto-advance, dots that track the current item, refresh,
	 * stopping on pause, and the click action of each of the four banners. The four actions are
	 * nothing, an in-app article, a web page, and a web page that needs a login.
	 */
	@Test
	public void homeBannersAdvanceAndActByFlag() throws IOException {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		LinearLayout dots = main.findViewById(R.id.ll_point_group);
		ViewPager pager = main.findViewById(R.id.viewPager_v4);
		waitFor("banners", () -> dots.getChildCount() == 4);
		assertTrue(dots.getChildAt(0).isEnabled());
		waitFor("banner advancing", () -> pager.getCurrentItem() > 0);
		// Exactly one dot is enabled: the one at currentItem modulo 4. For example, an item index
		// of 5 maps to dot 1.
		for (int i = 0; i < 4; i++)
			assertEquals(i == pager.getCurrentItem() % 4, dots.getChildAt(i).isEnabled());
		View firstDot = dots.getChildAt(0);
		// A downward pull on the refresh layout rebuilds the dot views. The poll detects the
		// rebuild by object identity, because the first dot becomes a new view.
		drag(main.findViewById(R.id.home_fragment_refresh), 400);
		waitFor("refreshed banners", () -> dots.getChildAt(0) != firstDot);
		// Lets 3.5 seconds of wall-clock time pass so the rebuilt banners are advancing before the
		// pause is tested.
		long refreshed = System.currentTimeMillis() + 3500;
		waitFor("the refreshed banners running", () -> System.currentTimeMillis() > refreshed);
		// After pause the pager must stay on the same item for another 3.5 seconds, which shows
		// that advancing stops when the activity pauses.
		c.pause();
		int shown = pager.getCurrentItem();
		long paused = System.currentTimeMillis() + 3500;
		waitFor("a paused while", () -> System.currentTimeMillis() > paused);
		assertEquals(shown, pager.getCurrentItem());

		// The first banner starts no activity when clicked. The second opens the article screen,
		// whose title loads asynchronously.
		banner(pager, 0).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		banner(pager, 1).performClick();
		NewVlaueActivity a = open(main, NewVlaueActivity.class);
		waitFor("banner article", () -> text(a, R.id.new_value_title).equals("新春活动详情"));

		banner(pager, 2).performClick();
		assertTrue(webPage(started(main, HdWebViewActivity.class)).contains("资金由第三方支付机构托管"));

		// Without a login, the fourth banner toasts and starts nothing. After loginAs, the same
		// click starts the web screen with the news URL. The intent shows up only later, so the
		// test polls for it.
		banner(pager, 3).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		loginAs("13800000001", "123456");
		banner(pager, 3).performClick();
		waitFor("activity page", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent page = started(main, HdWebViewActivity.class);
		assertEquals(server.baseUrl() + "/h5/news/4", page.getStringExtra("HDUrl"));
		assertTrue(webPage(page).contains("邀请好友活动"));
	}

	/**
	 * Checks the three recommended rows field by field, the newcomer image on reused rows, the
	 * project id sent on an item click, and the error view after a failed refresh.
	 */
	@Test
	public void homeRecommendedListShowsFiguresAndOpensDetails() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.home_fragment_listview);
		waitFor("recommended", () -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// Each expected string joins the six text views with a bar, in the order the ids are
		// passed to texts below.
		String[] rows = {"车辆抵押周转借款|JK20240001|10.80%|上海|20万|6个月", "新手专享体验标|XS20240001|12.00%|上海|5万|1个月", "房产抵押消费借款|JK20240002|11.50%|苏州|50万|12个月"};
		String[] ring = {"60000/200000", "5000/50000", "0/500000"};
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i], texts(row, R.id.tv_project_desc_1, R.id.tv_project_number_1, R.id.home_borrow_rate_1, R.id.home_pro_area_1,
					R.id.home_fragment_financing_amount_1, R.id.home_fragment_financing_time));
			// Only the row at index 1 has a drawable in home_xinshou_img.
			assertEquals(i == 1, ((ImageView) row.findViewById(R.id.home_xinshou_img)).getDrawable() != null);
			View rpb = row.findViewById(R.id.home_rpb);
			// Reads the ring view's private progress and max ints by reflection. For example, row
			// 0 gives 60000/200000.
			assertEquals(ring[i], field(rpb, "progress") + "/" + field(rpb, "max"));
		}
		// Row 1's view, which holds the image, is passed to row 2 as convertView. The image must
		// come back empty, so the adapter has to clear it when it reuses a row.
		View reused = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
		assertNull(((ImageView) reused.findViewById(R.id.home_xinshou_img)).getDrawable());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		// Clicking list position 1 opens details with project_id 4, so a row's position is not its
		// project id.
		assertEquals(4, started(main, ProjectDetailsActivity.class).getIntExtra("project_id", 0));

		String recommended = ConsTants.PRODUCTLISTRECOMMENDED;
		// Redirecting the recommended-list URL makes the next pull-to-refresh fail.
		ConsTants.PRODUCTLISTRECOMMENDED = ConsTants.PATH + "/rong/gone";
		try {
			drag(main.findViewById(R.id.home_fragment_refresh), 400);
			waitFor("error view", () -> main.findViewById(R.id.home_fragment_error).getVisibility() == View.VISIBLE);
			// On failure the list is emptied rather than left showing the earlier rows.
			assertEquals(0, list.getCount());
		} finally {
			ConsTants.PRODUCTLISTRECOMMENDED = recommended;
		}
	}

	/**
	 * Exercises paging forward, running out of pages, reloading on resume, pull-to-refresh,
	 * opening a row, and an empty server answer.
	 */
	@Test
	public void productListPagesRefreshesAndOpensDetails() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		((RadioGroup) main.findViewById(R.id.main_radio_group)).check(R.id.main_rb_product);
		ListView list = main.findViewById(R.id.product_list_view);
		View layout = main.findViewById(R.id.product_list_ssrl);
		// The first page holds 5 rows. Selecting the last row lets an upward drag reach the
		// load-more footer.
		waitFor("first page", () -> list.getAdapter() != null && list.getCount() == 5);
		list.setSelection(4);
		// A negative dy moves the touch upward, which is the load-more gesture; the footer text
		// changes at once, before the load ends.
		drag(layout, -400);
		assertEquals("正在加载...", text(layout, R.id.footer_text_view));
		waitFor("second page", () -> list.getCount() == 6);
		assertEquals("已结清", text(list.getAdapter().getView(5, null, list), R.id.product_item_btn));
		list.setSelection(5);
		drag(layout, -400);
		// The second page adds one row, for 6 in total. A further load finds nothing, toasts, and
		// leaves the count unchanged.
		waitForToast("没有更多");
		assertEquals(6, list.getCount());
		// Pause then resume reloads from the first page, so the count drops back to 5 and paging
		// has to work again from there.
		c.pause().resume();
		waitFor("first page again", () -> list.getCount() == 5);
		list.setSelection(4);
		drag(layout, -400);
		waitFor("second page again", () -> list.getCount() == 6);

		list.setSelection(0);
		// A positive dy at the top of the list is the pull-down refresh gesture.
		drag(layout, 400);
		assertEquals("正在刷新", text(layout, R.id.text_view));
		waitFor("refreshed first page", () -> list.getCount() == 5);
		// Calls performClick on the child view itself rather than performItemClick, so the row
		// view's own click handling is what opens project 1.
		list.getChildAt(0).performClick();
		Intent details = started(main, ProjectDetailsActivity.class);
		assertEquals(1, details.getIntExtra("project_id", 0));

		String products = ConsTants.PRODUCTLIST;
		ConsTants.PRODUCTLIST = ConsTants.PATH + "/rong/projects/2/investrecords"; // a list the server answers empty
		try {
			drag(layout, 400);
			// With the list URL swapped, a refresh that gets an empty answer clears the list to 0
			// rows.
			waitFor("emptied list", () -> list.getCount() == 0);
		} finally {
			ConsTants.PRODUCTLIST = products;
		}
	}

	@Test
	public void projectDetailsShowFiguresAndInvestOrLogin() throws IOException {
		ProjectDetailsActivity d = details(1);
		// The nine views are read in order and joined with bars. "Available" is 200000 minus the
		// 60000 invested, which is 140000.
		assertEquals("车辆抵押周转借款|编号:JK20240001|10.80%|6个月|按月付息，到期还本|已完成:30%|总额:200000元|可投:140000元|投标中",
				texts(d.findViewById(android.R.id.content), R.id.project_details_type, R.id.project_details_num, R.id.project_details_yqnh, R.id.project_details_month,
						R.id.project_details_hk_type, R.id.project_details_wancheng, R.id.project_details_all_money, R.id.project_details_ketou, R.id.project_details_btn));

		// Without a login, the invest button toasts and starts login. The intent carries the
		// "ProjectDetails" tag and the project id.
		click(d, R.id.project_details_btn);
		assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
		Intent login = started(d, LoginActivity.class);
		assertEquals("ProjectDetails", login.getStringExtra("WANT"));
		assertEquals(1, login.getIntExtra("project_id", 0));

		loginAs("13800000001", "123456");
		click(d, R.id.project_details_btn);
		assertEquals(1, started(d, InvestmentActivity.class).getIntExtra("project_id", 0));
		// Starting the invest screen also finishes the details screen.
		assertTrue(d.isFinishing());
	}

	/**
	 * Drives the interest calculator popup: the window dimming, rejected input, a computed result,
	 * reset, and close.
	 */
	@Test
	public void interestCalculatorComputesResetsAndRefusesMissingFields() {
		ProjectDetailsActivity d = details(1);
		click(d, R.id.project_details_jsq);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Opening the popup dims the activity window to alpha 0.7. Closing it restores the alpha
		// to 1.
		assertEquals(0.7f, d.getWindow().getAttributes().alpha, 0.001);
		View v = popup.getContentView();
		((EditText) v.findViewById(R.id.jsq_tzje)).setText("10000");
		((EditText) v.findViewById(R.id.jsq_yqnh)).setText("10.8");
		v.findViewById(R.id.jsq_jisuan).performClick();
		// With the duration field still empty, the calculator toasts and leaves the result at 0.
		assertEquals("请将信息填写完整", ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(v, R.id.jsq_jg));
		((EditText) v.findViewById(R.id.jsq_jxsc)).setText("30");
		v.findViewById(R.id.jsq_jisuan).performClick();
		// The result matches 10000 × 0.108 × 30 / 365 = 88.767…, shown to two decimals.
		assertEquals("88.77", text(v, R.id.jsq_jg));
		((EditText) v.findViewById(R.id.jsq_tzje)).setText(".");
		v.findViewById(R.id.jsq_jisuan).performClick();
		assertEquals("格式不正确", ShadowToast.getTextOfLatestToast());
		// Reset empties all three inputs and sets the result back to 0.
		v.findViewById(R.id.jsq_chognzhi).performClick();
		assertEquals("", text(v, R.id.jsq_tzje) + text(v, R.id.jsq_yqnh) + text(v, R.id.jsq_jxsc));
		assertEquals("0", text(v, R.id.jsq_jg));
		v.findViewById(R.id.jsq_close_btn).performClick();
		assertFalse(popup.isShowing());
		assertEquals(1f, d.getWindow().getAttributes().alpha, 0.001);
	}

	@Test
	public void productDescriptionShowsTheProject() throws IOException {
		ProjectDetailsActivity d = details(1);
		click(d, R.id.pd_project_information);
		ProductDescActivity p = open(d, ProductDescActivity.class);
		// The two date fields are taken from the project's own JSON rather than written out, and
		// must appear on screen unchanged.
		JsonObject project = data("/rong/projects/1").getAsJsonObject();
		assertEquals("车辆抵押周转借款|200000元|300000元|" + project.get("repayDate").getAsString() + "|10.80%|经营周转|" + project.get("endInvestTime").getAsString()
				+ "|借款人经营汽车维修店，名下车辆抵押借款，用于店铺周转。|身份证、户口本、车辆登记证已核实。|车辆已办理抵押登记，另有房产作为补充担保。",
				texts(p.findViewById(android.R.id.content), R.id.project_detail_info_project_name, R.id.project_detail_info_time_money, R.id.project_detail_info_reputation,
						R.id.project_detail_info_get_time, R.id.project_detail_info_lixi, R.id.project_detail_info_yongtu, R.id.project_detail_info_stop_time,
						R.id.project_detail_info_description, R.id.pro_desc_searchInfo, R.id.pro_desc_guaranteeInfo));
	}

	@Test
	public void repaymentModelListsThePlan() throws IOException {
		ProjectDetailsActivity d = details(1);
		click(d, R.id.pd_hkmx);
		RepaymentModelActivity r = open(d, RepaymentModelActivity.class);
		ListView list = r.findViewById(R.id.repayment_model_list);
		waitFor("plan", () -> list.getAdapter() != null);
		assertEquals("还款模型", text(r, R.id.repayment_model_item_title));
		assertEquals(View.VISIBLE, r.findViewById(R.id.repayment_model_hkms).getVisibility());
		// The plan rows come from data.content: six interest rows followed by one principal row.
		JsonArray plan = data("/rong/projects/1/repaymodel").getAsJsonObject().getAsJsonArray("content");
		assertEquals(7, list.getCount());
		for (int i = 0; i < 7; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(plan.get(i).getAsJsonObject().get("repayDate").getAsString(), text(row, R.id.repayment_model_item_txt1));
			assertEquals(i < 6 ? "利息" : "本金", text(row, R.id.repayment_model_item_txt2));
			// Amounts use thousands separators and two decimals. The 1,800.00 interest equals
			// 200000 × 10.80% / 12.
			assertEquals(i < 6 ? "1,800.00" : "200,000.00", text(row, R.id.repayment_model_item_txt4));
		}

		String hkms = ConsTants.HKMS;
		// With the plan URL redirected, a freshly opened screen shows its error view and hides the
		// loading view.
		ConsTants.HKMS = ConsTants.PATH + "/rong/gone/";
		try {
			click(d, R.id.pd_hkmx);
			RepaymentModelActivity failed = open(d, RepaymentModelActivity.class);
			waitFor("error view", () -> failed.findViewById(R.id.repayment_model_error).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, failed.findViewById(R.id.repayment_model_loading).getVisibility());
		} finally {
			ConsTants.HKMS = hkms;
		}
	}

	/**
	 * Covers the bid record list: masking, paging, refresh, a failed load on both an open screen
	 * and a new one, recovery, and a project with no bids.
	 */
	@Test
	public void bidRecordsPageAndRefresh() throws IOException {
		ProjectDetailsActivity d = details(1);
		click(d, R.id.pd_tbqk);
		RepaymentModelActivity r = open(d, RepaymentModelActivity.class);
		ListView list = r.findViewById(R.id.repayment_model_list);
		View layout = r.findViewById(R.id.repayment_model_ssr);
		waitFor("bid records", () -> list.getAdapter() != null);
		assertEquals("投标情况", text(r, R.id.repayment_model_item_title));
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("2,000.00", text(row, R.id.repayment_model_item_txt2));
		// The investor's phone number keeps its first three and last four digits, with the middle
		// masked.
		assertEquals("138****0001", text(row, R.id.repayment_model_item_txt4));
		drag(layout, -400);
		// The single existing record is all there is, so an upward drag toasts straight away.
		assertEquals("没用更多", ShadowToast.getTextOfLatestToast());

		loginAs("13800000001", "123456");
		// Five new 100-unit investments make six records in all. The refreshed first page shows
		// five of them.
		for (int i = 0; i < 5; i++)
			invest(1, 100);
		drag(layout, 400);
		waitFor("refreshed records", () -> list.getCount() == 5);
		String tbqk = ConsTants.TBQK;
		// While TBQK is redirected, a load-more on the open screen and a newly opened screen both
		// fail, and both must show their error view.
		ConsTants.TBQK = ConsTants.PATH + "/rong/gone/";
		// The variable is declared outside the try so the polling lambda and the code after
		// finally can both use it.
		final RepaymentModelActivity failed;
		try {
			drag(layout, -400);
			click(d, R.id.pd_tbqk);
			failed = open(d, RepaymentModelActivity.class);
			waitFor("error views", () -> r.findViewById(R.id.repayment_model_error).getVisibility() == View.VISIBLE
					&& failed.findViewById(R.id.repayment_model_error).getVisibility() == View.VISIBLE);
		} finally {
			ConsTants.TBQK = tbqk;
		}
		View failedLayout = failed.findViewById(R.id.repayment_model_ssr);
		// With TBQK restored, the failed screen gets an upward drag and then a pull-down. The
		// refresh brings five records and hides the error view.
		drag(failedLayout, -400);
		drag(failedLayout, 400);
		waitFor("records after the error", () -> ((ListView) failed.findViewById(R.id.repayment_model_list)).getCount() == 5);
		assertEquals(View.GONE, failed.findViewById(R.id.repayment_model_error).getVisibility());
		// The original screen, whose load-more failed, retries and gets the sixth record. The next
		// pull finds no more and toasts.
		drag(layout, -400);
		waitFor("second page", () -> list.getCount() == 6);
		assertEquals(View.GONE, r.findViewById(R.id.repayment_model_error).getVisibility());
		drag(layout, -400);
		waitForToast("没有更多");
		assertEquals(6, list.getCount());

		ProjectDetailsActivity noBids = details(2);
		click(noBids, R.id.pd_tbqk);
		RepaymentModelActivity none = open(noBids, RepaymentModelActivity.class);
		// Project 2 has no bid records, so the screen shows its empty-state view.
		waitFor("no bids", () -> none.findViewById(R.id.repayment_model_null).getVisibility() == View.VISIBLE);
	}

	@Test
	public void borrowerInfoShowsTheBorrowerOrToastsAMissingOne() {
		ProjectDetailsActivity d = details(1);
		click(d, R.id.pd_give_back_money_model);
		LoanMessageActivity l = open(d, LoanMessageActivity.class);
		waitFor("borrower", () -> !text(l, R.id.loan_message_idCard).isEmpty());
		assertEquals("3101**********1234|男|35|上海|已婚|无|200000元|经营周转", texts(l.findViewById(android.R.id.content), R.id.loan_message_idCard, R.id.loan_message_gender,
				R.id.loan_message_age, R.id.loan_message_address, R.id.loan_message_marry, R.id.loan_message_action, R.id.loan_message_all_money, R.id.loan_message_purpose));

		// A borrower id with no record makes the screen toast instead of filling its fields.
		Robolectric.buildActivity(LoanMessageActivity.class, new Intent(l, LoanMessageActivity.class).putExtra("borrowerid", "B9999")).setup();
		waitForToast("信息不存在");
	}

	@Test
	public void riskWarningShowsItsText() {
		ProjectDetailsActivity d = details(1);
		click(d, R.id.pd_about_information);
		RiskWarningActivity w = open(d, RiskWarningActivity.class);
		assertTrue(text(w, R.id.risk_warning_txt).contains("本产品不等同于银行存款"));
		click(w, R.id.loan_message_back);
		assertTrue(w.isFinishing());
	}

	@Test
	public void protectMeasureShowsBothSides() {
		ProtectMeasureActivity p = protect(1);
		// Project 1 opens on the bt_DC side. Switching to bt_BDC replaces all seven fields, and
		// switching back restores the first side.
		assertEquals(R.id.bt_DC, ((RadioGroup) p.findViewById(R.id.rg_protect_measure)).getCheckedRadioButtonId());
		assertEquals("车辆抵押", text(p, R.id.tv_guarantee_name));
		assertEquals("250000元", text(p, R.id.tv_property_index));
		click(p, R.id.bt_BDC);
		assertEquals("房产抵押|借款人配偶|住宅一套，建筑面积89平方米|他项权证已办理|上海市浦东新区|1200000元|房产抵押", texts(p.findViewById(android.R.id.content), R.id.tv_guarantee_name,
				R.id.tv_property_belong, R.id.tv_property_nature, R.id.tv_property_structure, R.id.tv_property_addr, R.id.tv_property_index, R.id.tv_property_mortgage));
		click(p, R.id.bt_DC);
		assertEquals("车辆抵押", text(p, R.id.tv_guarantee_name));
	}

	@Test
	public void protectMeasureMissingSideShowsNoInformation() {
		// Project 2 has only the bt_BDC side, so the screen opens on it. Choosing bt_DC toasts and
		// blanks the name field.
		ProtectMeasureActivity p = protect(2);
		assertEquals(R.id.bt_BDC, ((RadioGroup) p.findViewById(R.id.rg_protect_measure)).getCheckedRadioButtonId());
		assertEquals("住宅抵押", text(p, R.id.tv_guarantee_name));
		click(p, R.id.bt_DC);
		assertEquals("无信息", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(p, R.id.tv_guarantee_name));
		click(p, R.id.bt_BDC);
		assertEquals("住宅抵押", text(p, R.id.tv_guarantee_name));

		// Clearing the toasts ensures the toast checked below comes from project 3's screen, which
		// has no information on either side.
		ShadowToast.reset();
		p = protect(3);
		assertEquals("", text(p, R.id.tv_guarantee_name));
		click(p, R.id.bt_BDC);
		assertEquals("无信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guaranteeMeasuresSwitchTabs() {
		GuaranteeMeasureActivity g = Robolectric.buildActivity(GuaranteeMeasureActivity.class).setup().get();
		ViewGroup content = g.findViewById(R.id.guarantee_layout_content);
		// Each tab adds its page to the content container. topPage reads the last child, which is
		// the one drawn on top.
		assertTrue(topPage(content).startsWith("担保措施"));
		click(g, R.id.bt_mortgage);
		assertTrue(topPage(content).startsWith("抵押措施"));
		click(g, R.id.bt_guarantee);
		assertTrue(topPage(content).startsWith("担保措施"));
		click(g, R.id.guarantee_measure_back);
		assertTrue(g.isFinishing());
	}

	@Test
	public void followUsShowsItsPage() {
		GiveAttentionActivity g = Robolectric.buildActivity(GiveAttentionActivity.class).setup().get();
		assertNotNull(((ImageView) g.findViewById(R.id.attention_imageView)).getDrawable());
		click(g, R.id.give_attention_back);
		assertTrue(g.isFinishing());
	}

	@Test
	public void registrationAgreementOpensFromRegister() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(reg, R.id.register_go_agreement);
		RegistAgreement a = open(reg, RegistAgreement.class);
		assertTrue(pageText(a.getWindow().getDecorView()).contains("用户注册协议"));
		click(a, R.id.regist_agreement_back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void integralMallTabShowsItsPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.main_radio_group)).check(R.id.main_rb_mall);
		// Runs pending main-looper work from the tab switch so the mall page exists before its
		// text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pageText(main.findViewById(R.id.main_viewpager)).contains("积分商城即将上线"));
	}

	/** The invest-window rule, the same in the list adapter and the details screen. */
	@Test
	public void investWindowRuleInBothPlaces() throws Exception {
		// Both methods must return 2 up to and including the start time, 1 between start and end,
		// and 3 after end. An empty time must throw ParseException.
		String start = "2024-05-01 10:00:00", end = "2024-05-08 10:00:00";
		// Both DateCompare methods are static, so method references adapt them to Window and one
		// set of assertions runs against each.
		for (Window w : new Window[] {ProductListAdapter::DateCompare, ProjectDetailsActivity::DateCompare}) {
			assertEquals(2, w.at("2024-04-30 23:59:59", start, end));
			assertEquals(2, w.at(start, start, end));
			assertEquals(1, w.at("2024-05-01 10:00:01", start, end));
			assertEquals(1, w.at("2024-05-08 09:59:59", start, end));
			assertEquals(3, w.at("2024-05-08 10:00:01", start, end));
			assertThrows(ParseException.class, () -> w.at("", start, end));
		}
	}

	@Test
	public void progressPercentageTruncatesInListAndDetails() throws IOException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.product_list_view);
		waitFor("products", () -> list.getAdapter() != null && list.getCount() == 5);
		// The list shows whole percentages, and each progress bar's value is the invested amount
		// itself.
		String[] percent = {"30%", "0%", "42%", "10%", "100%"};
		int[] invested = {60000, 0, 42000, 5000, 150000};
		for (int i = 0; i < 5; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(percent[i], text(row, R.id.product_item_wc));
			assertEquals(invested[i], ((ProgressBar) row.findViewById(R.id.product_item_pg)).getProgress());
		}
		loginAs("13800000001", "123456");
		// Project 4 had 5000 of 50000 invested. Adding 4900 gives 9900, which is 19.8% and shows
		// as 19%, so the value is truncated. The remaining amount is 50000 − 9900 = 40100.
		invest(4, 4900);
		ProjectDetailsActivity d = details(4);
		assertEquals("已完成:19%", text(d, R.id.project_details_wancheng));
		assertEquals("可投:40100元", text(d, R.id.project_details_ketou));
	}

	@Test
	public void statusButtonsFollowStatusAndWindow() throws IOException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.product_list_view);
		waitFor("products", () -> list.getAdapter() != null && list.getCount() == 5);
		String[] buttons = {"投标中", "即将开始", "标的超时", "投标中", "还款中"};
		for (int i = 0; i < 5; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(buttons[i], text(row, R.id.product_item_btn));
			// Only the repaying row gets the grey background. Every other status, including
			// not-started and timed-out, keeps the red one.
			assertEquals(i == 4 ? R.drawable.huise_btn : R.drawable.red_btn, shadowOf(row.findViewById(R.id.product_item_btn).getBackground()).getCreatedFromResId());
			// Only the row at index 3 shows product_item_img.
			assertEquals(i == 3, row.findViewById(R.id.product_item_img).getVisibility() == View.VISIBLE);
		}

		loginAs("13800000001", "123456");
		ProjectDetailsActivity d = details(2);
		assertEquals("即将开始", text(d, R.id.project_details_btn));
		click(d, R.id.project_details_btn);
		// A not-yet-open project's button toasts its start time followed by a fixed suffix, and
		// starts nothing.
		assertEquals(data("/rong/projects/2").getAsJsonObject().get("startInvestTime").getAsString() + "投标开始", ShadowToast.getTextOfLatestToast());
		d = details(3);
		assertEquals("标的超时", text(d, R.id.project_details_btn));
		click(d, R.id.project_details_btn);
		assertEquals("标的超时", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());
		d = details(5);
		assertEquals("还款中", text(d, R.id.project_details_btn));
		// A repaying project's button is made unclickable.
		assertFalse(d.findViewById(R.id.project_details_btn).isClickable());
	}

	@Test
	public void unknownProjectShowsTheErrorView() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProjectDetailsActivity.class).putExtra("project_id", 99);
		ProjectDetailsActivity d = Robolectric.buildActivity(ProjectDetailsActivity.class, i).setup().get();
		// Project 99 is not on the server, so the screen shows its error view. The information
		// button then starts nothing.
		waitFor("error view", () -> d.findViewById(R.id.project_detail_error).getVisibility() == View.VISIBLE);
		click(d, R.id.pd_project_information);
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	/**
	 * Gives the two DateCompare methods one callable type. Declaring throws Exception lets the
	 * checked ParseException reach assertThrows.
	 */
	private interface Window {
		int at(String now, String start, String end) throws Exception;
	}

	private static ProjectDetailsActivity details(int id) {
		// Builds details the way the product list launches it, with the from tag and the id. The
		// poll waits until the project number text is filled.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProjectDetailsActivity.class).putExtra("from", "productListFragment").putExtra("project_id", id);
		ProjectDetailsActivity d = Robolectric.buildActivity(ProjectDetailsActivity.class, i).setup().get();
		waitFor("project " + id, () -> !text(d, R.id.project_details_num).isEmpty());
		return d;
	}

	private static ProtectMeasureActivity protect(int project) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProtectMeasureActivity.class).putExtra("project_id", project).putExtra("borrowerid", "B1001");
		ProtectMeasureActivity p = Robolectric.buildActivity(ProtectMeasureActivity.class, i).setup().get();
		// Returns once the loading view is gone, so callers read fields after the guarantee
		// request has been handled.
		waitFor("guarantees", () -> p.findViewById(R.id.pro_meas_loading).getVisibility() == View.GONE);
		return p;
	}

	private static <T extends Activity> T open(Activity from, Class<T> to) {
		// Builds the target activity from the intent its launcher recorded, which consumes that
		// intent.
		return Robolectric.buildActivity(to, started(from, to)).setup().get();
	}

	private static Intent started(Activity from, Class<?> to) {
		// getNextStartedActivity removes the intent it returns, so each call sees the following
		// launch. The target class is checked before the intent is returned.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Builds the web screen for the intent and opens the URL it loads, as its WebView would. */
	private static String webPage(Intent i) throws IOException {
		HdWebViewActivity h = Robolectric.buildActivity(HdWebViewActivity.class, i).setup().get();
		// Robolectric's WebView only records the loaded URL. After checking it equals the HDUrl
		// extra, the page body is fetched with a plain GET.
		String url = shadowOf((WebView) h.findViewById(R.id.hd_web_view_web)).getLastLoadedUrl();
		assertEquals(i.getStringExtra("HDUrl"), url);
		return request("GET", url, null);
	}

	/** The banner page for the pager item, as laid out on screen. */
	private static View banner(ViewPager pager, int item) {
		// Jumps to the item without animation and idles so layout settles. The page on screen is
		// the child whose left edge equals the pager's scroll offset, because a child's index does
		// not give its item position.
		pager.setCurrentItem(item, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		throw new AssertionError("no banner page on screen");
	}

	private static String texts(View root, int... ids) {
		StringJoiner j = new StringJoiner("|");
		// Each view's text is trimmed before joining, so padding spaces in the layout do not
		// affect the expected strings.
		for (int id : ids)
			j.add(text(root, id).trim());
		return j.toString();
	}

	private static String topPage(ViewGroup content) {
		return pageText(content.getChildAt(content.getChildCount() - 1));
	}

	private static String pageText(View v) {
		// Collects all TextView text depth-first in child order, including subclasses such as
		// buttons. Views that are neither text nor groups contribute an empty string.
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(pageText(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** A drag on the view by real touch events, once the spinners of an earlier drag have ended. */
	private static void drag(View v, float dy) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// The gesture starts from the view's centre: a down event, ten moves 10 ms apart each
		// adding dy/10, and an up at 120 ms. For example, dy −400 ends 400 pixels above the
		// centre.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	private static JsonObject json(String s) {
		return JsonParser.parseString(s).getAsJsonObject();
	}

	private static com.google.gson.JsonElement data(String path) throws IOException {
		return json(request("GET", path, null)).get("data");
	}

	private static int field(Object o, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at the object's exact class, so a field declared on a
		// superclass is not found and the call throws.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(o);
	}

	/** An investment as the app's invest screen and the ChinaPnR page make it, for the stored login. */
	private static void invest(int project, int amount) throws IOException {
		// Posts the project and amount as a form with the stored access token as a bearer header.
		// The reply's data field is a URL-encoded page address. Fetching the decoded address is
		// the step whose page must report success.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/rong/chinapnr/initiativetender").openConnection();
		c.setRequestProperty("Authorization", "bearer " + SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), SystemVariables.ACCESS_TOKEN, ""));
		c.setDoOutput(true);
		c.getOutputStream().write(("ordProject=" + project + "&ordAmt=" + amount).getBytes(StandardCharsets.UTF_8));
		String page = json(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).get("data").getAsString();
		assertTrue(request("GET", URLDecoder.decode(page, StandardCharsets.UTF_8), null).contains("投资成功"));
	}
}
