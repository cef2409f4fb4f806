/*
 * Holds the recommended projects under a data key as a list of DataEntity rows. Each row has an
 * int id and amount; strings for type, rate, area, title, serial and period; and an investing part
 * that reuses ProductValue's InvestingBean.
 */
package com.alrebex.rongronglc.domain;

import java.util.List;

public class RecommendProject {

	private List<DataEntity> data;

	public List<DataEntity> getData() {
		return data;
	}

	public static class DataEntity {

		private int id;
		private String type;
		private String borrowRateDesc;
		private String area;
		private String title;
		private String serialNo;
		private int borrowAmt;
		private String borrowPeriod;
		/**
		 * Null when the row carries no investing part.
		 */
		private ProductValue.DataBean.InvestingBean investing;

		public int getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public String getBorrowRateDesc() {
			return borrowRateDesc;
		}

		public String getArea() {
			return area;
		}

		public String getTitle() {
			return title;
		}

		public String getSerialNo() {
			return serialNo;
		}

		public int getBorrowAmt() {
			return borrowAmt;
		}

		public String getBorrowPeriod() {
			return borrowPeriod;
		}

		public ProductValue.DataBean.InvestingBean getInvesting() {
			return investing;
		}
	}
}
