/*
 * Reply after reporting a recharge result: the result string, error text and the resulting balance
 * as a string.
 */
package com.obletix.eprint.entity;

/**
 * 充值结果通知返回结果
 */
public class NotifyinpourresulRes {

	/** 结果，1-成功 0-失败 */
	private String result;
	/** 错误信息 */
	private String errorMsg;
	/** 余额 */
	private String balance;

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

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

}
