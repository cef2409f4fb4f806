/*
 * Holds a list of protection measures under a data key, each a DataBean of eight strings with
 * getters only. The list and any field are null when absent, and nothing here converts or checks
 * them.
 */
package com.alrebex.rongronglc.domain;

import java.util.List;

public class ProtectMeasure {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean {

		private String type;
		private String title;
		private String belong;
		private String desc;
		private String right;
		private String location;
		private String valuation;
		private String mortType;

		public String getType() {
			return type;
		}

		public String getTitle() {
			return title;
		}

		public String getBelong() {
			return belong;
		}

		public String getDesc() {
			return desc;
		}

		public String getRight() {
			return right;
		}

		public String getLocation() {
			return location;
		}

		public String getValuation() {
			return valuation;
		}

		public String getMortType() {
			return mortType;
		}
	}
}
