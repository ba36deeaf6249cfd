/*
 * Result of submitting an order: a result flag, an error message and the identifiers of the new
 * order.
 */
package com.obletix.eprint.entity;

/**
 * 提交订单返回结果
 */
public class SubmitorderRes {

	/** 结果，1-成功 0-失败 */
	private String result;
	/** 错误信息 */
	private String errorMsg;
	/** 订单号 */
	private String orderNo;
	/** 二维码标识 */
	private String authCode;
	/** 打印订单号 */
	private String printOrderNo;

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

	/**
	 * Three identifiers come back: the order number, the QR code marker and a separate print order
	 * number, each kept as text.
	 */
	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getPrintOrderNo() {
		return printOrderNo;
	}

	public void setPrintOrderNo(String printOrderNo) {
		this.printOrderNo = printOrderNo;
	}

}
