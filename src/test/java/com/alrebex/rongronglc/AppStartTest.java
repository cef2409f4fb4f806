/*
 * Starts the main activity under Robolectric, waits for the home list and the banner dot row to
 * fill, and prints each recommended row. It then selects each bottom tab and checks where the main
 * pager lands. The test expects 4 banners, 3 recommended rows, and pager items 1, 2 and 4 for the
 * product, mall and more tabs. The personal tab is expected to start the login screen instead of
 * showing item 3.
 */
package com.alrebex.rongronglc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alrebex.rongronglc.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: MainActivity under Robolectric against the server replacement; prints what the home screen shows. */
public class AppStartTest extends ServerTest {

	@Test
	public void startShowsHomeAndSwitchesTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.home_fragment_listview);
		LinearLayout dots = main.findViewById(R.id.ll_point_group);
		// Home data arrives asynchronously. The poll waits until the adapter is set and at least
		// one dot exists, because counts read earlier would come from an empty screen.
		waitFor("home screen", () -> list.getAdapter() != null && dots.getChildCount() > 0);

		ViewPager banner = main.findViewById(R.id.viewPager_v4);
		System.out.println("Home screen: " + dots.getChildCount() + " banners, showing page " + banner.getCurrentItem());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing a null convertView makes the adapter inflate a fresh row, so each printed
			// row carries only that position's data.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + text(row, R.id.tv_project_desc_1) + " " + text(row, R.id.tv_project_number_1) + "  "
					+ text(row, R.id.home_borrow_rate_1) + "  " + text(row, R.id.home_fragment_financing_amount_1) + "  "
					+ text(row, R.id.home_fragment_financing_time) + "  " + text(row, R.id.home_pro_area_1));
		}
		assertEquals(4, dots.getChildCount());
		assertEquals(3, list.getAdapter().getCount());

		RadioGroup tabs = main.findViewById(R.id.main_radio_group);
		ViewPager pager = main.findViewById(R.id.main_viewpager);
		tabs.check(R.id.main_rb_product);
		ListView products = main.findViewById(R.id.product_list_view);
		// The product list fills only after the tab is selected. The poll waits for at least one
		// row before the pager position is checked.
		waitFor("product list", () -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
		assertEquals(1, pager.getCurrentItem());

		tabs.check(R.id.main_rb_mall);
		assertEquals(2, pager.getCurrentItem());
		tabs.check(R.id.main_rb_more);
		// Polls until the more page's view can be found in the activity's hierarchy, then checks
		// that the pager is on item 4.
		waitFor("more screen", () -> main.findViewById(R.id.more_fragment_banben) != null);
		assertEquals(4, pager.getCurrentItem());

		tabs.check(R.id.main_rb_personal);
		// With no stored login, the personal tab starts the login activity. The assertion after
		// this only requires that the pager has not moved to item 3.
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(pager.getCurrentItem() != 3);
	}
}
