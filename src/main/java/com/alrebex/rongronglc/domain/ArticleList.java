/*
 * Gson model of a list reply shaped as data.content, an array of rows. A missing key leaves its
 * field null, or 0 for id.
 */
package com.alrebex.rongronglc.domain;

import java.util.List;

/**
 * One page of articles (news, notices or activities): the fields their lists show.
 */
public class ArticleList {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {

		private List<ContentBean> content;

		public List<ContentBean> getContent() {
			return content;
		}
	}

	/**
	 * CompanyCenterActivity's rows load getPic() into their image.
	 */
	public static class ContentBean {

		private int id;
		private String title;
		private String createTime;
		private String pic;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getCreateTime() {
			return createTime;
		}

		public String getPic() {
			return pic;
		}
	}
}
