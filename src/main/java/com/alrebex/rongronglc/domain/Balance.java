/*
 * Gson model of an account reply: a top-level code plus a data object of account figures and the
 * avatar.
 */
package com.alrebex.rongronglc.domain;

public class Balance {

	/**
	 * This is 0 when the reply has no code.
	 */
	private int code;
	private DataBean data;

	public int getCode() {
		return code;
	}

	public DataBean getData() {
		return data;
	}

	public static class DataBean {

		private String userId;
		private String name;
		/**
		 * All amounts stay strings as sent, and no arithmetic is done on them here.
		 */
		private String avlBal;
		private String frzBal;
		private String pendingInterestAmt;
		private String pendingInvestAmt;
		private String totalAcctBal;
		private String chinapnrAcctBal;
		private String avatar;

		public String getUserId() {
			return userId;
		}

		public String getName() {
			return name;
		}

		public String getAvlBal() {
			return avlBal;
		}

		public String getFrzBal() {
			return frzBal;
		}

		public String getPendingInterestAmt() {
			return pendingInterestAmt;
		}

		public String getPendingInvestAmt() {
			return pendingInvestAmt;
		}

		public String getTotalAcctBal() {
			return totalAcctBal;
		}

		public String getChinapnrAcctBal() {
			return chinapnrAcctBal;
		}

		public String getAvatar() {
			return avatar;
		}
	}
}
