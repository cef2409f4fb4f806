/*
 * Holds one page of transactions: data carries the content list, each entry with time, amount and
 * user id as strings. totalPages, used for paging, stays 0 when absent.
 */
package com.alrebex.rongronglc.domain;

import java.util.List;

public class TBQK {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {

		private List<ContentBean> content;
		private int totalPages;

		public List<ContentBean> getContent() {
			return content;
		}

		public int getTotalPages() {
			return totalPages;
		}

		public static class ContentBean {

			private String transTime;
			private String transAmt;
			private String usrId;

			public String getTransTime() {
				return transTime;
			}

			public String getTransAmt() {
				return transAmt;
			}

			public String getUsrId() {
				return usrId;
			}
		}
	}
}
