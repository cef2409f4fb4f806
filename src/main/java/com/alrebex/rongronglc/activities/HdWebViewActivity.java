/*
 * Shows the page whose URL is given as the extra HDUrl, with a back button that closes the screen.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;

import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.view.ProgressWebView;

/**
 * 活动页面: loads the page given as extra "HDUrl"; links open inside it.
 */
public class HdWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hd_web_view);
		findViewById(R.id.hd_web_view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ProgressWebView hd_web_view_web = (ProgressWebView) findViewById(R.id.hd_web_view_web);
		// Scripts and DOM storage are enabled so pages that need them can run.
		hd_web_view_web.getSettings().setJavaScriptEnabled(true);
		hd_web_view_web.getSettings().setDomStorageEnabled(true);
		hd_web_view_web.setWebViewClient(new WebViewClient());
		// The extra is passed to loadUrl as it is.
		hd_web_view_web.loadUrl(getIntent().getStringExtra("HDUrl"));
	}
}
