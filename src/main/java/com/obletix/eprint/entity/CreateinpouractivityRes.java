/*
 * Reply to creating a recharge order: a result string and error text, the new order number, and a
 * string map of arguments for the payment institution.
 */
package com.obletix.eprint.entity;

import java.util.Map;

/**
 * 创建充值订单返回结果
 */
public class CreateinpouractivityRes {

	/** 结果，1-成功 0-失败 */
	private String result;
	/** 错误信息 */
	private String errorMsg;
	/** 充值订单号 */
	private String inpourOrderNo;
	/** 支付机构参数 */
	private Map<String, String> instArguments;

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

	public String getInpourOrderNo() {
		return inpourOrderNo;
	}

	public void setInpourOrderNo(String inpourOrderNo) {
		this.inpourOrderNo = inpourOrderNo;
	}

	/**
	 * Returns the stored map itself, not a copy, so a caller's changes show in this object.
	 */
	public Map<String, String> getInstArguments() {
		return instArguments;
	}

	public void setInstArguments(Map<String, String> instArguments) {
		this.instArguments = instArguments;
	}

}
