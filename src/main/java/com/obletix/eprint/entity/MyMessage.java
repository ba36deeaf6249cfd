/*
 * Display-ready message row: title, content and a time string, all plain text with no parsing or
 * formatting done here.
 */
package com.obletix.eprint.entity;

/**
 * 消息列表显示项
 */
public class MyMessage {

	/** 标题 */
	private String title;
	/** 内容 */
	private String content;
	/** 时间 */
	private String timed;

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

	public String getTimed() {
		return timed;
	}

	public void setTimed(String timed) {
		this.timed = timed;
	}

}
