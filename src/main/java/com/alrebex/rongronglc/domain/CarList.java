/*
 * Gson model whose data is a top-level array of cards. Each card has a bank name and icon, a
 * description and an id.
 */
package com.alrebex.rongronglc.domain;

import java.util.List;

public class CarList {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean {

		/**
		 * isDefault and expressFlag are strings, not booleans, and are kept as sent.
		 */
		private String isDefault;
		private String cardDesc;
		private String cardId;
		private String expressFlag;
		private String bankName;
		private String bankIcon;

		public String getIsDefault() {
			return isDefault;
		}

		public String getCardDesc() {
			return cardDesc;
		}

		public String getCardId() {
			return cardId;
		}

		public String getExpressFlag() {
			return expressFlag;
		}

		public String getBankName() {
			return bankName;
		}

		public String getBankIcon() {
			return bankIcon;
		}
	}
}
