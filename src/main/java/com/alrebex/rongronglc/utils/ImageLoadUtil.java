package com.alrebex.rongronglc.utils;

import android.content.Context;
import android.widget.ImageView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageLoadUtil {

	private static final ImageOptions IMAGE = new ImageOptions.Builder().setFadeIn(true).build();
	// The avatar keeps its address after an upload, so it skips the memory cache.
	private static final ImageOptions HEAD = new ImageOptions.Builder().setCircular(true).setUseMemCache(false).build();

	public static void loadimage(Context context, String url, ImageView imageView) {
		x.image().bind(imageView, url, IMAGE);
	}

	public static void Headloadimage(Context context, String url, ImageView imageView) {
		x.image().bind(imageView, url, HEAD);
	}
}
