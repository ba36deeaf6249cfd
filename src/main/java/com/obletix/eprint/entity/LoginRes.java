/*
 * Login reply: a result string with error text, plus the token and user code; all four are strings
 * and null until set, so the result must be compared as text.
 */
package com.obletix.eprint.entity;

/**
 * 登录返回结果
 */
public class LoginRes {

	/** 结果，1-成功 0-失败 */
	private String result;
	/** 错误信息 */
	private String errorMsg;
	/** 登录令牌 */
	private String token;
	/** 会员代码 */
	private String userCode;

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

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

}
