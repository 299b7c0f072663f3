package com.sellerio.shop.my.model;

/**
 * One push message kept for the message centre: its title, text and arrival time in seconds.
 */
public class PushBean {

	private long id;
	private String title;
	private String content;
	private long time;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
