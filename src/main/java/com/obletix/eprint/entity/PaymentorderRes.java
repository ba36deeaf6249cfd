/*
 * Reply to paying an order: the result string, error text and the payment order number, all
 * strings that stay null until set.
 */
package com.obletix.eprint.entity;

/**
 * 支付订单返回结果
 */
public class PaymentorderRes {

	/** 结果，1-成功 0-失败 */
	private String result;
	/** 错误信息 */
	private String errorMsg;
	/** 支付订单号 */
	private String paymentOrderNo;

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

	public String getPaymentOrderNo() {
		return paymentOrderNo;
	}

	public void setPaymentOrderNo(String paymentOrderNo) {
		this.paymentOrderNo = paymentOrderNo;
	}

}
