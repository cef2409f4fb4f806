/*
 * Drives the "more" tab and the settings screen through Robolectric against the test server held
 * by ServerTest, and checks that each entry opens the right screen and shows what the server
 * serves. Most tests start from moreTab, click an entry, and turn the recorded start intent into a
 * live activity with open and started. List screens are then read through loaded, and article
 * screens through tap and html. Some tests point a static ConsTants URL at a dead port or an
 * unknown path, and they restore it in finally because later tests share that field. feedbackOf
 * and field read the server's private state by reflection to see what reached it.
 */
package com.alrebex.rongronglc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.alrebex.rongronglc.activities.AboutRTDActivity;
import com.alrebex.rongronglc.activities.BuddyListActivity;
import com.alrebex.rongronglc.activities.CompanyCenterActivity;
import com.alrebex.rongronglc.activities.FeedbackActivity;
import com.alrebex.rongronglc.activities.HelpCenterActivity;
import com.alrebex.rongronglc.activities.MessageCentralActivity2;
import com.alrebex.rongronglc.activities.NewVlaueActivity;
import com.alrebex.rongronglc.activities.SetingActivity;
import com.alrebex.rongronglc.fragment.HomeFragment;
import com.alrebex.rongronglc.fragment.ShareContentCustomizeDemo;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;
import com.baidu.location.BDLocation;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The jobs of the more tab and the settings: messages, company center, help, about, feedback, share, cache, version, invite code, inviters, location. */
public class MoreJobsTest extends ServerTest {

	/**
	 * Builds a fresh MainActivity and switches the bottom radio group to the more tab. It then
	 * waits until the version row exists, which marks that the more fragment's view is laid out.
	 * Without that wait, lookups on the tab's views would return null.
	 */
	private static MainActivity moreTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.main_radio_group)).check(R.id.main_rb_more);
		waitFor("more screen", () -> main.findViewById(R.id.more_fragment_banben) != null);
		return main;
	}

	/** Clicks the view and builds the activity it starts. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		click(from, id);
		return started(from, type);
	}

	/**
	 * Robolectric records a started activity instead of launching it, so this pops the next
	 * recorded intent and checks that it targets the expected class. It then builds that class
	 * from the same intent so the extras arrive. Each call consumes one intent, and if nothing was
	 * started, getComponent throws a NullPointerException.
	 */
	private static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The adapter being set is the sign that the list's request has finished. The list itself is
	 * looked up at once, so the id must already be in the given tree.
	 */
	private static ListView loaded(View root, int id) {
		ListView list = root.findViewById(id);
		waitFor("list", () -> list.getAdapter() != null);
		return list;
	}

	/**
	 * Builds the row view for the position and passes the position as both position and id, so the
	 * screen's item listener sees the same index. It then waits for the article's loading view to
	 * go, which marks that its content has loaded.
	 */
	private static NewVlaueActivity tap(Activity from, ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		NewVlaueActivity article = started(from, NewVlaueActivity.class);
		waitFor("article", () -> article.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		return article;
	}

	/**
	 * Idling the main looper runs what the click posted, so a dialog the button opens is already
	 * the latest dialog when the caller reads it.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The article as the WebView reads its data URL: Base64-decoded, or else unescaped up to a '#'. */
	private static String html(Activity article) {
		// The shadow keeps only the last loadData call. Data with base64 encoding is decoded as
		// UTF-8; otherwise everything from the first '#' is dropped before URL-decoding, so
		// "a%20b#x" gives "a b".
		ShadowWebView.LoadData d = shadowOf((WebView) article.findViewById(R.id.new_value_webView)).getLastLoadData();
		return "base64".equals(d.encoding) ? new String(Base64.decode(d.data, Base64.DEFAULT), StandardCharsets.UTF_8)
				: URLDecoder.decode(d.data.split("#")[0], StandardCharsets.UTF_8);
	}

	@Test
	public void messageCenterListsNewsAndNoticesAndOpensThem() {
		// The pager adapter's getItem is expected to hand back the fragments already shown,
		// because their views are read directly; a fragment that was never attached would give a
		// null view.
		MessageCentralActivity2 center = open(moreTab(), R.id.more_fragment_message_center, MessageCentralActivity2.class);
		ViewPager pager = center.findViewById(R.id.layout_content2);
		FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
		ListView news = loaded(pages.getItem(0).getView(), R.id.message_list);
		assertEquals(2, news.getAdapter().getCount());
		assertEquals("平台完成系统升级", text(news.getAdapter().getView(0, null, news), R.id.message_center_notice_title_tv));

		NewVlaueActivity article = tap(center, news, 0);
		assertEquals("详情", text(article, R.id.new_value_txt));
		assertEquals("平台完成系统升级", text(article, R.id.new_value_title));
		assertTrue(text(article, R.id.new_value_date).matches("\\d{4}-\\d\\d-\\d\\d .*"));
		// The html is the failure message, so a failed check prints the article body. The check
		// wants a full-width image rule and no height attribute left in the markup.
		assertTrue(html(article), html(article).contains("width=\"100%\"") && !html(article).contains("height"));
		waitFor("picture", () -> ((ImageView) article.findViewById(R.id.new_value_pic)).getDrawable() != null);

		// Clicking the notice radio button has to move the pager to page 1 before the notice list
		// is read.
		click(center, R.id.message_center_rb_notice);
		assertEquals(1, pager.getCurrentItem());
		ListView notices = loaded(pages.getItem(1).getView(), R.id.message_list);
		assertEquals(2, notices.getAdapter().getCount());
		NewVlaueActivity notice = tap(center, notices, 1);
		assertEquals("公告", text(notice, R.id.new_value_txt));
		assertEquals("系统维护通知", text(notice, R.id.new_value_title));
		// A notice has no picture, so the picture layout stays hidden while the text still loads.
		assertEquals(View.GONE, notice.findViewById(R.id.new_value_pic_layout).getVisibility());
		assertTrue(html(notice).contains("系统维护"));
	}
	@Test
	public void companyCenterShowsActivitiesAndOpensOne() {
		CompanyCenterActivity center = open(moreTab(), R.id.more_fragment_company_center, CompanyCenterActivity.class);
		ListView list = loaded(center.getWindow().getDecorView(), R.id.message_list);
		assertEquals(2, list.getAdapter().getCount());
		ImageView pic = list.getAdapter().getView(0, null, list).findViewById(R.id.company_cneter_news_iv);
		waitFor("activity picture", () -> pic.getDrawable() != null);

		NewVlaueActivity article = tap(center, list, 0);
		assertEquals("活动中心", text(article, R.id.new_value_txt));
		assertEquals("投资送红包", text(article, R.id.new_value_title));
		assertTrue(html(article).contains("单笔投资满一万元"));
	}

	@Test
	public void helpCenterListsHelpsAndOpensOne() {
		HelpCenterActivity help = open(moreTab(), R.id.more_help_center, HelpCenterActivity.class);
		ListView list = loaded(help.getWindow().getDecorView(), R.id.help_center_list);
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("为什么要开通汇付账户？", text(row, R.id.message_center_notice_title_tv));
		assertEquals("资金托管说明", text(row, R.id.message_center_notice_detail_tv));

		NewVlaueActivity article = tap(help, list, 1);
		assertEquals("帮助", text(article, R.id.new_value_txt));
		assertEquals("为什么要开通汇付账户？", text(article, R.id.new_value_title));
		assertEquals(View.GONE, article.findViewById(R.id.new_value_date).getVisibility());
		assertTrue(html(article).contains("汇付天下托管"));
	}

	@Test
	public void helpCenterShowsErrorWhenServerIsDownReloadsAndShowsEmptyList() throws IOException {
		// Saves the real help URL. Binding a ServerSocket to port 0 gets a free loopback port, and
		// closing it at the end of the try block leaves that port with no listener, so the help
		// request fails to connect.
		String helps = ConsTants.HELPLIST;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ConsTants.HELPLIST = "http://127.0.0.1:" + free.getLocalPort() + "/rong/helps";
		}
		try {
			HelpCenterActivity help = open(moreTab(), R.id.more_help_center, HelpCenterActivity.class);
			View error = help.findViewById(R.id.help_center_error);
			waitFor("error view", () -> error.getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, help.findViewById(R.id.help_center_loading).getVisibility());

			// The URL is restored before the retry button is clicked, so the reload reaches the
			// live server and fills the list.
			ConsTants.HELPLIST = helps;
			click(help, R.id.page_bt);
			ListView list = loaded(help.getWindow().getDecorView(), R.id.help_center_list);
			assertEquals(4, list.getAdapter().getCount());
			assertEquals(View.GONE, error.getVisibility());

			// a page past the last one is the server's empty list
			ConsTants.HELPLIST = helps + "?page=1";
			HelpCenterActivity empty = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
			ListView none = loaded(empty.getWindow().getDecorView(), R.id.help_center_list);
			assertEquals(0, none.getAdapter().getCount());
			assertEquals(View.VISIBLE, empty.findViewById(R.id.help_center_null).getVisibility());
		} finally {
			// Restores the static URL even when an assertion throws, since every later test reads
			// the same field.
			ConsTants.HELPLIST = helps;
		}
	}

	@Test
	public void aboutUsShowsItsText() {
		AboutRTDActivity about = open(moreTab(), R.id.more_fragment_about_us, AboutRTDActivity.class);
		String shown = text(about, R.id.about_rtd_text);
		// Checks both the known sentence and that no markup tag survived into the shown text; the
		// text is printed on failure.
		assertTrue(shown, shown.contains("（www.platform.example）是中国电源行业发起的互联网金融平台") && !shown.contains("<"));
		click(about, R.id.about_rtd_iv_back);
		assertTrue(about.isFinishing());
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		loginAs("13800000001", "123456");
		FeedbackActivity feedback = open(moreTab(), R.id.more_fragment_feed_back_argument, FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.feedback_et)).setText(" 希望增加短期项目 ");
		click(feedback, R.id.feedback_send);
		waitForToast("提交成功，感谢您的反馈");
		assertTrue(feedback.isFinishing());
		// The stored feedback has lost the spaces around it, so the text is trimmed before it is
		// sent.
		assertEquals(List.of("希望增加短期项目"), feedbackOf("13800000001"));
	}

	@Test
	public void feedbackRefusesEmptyTextAndRenewsAnExpiredToken() throws Exception {
		// Gives this login a token that expires at once. The lifetime goes back to 7200 s so that
		// the token renewed during the send stays valid.
		server.setAccessTokenSeconds(0);
		loginAs("13800000001", "123456");
		server.setAccessTokenSeconds(7200);
		FeedbackActivity feedback = open(moreTab(), R.id.more_fragment_feed_back_argument, FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.feedback_et)).setText("   ");
		click(feedback, R.id.feedback_send);
		// Text made only of spaces counts as empty. It is refused without a request, so the toast
		// can be read at once without waiting, and the screen stays open.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.feedback_et)).setText("好");
		click(feedback, R.id.feedback_send);
		waitForToast("提交成功，感谢您的反馈");
		assertEquals(List.of("好"), feedbackOf("13800000001"));
	}

	@Test
	public void recommendToFriendsSharesTheInviteLink() throws IOException {
		loginAs("13800000001", "123456");
		MainActivity main = moreTab();
		// The more tab stores the invite code in shared preferences once it arrives, and sharing
		// reads it from there, so the click must wait for it.
		waitFor("invite code", () -> "A1B2C3".equals(SharedPreferencesUtils.getString(main, ConsTants.INVITE_CODE, "")));
		click(main, R.id.more_fragment_send_friends);
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("分享到", shadowOf(sheet).getTitle());
		// The label of sheet item 1 is kept as a platform name so the same share can be rebuilt
		// below.
		String platform = shadowOf(sheet).getItems()[1].toString();
		shadowOf(sheet).clickOnItem(1);
		waitForToast("分享成功");

		// Calls the share customizer directly on fresh params to inspect the title, image and
		// invite link the share carries.
		Platform.ShareParams shared = new Platform.ShareParams();
		new ShareContentCustomizeDemo().onShare(new Platform(platform), shared);
		assertEquals("示例金服－行业规范的互联网金融平台!", shared.getTitle());
		assertTrue(shared.getImageUrl().endsWith(".png"));
		assertTrue(shared.getUrl().endsWith("yqhy.html?myCode=A1B2C3"));
	}

	@Test
	public void recommendAndFeedbackNeedALoginAndSharingNeedsAnInviteCode() throws IOException {
		MainActivity guest = moreTab();
		click(guest, R.id.more_fragment_send_friends);
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		// Clears the toast so the next assertion can only see the toast from the feedback click.
		ShadowToast.reset();
		click(guest, R.id.more_fragment_feed_back_argument);
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		// Neither click started an activity while logged out.
		assertNull(shadowOf(guest).getNextStartedActivity());

		loginAs("13800000002", "abc123");
		MainActivity noAccount = moreTab();
		// This user has no account opened yet, and the more tab reports it with a toast when it
		// loads.
		waitForToast("请开户");
		click(noAccount, R.id.more_fragment_send_friends);
		assertEquals("暂无邀请码！", ShadowToast.getTextOfLatestToast());
		// Without an invite code, the share sheet never opens.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cacheSizeShowsTheSavedImagesAndClearingEmptiesIt() {
		// The image cache directory under external storage, whose size the more tab shows and
		// which clearing empties.
		File img = new File(Environment.getExternalStorageDirectory(), "rongdais/Cache/img");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager banners = main.findViewById(R.id.viewPager_v4);
		// from the third banner on, all four have been on screen
		waitFor("the four banners", () -> banners.getCurrentItem() >= 2 && banners.getChildCount() == 3 && shown(banners));
		((RadioGroup) main.findViewById(R.id.main_radio_group)).check(R.id.main_rb_more);
		waitFor("more screen", () -> main.findViewById(R.id.more_fragment_banben) != null);
		// 4 × 106 = 424 bytes, and 424 / 1024 ≈ 0.414, shown with two decimals as 0.41KB.
		assertEquals("0.41KB", text(main, R.id.more_fragment_Cache)); // four banner placeholders of 106 bytes

		click(main, R.id.more_fragment_cleanCache);
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0.0KB", text(main, R.id.more_fragment_Cache));
		// The directory still exists but holds no files; list() would return null, and this line
		// would throw, if the directory itself had been removed.
		assertEquals(0, img.list().length);
	}

	/**
	 * True when every page view in the pager has a drawable on its image. A pager with no children
	 * also gives true, which is why the caller checks the child count as well.
	 */
	private static boolean shown(ViewGroup pager) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (((ImageView) pager.getChildAt(i).findViewById(R.id.company_cneter_news_iv)).getDrawable() == null)
				return false;
		return true;
	}

	@Test
	public void cacheSizeOfAMegabyteOrMoreShowsInM() throws IOException {
		File img = new File(Environment.getExternalStorageDirectory(), "rongdais/Cache/img");
		img.mkdirs();
		// 3 × 512 × 1024 = 1,572,864 bytes, which is 1.5 × 1,048,576, so the size is shown in
		// megabytes as 1.5M.
		Files.write(new File(img, "big.jpg").toPath(), new byte[3 * 512 * 1024]);
		assertEquals("1.5M", text(moreTab(), R.id.more_fragment_Cache));
	}

	@Test
	public void newerVersionDownloadsAndTheForeignSignatureIsRefused() throws ReflectiveOperationException {
		MainActivity main = moreTab();
		click(main, R.id.more_fragment_banben);
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(notice).getTitle());
		press(notice, DialogInterface.BUTTON_POSITIVE);
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在更新", shadowOf(download).getTitle());
		ProgressBar progress = download.findViewById(R.id.update_progress);

		// The download runs to 100 before the package is checked. After the check fails, the
		// progress dialog is closed and no installer intent is started on the application.
		waitForToast("安装包校验失败");
		assertEquals(100, progress.getProgress());
		assertFalse(download.isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		((Map<String, String>) field(field(server, "state"), "version")).put("apk", "gone.apk");
		click(main, R.id.more_fragment_banben);
		// The latest dialog is still the old download dialog until the new prompt appears, so the
		// wait compares against it.
		waitFor("second update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != download);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		waitForToast("下载失败");
		assertFalse(failed.isShowing());
	}

	@Test
	public void laterStopsAskingAndAnEqualVersionIsTheLatest() {
		MainActivity main = moreTab();
		click(main, R.id.more_fragment_banben);
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button ("later") dismisses the prompt.
		press(notice, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(notice.isShowing());

		// The number of log lines under this tag is counted first; a new line marks that the
		// version answer has come back. The unchanged latest dialog then shows that no new prompt
		// opened after "later".
		int answers = ShadowLog.getLogsForTag("rongronglc").size();
		click(main, R.id.more_fragment_banben);
		waitFor("version answer", () -> ShadowLog.getLogsForTag("rongronglc").size() > answers);
		assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());

		// Sets the installed version code to 2, which this test treats as equal to the offered
		// version, so the check reports that the app is up to date.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
		click(main, R.id.more_fragment_banben);
		waitForToast("已经是最新版本");
		assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());

		String check = ConsTants.CHECKVERSION;
		// A path the server does not know, so the version check fails. It is restored in finally.
		ConsTants.CHECKVERSION = ConsTants.PATH + "/rong/gone";
		try {
			click(main, R.id.more_fragment_banben);
			waitForToast("检查更新失败");
		} finally {
			ConsTants.CHECKVERSION = check;
		}
	}

	@Test
	public void settingsShowInviteCodeAndTheUsersInvited() throws IOException {
		loginAs("13800000001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.main_radio_group)).check(R.id.main_rb_personal);
		waitFor("personal screen", () -> main.findViewById(R.id.percenal_center_setting) != null);
		SetingActivity settings = open(main, R.id.percenal_center_setting, SetingActivity.class);
		// Waits until the invite code loaded from the server is on screen.
		waitFor("invite code", () -> text(settings, R.id.seting_yqm).equals("A1B2C3"));
		for (int k = 0; k < 5; k++) {
			// Registers five new mobiles, each ending in digit k, with this user's invite code.
			// Each one requests an SMS code and then registers with the code the server issued.
			String mobile = "1390000000" + k, form = "clientId=" + ConsTants.KEY + "&clientSecret=" + ConsTants.VALUE + "&mobile=" + mobile;
			request("POST", "/user/getsmscode", form);
			String code = server.smsCode(mobile);
			request("POST", "/user/register", "username=" + mobile + "&password=x&smscode=" + code + "&inviter=A1B2C3");
		}

		BuddyListActivity buddies = open(settings, R.id.seting_wodeyaoqingren, BuddyListActivity.class);
		ListView list = loaded(buddies.getWindow().getDecorView(), R.id.message_list);
		// Six invited users: the five registered here plus one already on the server. Row 5 is
		// that one, with the number masked to its first three and last four digits.
		assertEquals(6, list.getAdapter().getCount());
		View row = list.getAdapter().getView(5, null, list);
		assertEquals("138****0002", text(row, R.id.message_center_notice_title_tv));
		assertTrue(text(row, R.id.message_center_notice_detail_tv).matches("注册时间：\\d{4}-\\d\\d-\\d\\d .*"));
	}

	@Test
	public void baiduPositionReportsTheLastKnownLocation() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// A GPS fix dated now is registered as the last known location of an enabled GPS provider.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		// The home fragment is item 0 of the main pager, and its position lookup is called
		// directly.
		HomeFragment home = (HomeFragment) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter()).getItem(0);
		home.getBaiduPosition();
		// Exactly one log line under this tag is expected, and it must carry the latitude,
		// longitude and the GPS location type as its error code.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("aaa");
		assertEquals(1, logs.size());
		assertTrue(logs.get(0).msg, logs.get(0).msg.contains("纬度 : 31.2304") && logs.get(0).msg.contains("经度 : 121.4737")
				&& logs.get(0).msg.contains("错误码 : " + BDLocation.TypeGpsLocation));
	}

	/**
	 * Walks the server's user list by reflection and returns that user's feedback list, or null
	 * when no user has that mobile.
	 */
	@SuppressWarnings("unchecked")
	private static List<String> feedbackOf(String mobile) throws ReflectiveOperationException {
		for (Object user : (List<Object>) field(field(server, "state"), "users"))
			if (mobile.equals(field(user, "mobile")))
				return (List<String>) field(user, "feedback");
		return null;
	}

	/**
	 * getDeclaredField looks only in the object's own class, so a field declared in a superclass
	 * throws NoSuchFieldException.
	 */
	private static Object field(Object o, String name) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
