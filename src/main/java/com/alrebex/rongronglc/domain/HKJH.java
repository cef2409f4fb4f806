/*
 * Gson model of a paged reply. data.content holds rows of project title, repay date, repay type
 * and rest amount, and totalPages gives the page count.
 */
package com.alrebex.rongronglc.domain;

import java.util.List;

public class HKJH {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {

		private List<ContentBean> content;
		/**
		 * This is 0 when the reply has no totalPages.
		 */
		private int totalPages;

		public List<ContentBean> getContent() {
			return content;
		}

		public int getTotalPages() {
			return totalPages;
		}

		public static class ContentBean {

			private String projectTitle;
			private String repayDate;
			private String repayType;
			private String restAmt;

			public String getProjectTitle() {
				return projectTitle;
			}

			public String getRepayDate() {
				return repayDate;
			}

			public String getRepayType() {
				return repayType;
			}

			public String getRestAmt() {
				return restAmt;
			}
		}
	}
}
