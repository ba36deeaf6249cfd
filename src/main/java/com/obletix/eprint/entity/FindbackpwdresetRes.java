/*
 * Reply to the reset step of password recovery, carrying only the result string and the error
 * message.
 */
package com.obletix.eprint.entity;

/**
 * 找回密码重置返回结果
 */
public class FindbackpwdresetRes {

	/** 结果，1-成功 0-失败 */
	private String result;
	/** 错误信息 */
	private String errorMsg;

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

}
