package com.alrebex.rongronglc.utils;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.io.File;

public class ImageLoadUtil {

	/**
	 * Fade-in options, used both for the saved file and for the direct load after an error.
	 */
	private static final ImageOptions IMAGE = new ImageOptions.Builder().setFadeIn(true).build();
	// The avatar keeps its address after an upload, so it skips the memory cache.
	private static final ImageOptions HEAD = new ImageOptions.Builder().setCircular(true).setUseMemCache(false).build();

	/** Saves the image once in rongdais/Cache/img, where the More tab measures and clears the cache, and binds the saved file. */
	public static void loadimage(Context context, final String url, final ImageView imageView) {
		// File name is the MD5 hex of the url, so one url always maps to one file and is
		// downloaded once.
		final File file = new File(Environment.getExternalStorageDirectory(), "rongdais/Cache/img/" + MD5Utils.md5(url));
		// The tag records which url this view wants now; both callbacks compare against it.
		imageView.setTag(url);
		if (file.exists()) {
			x.image().bind(imageView, file.getAbsolutePath(), IMAGE);
			return;
		}
		// Drops a recycled view's previous picture while the download runs.
		imageView.setImageDrawable(null);
		RequestParams params = new RequestParams(url);
		params.setSaveFilePath(file.getPath());
		x.http().get(params, new Callback.CommonCallback<File>() {
			@Override
			public void onSuccess(File result) {
				// A reused list row may have been given another image while this one downloaded.
				if (url.equals(imageView.getTag())) {
					x.image().bind(imageView, result.getAbsolutePath(), IMAGE);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Another view may be saving the same image right now: this one loads it directly.
				if (url.equals(imageView.getTag())) {
					x.image().bind(imageView, url, IMAGE);
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	public static void Headloadimage(Context context, String url, ImageView imageView) {
		// Bound straight from the url with circular, no-memory-cache options; never saved under
		// the cache folder.
		x.image().bind(imageView, url, HEAD);
	}
}
