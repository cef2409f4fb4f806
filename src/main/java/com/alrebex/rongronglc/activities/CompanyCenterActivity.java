/*
 * Hosts one list fragment in company_center_content. ActivityListFragment customises
 * NewsCentralFragment2 by overriding the list URL, the from() tag and the row view. Each row shows
 * only the article's picture.
 */
package com.alrebex.rongronglc.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.domain.ArticleList;
import com.alrebex.rongronglc.fragment.NewsCentralFragment2;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.ImageLoadUtil;

/**
 * 活动中心: the activities, each shown by its picture; a row opens the activity in
 * NewVlaueActivity.
 */
public class CompanyCenterActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_center);
		findViewById(R.id.company_center_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A recreated activity gets its list fragment back from the fragment manager.
		if (savedInstanceState == null) {
			// A second add after recreation would stack a duplicate list.
			getSupportFragmentManager().beginTransaction().add(R.id.company_center_content, new ActivityListFragment()).commit();
		}
	}

	/**
	 * Public and static, so the fragment manager can build it again through its no-argument
	 * constructor when the screen is restored.
	 */
	public static class ActivityListFragment extends NewsCentralFragment2 {

		@Override
		protected String listUrl() {
			return ConsTants.ACTIVITY_LIST;
		}

		@Override
		protected String from() {
			return "CompanyCenter";
		}

		@Override
		protected View getRowView(ArticleList.ContentBean article, View convertView) {
			if (convertView == null) {
				// A recycled row is reused, and only the picture is set on it; the title and time
				// are not shown.
				convertView = View.inflate(context, R.layout.item_company_center, null);
			}
			ImageLoadUtil.loadimage(context, article.getPic(), (ImageView) convertView.findViewById(R.id.company_cneter_news_iv));
			return convertView;
		}
	}
}
