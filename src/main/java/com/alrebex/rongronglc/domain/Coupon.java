/*
 * Gson model whose data is a top-level array of coupons with name, amount, minimum investment and
 * expiry.
 */
package com.alrebex.rongronglc.domain;

import java.util.List;

public class Coupon {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean {

		private String name;
		private String amount;
		private String minInvestAmt;
		private String expireDate;
		/**
		 * This is false when the key is absent.
		 */
		private boolean expired;

		public String getName() {
			return name;
		}

		public String getAmount() {
			return amount;
		}

		public String getMinInvestAmt() {
			return minInvestAmt;
		}

		public String getExpireDate() {
			return expireDate;
		}

		public boolean isExpired() {
			return expired;
		}
	}
}
