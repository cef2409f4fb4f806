/*
 * Shows a short toast with the given text. Callers off the main thread post to it first, as
 * OneKeyShareCallback does.
 */
package com.alrebex.rongronglc.utils;

import android.content.Context;
import android.widget.Toast;

public class MyToastUtils {

	public static void getShortToastByString(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
