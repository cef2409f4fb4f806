/*
 * Gson model of a product page under data.content. Each row holds an id, a title, a serial number,
 * the rate text and the period. It also holds the amount, type and status, the investing window
 * and a message.
 */
package com.alrebex.rongronglc.domain;

import java.util.List;

public class Product {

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
			private String serialNo;
			private String borrowRateDesc;
			private String borrowPeriod;
			/**
			 * The amount is an int, while rate, period, type and status are strings kept as sent.
			 */
			private int borrowAmt;
			/**
			 * This reuses ProductValue's nested type, so a row's investing object must have the
			 * same shape as in that reply.
			 */
			private ProductValue.DataBean.InvestingBean investing;
			private String type;
			private String status;
			/**
			 * The start and end times of the investing window are strings, not parsed here.
			 */
			private String startInvestTime;
			private String endInvestTime;
			private String message;

			public int getId() {
				return id;
			}

			public String getTitle() {
				return title;
			}

			public String getSerialNo() {
				return serialNo;
			}

			public String getBorrowRateDesc() {
				return borrowRateDesc;
			}

			public String getBorrowPeriod() {
				return borrowPeriod;
			}

			public int getBorrowAmt() {
				return borrowAmt;
			}

			public ProductValue.DataBean.InvestingBean getInvesting() {
				return investing;
			}

			public String getType() {
				return type;
			}

			public String getStatus() {
				return status;
			}

			public String getStartInvestTime() {
				return startInvestTime;
			}

			public String getEndInvestTime() {
				return endInvestTime;
			}

			public String getMessage() {
				return message;
			}
		}
	}
}
