/*
 * Holds the five tab fragments and keeps the pager and the radio buttons in step both ways. A
 * checked button moves the pager, and each finished pager update checks the matching button again.
 * Both paths pass through the listener, so the token check on the personal tab applies to taps and
 * swipes alike. The token is read from preferences on each check rather than cached. A login or
 * refresh done on another screen is therefore seen here. Results from other screens either return
 * to the home tab or start an avatar upload, which retries once a token refresh succeeds.
 */
package com.alrebex.rongronglc;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alrebex.rongronglc.activities.LoginActivity;
import com.alrebex.rongronglc.base.BaseFragment;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.domain.MyDialog;
import com.alrebex.rongronglc.domain.RefreshToken;
import com.alrebex.rongronglc.fragment.HomeFragment;
import com.alrebex.rongronglc.fragment.IntegralMallFragment;
import com.alrebex.rongronglc.fragment.MoreFragment;
import com.alrebex.rongronglc.fragment.PersonalCenterFragment;
import com.alrebex.rongronglc.fragment.ProductListFragment;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.MyToastUtils;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Start screen: five tabs in a ViewPager, switched by the RadioGroup under it and following it.
 * The personal tab needs a stored token, else the login screen opens; the avatar picked from
 * that tab comes back here and is uploaded.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Index of personalCenterFragment in fragmentList and of its button among the RadioGroup's
	 * children; both orders must stay the same for this value to hold.
	 */
	private static final int PERSONAL = 3;

	private ViewPager main_viewpager;
	private RadioGroup main_radio_group;
	private List<BaseFragment> fragmentList;
	private PersonalCenterFragment personalCenterFragment;
	/**
	 * Last tab position the listener accepted; it is re-checked when the personal tab is refused.
	 */
	private int index = 0;
	/**
	 * Shown only once the picture stream is open, and dismissed in onFinished.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Without a token the personal figures stay unloaded, so a neighbouring tab does not ask
		// for them and end in a failed token refresh.
		PersonalCenterFragment.canShow = !getToken().equals("");
		dialog = MyDialog.createLoadingDialog(this, "上传中..");

		// Kept as a field so the upload callback can reload it after a successful upload.
		personalCenterFragment = new PersonalCenterFragment();
		// The order of the adds fixes each page's position, and the listener uses the button's
		// child index directly as that position.
		fragmentList = new ArrayList<>();
		fragmentList.add(new HomeFragment());
		fragmentList.add(new ProductListFragment());
		fragmentList.add(new IntegralMallFragment());
		fragmentList.add(personalCenterFragment);
		fragmentList.add(new MoreFragment());

		main_viewpager = (ViewPager) findViewById(R.id.main_viewpager);
		main_viewpager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
		main_radio_group = (RadioGroup) findViewById(R.id.main_radio_group);
		main_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The child index is used, not the view id; checking the fourth button gives 3,
				// which is PERSONAL.
				int position = group.indexOfChild(group.findViewById(checkedId));
				if (position == PERSONAL) {
					if (getToken().equals("")) {
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
						intent.putExtra("WANT", "MainActivity");
						startActivity(intent);
						// Puts the check back on the previous button so the personal one does not
						// stay selected. That check re-enters this listener with the old position
						// and only sets the pager to it again.
						showTab(index);
						return;
					}
					// From here on the personal figures may load.
					PersonalCenterFragment.canShow = true;
				}
				index = position;
				main_viewpager.setCurrentItem(index);
			}
		});
	}

	/**
	 * Gives "" when no token is stored, and every caller compares against "".
	 */
	private String getToken() {
		return SharedPreferencesUtils.getString(this, SystemVariables.ACCESS_TOKEN, "");
	}

	/**
	 * Checking a button that is already checked fires no change, so the listener only runs when
	 * the selection really moves.
	 */
	private void showTab(int position) {
		((RadioButton) main_radio_group.getChildAt(position)).setChecked(true);
	}

	// LoginActivity comes back here after a login, which always starts from the personal tab.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// With a stored token it goes to the personal tab; without one it goes back to home.
		showTab(getToken().equals("") ? 0 : PERSONAL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10: logout in SetingActivity, started by PersonalCenterFragment.
		if (resultCode == 10) {
			showTab(0);
		} else if (resultCode == RESULT_OK && requestCode == 1) {
			// Request 1 brings no URI, so the picture is read from the fixed file head.jpg in
			// rongdais/Cache on external storage.
			upHeadImg(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/rongdais/Cache", "head.jpg")));
		} else if (resultCode == RESULT_OK && requestCode == 2 && data != null) {
			// Request 2 carries the picture's URI in data, hence the null check.
			upHeadImg(data.getData());
		}
	}

	// 上传头像: the picture is read again from its URI on each try, so a retry after a token
	// refresh sends it whole.
	private void upHeadImg(final Uri uri) {
		RequestParams params = new RequestParams(ConsTants.UPHEAD_IMG);
		params.addHeader("Authorization", "bearer " + getToken());
		params.setMultipart(true);
		try {
			// If the URI cannot be opened, a toast is shown and the method returns before the
			// dialog is shown.
			params.addBodyParameter("file", getContentResolver().openInputStream(uri), "image/jpeg", "head.jpg");
		} catch (FileNotFoundException e) {
			MyToastUtils.getShortToastByString(this, "图片读取失败");
			return;
		}
		dialog.show();
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				MyToastUtils.getShortToastByString(MainActivity.this, "头像上传成功");
				// init_ye runs only while the fragment is attached to this activity.
				if (personalCenterFragment.isAdded()) {
					personalCenterFragment.init_ye();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// On a 401 response the stored refresh token is traded for a new pair, and success
				// calls upHeadImg again, which reads the new token through getToken. If the
				// refresh fails, nothing more is done here.
				if (ex instanceof HttpException && ((HttpException) ex).getCode() == 401) {
					String refresh = SharedPreferencesUtils.getString(MainActivity.this, SystemVariables.REFRESH_TOKEN, "");
					new RefreshToken(MainActivity.this, refresh, new RefreshToken.SuccessToken() {
						@Override
						public void success() {
							upHeadImg(uri);
						}

						@Override
						public void error() {
						}
					});
				} else {
					MyToastUtils.getShortToastByString(MainActivity.this, "头像上传失败");
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// This runs after both success and error, so on a 401 the dialog closes and the
				// retry shows it again.
				dialog.dismiss();
			}
		});
	}

	class MainPagerAdapter extends FragmentPagerAdapter {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The same instances are returned every time; the list owns them.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			// This runs after every page change, swipes included. It checks the current page's
			// button so the listener applies its token rule. For example, swiping to page 3
			// without a token opens the login screen and returns to index.
			showTab(main_viewpager.getCurrentItem());
		}
	}
}
