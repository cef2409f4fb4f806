/*
 * Gson model of one detail reply under data: title, creation time and content, with no picture.
 */
package com.alrebex.rongronglc.domain;

public class NoticeValue {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {

		private String title;
		private String createTime;
		private String content;

		public String getTitle() {
			return title;
		}

		public String getCreateTime() {
			return createTime;
		}

		public String getContent() {
			return content;
		}
	}
}
