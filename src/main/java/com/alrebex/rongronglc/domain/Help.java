/*
 * Gson model of data.content rows, each with an id, a title and a desc.
 */
package com.alrebex.rongronglc.domain;

import java.util.List;

public class Help {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {

		private List<ContentBean> content;

		public List<ContentBean> getContent() {
			return content;
		}

		public static class ContentBean {

			private int id;
			private String title;
			private String desc;

			public int getId() {
				return id;
			}

			public String getTitle() {
				return title;
			}

			public String getDesc() {
				return desc;
			}
		}
	}
}
