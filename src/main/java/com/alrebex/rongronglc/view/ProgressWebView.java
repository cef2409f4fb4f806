/*
 * Adds a horizontal ProgressBar as a child of the WebView and drives it from the page's load
 * progress.
 */
package com.alrebex.rongronglc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

// A WebView with a thin loading bar along its top edge.
public class ProgressWebView extends WebView {

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// The bar is 3dp high at (0, 0); WebView's absolute LayoutParams take width, height, x and
		// y.
		addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (3 * getResources().getDisplayMetrics().density), 0, 0));
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar hides at 100 and shows again when the next page reports progress below
				// 100.
				progressBar.setVisibility(newProgress < 100 ? VISIBLE : GONE);
			}
		});
	}
}
