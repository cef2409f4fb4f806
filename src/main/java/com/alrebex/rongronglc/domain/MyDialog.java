/*
 * Builds a titleless loading dialog. It inflates dialog_loading and puts msg in its text view. The
 * caller shows and dismisses the dialog.
 */
package com.alrebex.rongronglc.domain;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alrebex.rongronglc.R;

public class MyDialog {

	public static Dialog createLoadingDialog(Context context, String msg) {
		View view = View.inflate(context, R.layout.dialog_loading, null);
		((TextView) view.findViewById(R.id.dialog_loading_msg)).setText(msg);
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// Only a touch outside is ignored; the back key can still cancel the dialog.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
