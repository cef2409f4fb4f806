/*
 * Gson model of a paged reply. data.content holds rows of time, description, flag and amount, and
 * totalPages gives the page count.
 */
package com.alrebex.rongronglc.domain;

import java.util.List;

public class JIAOYIJILU {

	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {

		private List<ContentEntity> content;
		/**
		 * This is 0 when absent.
		 */
		private int totalPages;

		public List<ContentEntity> getContent() {
			return content;
		}

		public int getTotalPages() {
			return totalPages;
		}

		public static class ContentEntity {

			private String transTime;
			private String ordDesc;
			private String flag;
			private String transAmt;

			public String getTransTime() {
				return transTime;
			}

			public String getOrdDesc() {
				return ordDesc;
			}

			public String getFlag() {
				return flag;
			}

			public String getTransAmt() {
				return transAmt;
			}
		}
	}
}
