/*
 * Logs info messages under one fixed tag; String.valueOf turns a null message into "null".
 */
package com.alrebex.rongronglc.utils;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "rongronglc";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
