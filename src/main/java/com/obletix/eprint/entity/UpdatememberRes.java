/*
 * Result of updating member details: a success flag, error code and message, and the member's
 * avatar address.
 */
package com.obletix.eprint.entity;

/**
 * 会员资料修改返回结果
 */
public class UpdatememberRes {

	/** "true" 成功，"false" 失败 */
	private String success;
	/** 错误编码 */
	private String errorCode;
	/** 错误信息 */
	private String errorMsg;
	/** 头像地址 */
	private String imageUrl;

	/**
	 * This reply uses a "true"/"false" success string instead of the "1"/"0" result field that
	 * most other results use.
	 */
	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
