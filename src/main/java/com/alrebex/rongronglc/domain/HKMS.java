/*
 * Gson model of data.content rows with repay date, repay type and repay amount. It carries no page
 * count.
 */
package com.alrebex.rongronglc.domain;

import java.util.List;

public class HKMS {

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

			private String repayDate;
			private String repayType;
			private String repayAmt;

			public String getRepayDate() {
				return repayDate;
			}

			public String getRepayType() {
				return repayType;
			}

			public String getRepayAmt() {
				return repayAmt;
			}
		}
	}
}
