/*
 * Result of sending feedback: only the "1"/"0" result flag comes back.
 */
package com.obletix.eprint.entity;

/**
 * 意见反馈返回结果
 */
public class SendfeedbackproblemsRes {

	/** 结果，1-成功 0-失败 */
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
