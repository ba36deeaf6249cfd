/*
 * Message bean with notifier, content and a date held as a string of milliseconds, so showing it
 * needs parsing to a long first.
 */
package com.obletix.eprint.entity;

/**
 * 消息
 */
public class MailList {

	/** 通知人 */
	private String notifier;
	/** 内容 */
	private String content;
	/** 时间（毫秒） */
	private String date;

	public String getNotifier() {
		return notifier;
	}

	public void setNotifier(String notifier) {
		this.notifier = notifier;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
