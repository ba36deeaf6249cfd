/*
 * Reply to requesting or checking an SMS code, with the same fields as the recovery reply: result
 * string, error text and the guid naming the code.
 */
package com.obletix.eprint.entity;

/**
 * 获取/校验短信验证码返回结果
 */
public class GetcheckcodeRes {

	/** 结果，1-成功 0-失败 */
	private String result;
	/** 错误信息 */
	private String errorMsg;
	/** 验证码标识 */
	private String guid;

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

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

}
