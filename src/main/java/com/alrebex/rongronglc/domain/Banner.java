/*
 * Gson model whose data is a top-level array. Each entry has an id, a picture, a flag and a URL.
 */
package com.alrebex.rongronglc.domain;

import java.util.List;

public class Banner {

	private List<DataEntity> data;

	public List<DataEntity> getData() {
		return data;
	}

	public static class DataEntity {

		private int id;
		private String pic;
		private String flag;
		private String url;

		public int getId() {
			return id;
		}

		public String getPic() {
			return pic;
		}

		public String getFlag() {
			return flag;
		}

		public String getUrl() {
			return url;
		}
	}
}
