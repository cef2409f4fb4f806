package com.alrebex.rongronglc.utils;

import android.app.Activity;

public class ToastUtils {

	public static void show(final Activity activity, final String text, int length){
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
