/*
 * Gson model of a version reply under data. versionCode is a string and appUrl is the download
 * address.
 */
package com.alrebex.rongronglc.domain;

public class CheckVersion {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {

		private String versionCode;
		private String appUrl;

		public String getVersionCode() {
			return versionCode;
		}

		public String getAppUrl() {
			return appUrl;
		}
	}
}
