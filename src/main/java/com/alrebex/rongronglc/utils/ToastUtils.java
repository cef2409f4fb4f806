/*
 * Shows toasts from any thread. Each method checks whether the current thread is named "main" and
 * either shows the toast at once or posts the same work to the activity's UI thread through
 * runOnUiThread.
 */
package com.alrebex.rongronglc.utils;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtils {

	public static void show(final Activity activity, final String text, final int length){
		if("main".equalsIgnoreCase(Thread.currentThread().getName())){
			Toast.makeText(activity, text, length).show();
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, text, length).show();
				}
			});
		}
	}
	/**
	 * With no duration given, this overload delegates to MyToastUtils.getShortToastByString rather
	 * than building the Toast itself.
	 */
	public static void show(final Activity activity, final String text){
		if("main".equalsIgnoreCase(Thread.currentThread().getName())){
			MyToastUtils.getShortToastByString(activity, text);
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MyToastUtils.getShortToastByString(activity, text);
				}
			});
		}
	}
}
