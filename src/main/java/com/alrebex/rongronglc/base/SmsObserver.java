package com.alrebex.rongronglc.base;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.alrebex.rongronglc.utils.ConsTants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Watches the SMS store and hands the code of the newest inbox message to the handler.
public class SmsObserver extends ContentObserver {

	/**
	 * Four to six digits with no digit on either side. "code 123456." gives 123456, while a run of
	 * seven digits gives nothing.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private final Activity activity;
	private final Handler handler;

	public SmsObserver(Activity activity, Handler handler) {
		super(handler);
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor;
		try {
			// Only the body column is read, newest message first.
			cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[]{"body"}, null, null, "date desc");
		} catch (SecurityException e) {
			// READ_SMS not granted: the code is typed by hand.
			return;
		}
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				Matcher matcher = CODE.matcher(cursor.getString(0));
				if (matcher.find()) {
					// The handler gets what = SMS_SERVER_WANT, with the digits as obj.
					handler.obtainMessage(ConsTants.SMS_SERVER_WANT, matcher.group()).sendToTarget();
				}
			}
		} finally {
			cursor.close();
		}
	}
}
