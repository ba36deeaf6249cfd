/*
 * Password-change reply; unlike the BaseRes subclasses it reports status as a result string, not a
 * boolean flag.
 */
package com.obletix.eprint.entity;

/**
 * 修改密码返回结果
 */
public class ChangepwdRes {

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
