/*
 * Serializable base for service responses carrying a success flag and an error message; the
 * download, view, group and paging results extend it with their own payload fields.
 */
package com.obletix.eprint.entity;

import java.io.Serializable;

/**
 * atm-openapi 服务返回结果基类
 */
public class BaseRes implements Serializable {

	private static final long serialVersionUID = -2307591946285174532L;

	/** 返回状态标志，true 成功，false 失败 */
	private boolean success;
	/** 错误信息 */
	private String errorMsg;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

}
