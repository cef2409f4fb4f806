/*
 * Holds a project's repayment schedule as a list of entries, each with its project id, date, type,
 * remaining amount and a repayed flag. The flag stays false when the value is absent.
 */
package com.alrebex.rongronglc.domain;

import java.util.List;

public class TBGKvalue {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean {

		private int projectId;
		private String repayDate;
		private String repayType;
		private String restAmt;
		private boolean repayed;

		public int getProjectId() {
			return projectId;
		}

		public String getRepayDate() {
			return repayDate;
		}

		public String getRepayType() {
			return repayType;
		}

		public String getRestAmt() {
			return restAmt;
		}

		public boolean isRepayed() {
			return repayed;
		}
	}
}
