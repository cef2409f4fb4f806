/*
 * Loads the friend list once on start, and again from the retry button in the error view. Each
 * load is a GET with the cached bearer token, and Gson maps the reply into the private nested
 * classes below. A 401 reply refreshes the token pair, reloads both fields and loads again. Any
 * other failure shows the error view.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.domain.RefreshToken;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的好友: the users registered with this user's invite code, by mobile and registration time.
 */
public class BuddyListActivity extends Activity {

	/**
	 * Loading shows during each request, error shows after a failure other than 401, and null is
	 * the list's empty view.
	 */
	private View message_list_loading, message_list_error, message_list_null;
	private ListView message_list;
	/**
	 * Set only on success, before the adapter that reads it is attached.
	 */
	private List<Buddy> buddies;
	private String token;
	private String refresh;

	/**
	 * Gson fills these private fields by reflection, so the field names must match the JSON keys
	 * of the reply's data.content.
	 */
	private static class BuddyList {
		private Data data;

		private static class Data {
			private List<Buddy> content;
		}
	}

	private static class Buddy {
		private String mobile;
		private String registerTime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buddy_list);
		findViewById(R.id.buddy_list_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		message_list_loading = findViewById(R.id.message_list_loading);
		message_list_null = findViewById(R.id.message_list_null);
		message_list_error = findViewById(R.id.message_list_error);
		message_list_error.findViewById(R.id.page_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initData();
			}
		});
		message_list = (ListView) findViewById(R.id.message_list);
		// Both tokens are cached here and replaced only after a successful refresh.
		token = SharedPreferencesUtils.getString(this, SystemVariables.ACCESS_TOKEN, "");
		refresh = SharedPreferencesUtils.getString(this, SystemVariables.REFRESH_TOKEN, "");
		initData();
	}

	private void initData() {
		// Each load, including a retry, starts with loading shown and error hidden.
		message_list_loading.setVisibility(View.VISIBLE);
		message_list_error.setVisibility(View.GONE);
		RequestParams params = new RequestParams(ConsTants.MY_BUDDY_LIST);
		params.addHeader("Authorization", "bearer " + token);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				buddies = new Gson().fromJson(result, BuddyList.class).data.content;
				// The empty view is set before the adapter, so an empty content list shows
				// message_list_null rather than a blank list.
				message_list.setEmptyView(message_list_null);
				message_list.setAdapter(new MyAdapter());
				message_list_loading.setVisibility(View.GONE);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				message_list_loading.setVisibility(View.GONE);
				// On a 401 only the refresh runs; if it fails, neither the list nor the error view
				// is shown.
				if (ex instanceof HttpException && ((HttpException) ex).getCode() == 401) {
					new RefreshToken(BuddyListActivity.this, refresh, new RefreshToken.SuccessToken() {
						@Override
						public void success() {
							// The fields are reloaded from preferences before the retry, because
							// initData takes its header from token.
							token = SharedPreferencesUtils.getString(BuddyListActivity.this, SystemVariables.ACCESS_TOKEN, "");
							refresh = SharedPreferencesUtils.getString(BuddyListActivity.this, SystemVariables.REFRESH_TOKEN, "");
							initData();
						}

						@Override
						public void error() {
						}
					});
				} else {
					message_list_error.setVisibility(View.VISIBLE);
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

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return buddies.size();
		}

		@Override
		public Object getItem(int position) {
			return buddies.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's id is its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A view is inflated only when no recycled row is given; both texts are set on
				// every call so a reused row never shows old values.
				convertView = View.inflate(BuddyListActivity.this, R.layout.item_message_center_notice, null);
			}
			Buddy buddy = buddies.get(position);
			((TextView) convertView.findViewById(R.id.message_center_notice_title_tv)).setText(buddy.mobile);
			((TextView) convertView.findViewById(R.id.message_center_notice_detail_tv)).setText("注册时间：" + buddy.registerTime);
			return convertView;
		}
	}
}
