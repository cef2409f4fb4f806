/*
 * Reads and writes one private preferences file named config, which is looked up again on every
 * call.
 */
package com.alrebex.rongronglc.utils;

import android.content.Context;
import android.content.SharedPreferences;

// The app's settings file (login tokens, invite code, flags); clearSP empties it on logout.
public class SharedPreferencesUtils {

	private static final String NAME = "config";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String key, String value) {
		// apply() writes to disk in the background, but the next get already sees the new
		// in-memory value.
		sp(context).edit().putString(key, value).apply();
	}

	public static String getString(Context context, String key, String defValue) {
		// defValue comes back when the key is absent, so a key removed by clearSP reads as the
		// caller's default, for example "".
		return sp(context).getString(key, defValue);
	}

	public static void saveInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).apply();
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static void clearSP(Context context) {
		sp(context).edit().clear().apply();
	}
}
