/*
 * Stand-in for Umeng's share SDK (not served by any registry): a web page to share, with its
 * title and description (the thumbnail is not shown, see UMImage).
 */
package com.umeng.socialize.media;

public class UMWeb {

	private final String url;
	private String title;
	private String description;

	public UMWeb(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setThumb(UMImage thumb) {
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
