/*
 * Keeps the running Application in a static field and sets up xUtils in onCreate, before any
 * screen calls x.http().
 */
package com.alrebex.rongronglc.base;

import android.app.Application;

import org.xutils.x;

public class MyApplication extends Application {

	/**
	 * This is null until onCreate runs.
	 */
	private static MyApplication application;

	public static MyApplication getApplication() {
		return application;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		x.Ext.init(this);
	}
}
