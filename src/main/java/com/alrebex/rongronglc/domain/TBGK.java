/*
 * Holds one page of the user's investments: data wraps a content list of ContentBean entries. Each
 * entry names the project by id, title and serial number, with the invest time, rate, amount, and
 * the amounts repaid and remaining. projectId and investAmt are ints; the other amounts stay
 * strings exactly as received.
 */
package com.alrebex.rongronglc.domain;

import java.util.List;

public class TBGK {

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

			private int projectId;
			private String projectTitle;
			private String projectSerialNo;
			private String investTime;
			private String borrowRateDesc;
			private int investAmt;
			private String repayedAmt;
			private String restAmt;
			private String message;

			public int getProjectId() {
				return projectId;
			}

			public String getProjectTitle() {
				return projectTitle;
			}

			public String getProjectSerialNo() {
				return projectSerialNo;
			}

			public String getInvestTime() {
				return investTime;
			}

			public String getBorrowRateDesc() {
				return borrowRateDesc;
			}

			public int getInvestAmt() {
				return investAmt;
			}

			public String getRepayedAmt() {
				return repayedAmt;
			}

			public String getRestAmt() {
				return restAmt;
			}

			public String getMessage() {
				return message;
			}
		}
	}
}
