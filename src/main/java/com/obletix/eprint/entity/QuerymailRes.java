/*
 * Result of the message query: a result flag, an error message and the list of messages.
 */
package com.obletix.eprint.entity;

import java.util.List;

/**
 * 消息查询返回结果
 */
public class QuerymailRes {

	/** 结果，1-成功 0-失败 */
	private String result;
	/** 错误信息 */
	private String errorMsg;
	/** 消息列表 */
	private List<MailList> mailList;

	/**
	 * result holds the text "1" or "0"; compare it with equals, not as a number.
	 */
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public List<MailList> getMailList() {
		return mailList;
	}

	public void setMailList(List<MailList> mailList) {
		this.mailList = mailList;
	}

}
