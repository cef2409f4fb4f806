/*
 * Gson model of personal details under data. Every field is a string, age included.
 */
package com.alrebex.rongronglc.domain;

public class LoanMessage {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {

		private String idNo;
		private String sex;
		private String age;
		private String hometown;
		private String marriage;
		private String legal;

		public String getIdNo() {
			return idNo;
		}

		public String getSex() {
			return sex;
		}

		public String getAge() {
			return age;
		}

		public String getHometown() {
			return hometown;
		}

		public String getMarriage() {
			return marriage;
		}

		public String getLegal() {
			return legal;
		}
	}
}
