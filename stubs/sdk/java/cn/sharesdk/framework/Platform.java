// Stand-in for ShareSDK: a share platform, known by its name, and the parameters of one share.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static class ShareParams {
		private final HashMap<String, Object> map = new HashMap<>();

		public void setTitle(String title) { map.put("title", title); }
		public String getTitle() { return (String) map.get("title"); }
		public void setTitleUrl(String titleUrl) { map.put("titleUrl", titleUrl); }
		public void setText(String text) { map.put("text", text); }
		public void setImageUrl(String imageUrl) { map.put("imageUrl", imageUrl); }
		public String getImageUrl() { return (String) map.get("imageUrl"); }
		public void setUrl(String url) { map.put("url", url); }
		public String getUrl() { return (String) map.get("url"); }
		public void setSite(String site) { map.put("site", site); }
		public void setSiteUrl(String siteUrl) { map.put("siteUrl", siteUrl); }
		public void setShareType(int shareType) { map.put("shareType", shareType); }

		public HashMap<String, Object> toMap() {
			return new HashMap<>(map);
		}
	}
}
