package com.alrebex.rongronglc.fragment;

import android.os.Handler;
import android.os.Looper;

import com.alrebex.rongronglc.base.MyApplication;
import com.alrebex.rongronglc.utils.MyToastUtils;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Shows the outcome of a share as a toast, posted to the main thread since the share SDK may
 * report from another one.
 */
public class OneKeyShareCallback implements PlatformActionListener {

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Each of the three outcomes shows its own toast through show.
		show("分享成功");
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		show("分享失败");
	}

	@Override
	public void onCancel(Platform platform, int action) {
		show("取消分享");
	}

	private void show(final String text) {
		// Posting to the main looper puts the toast on the UI thread whichever thread reported.
		// The application context means no activity is needed.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				MyToastUtils.getShortToastByString(MyApplication.getApplication(), text);
			}
		});
	}
}
