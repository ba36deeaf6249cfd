/*
 * Plain holder for one recharge offer: the amount paid in and the bonus amount, both kept as
 * strings with no parsing done here.
 */
package com.obletix.eprint.entity;

/**
 * 充值活动
 */
public class ActiveList {

	/** 充值金额 */
	private String inpourAmount;
	/** 赠送金额 */
	private String presentAmount;

	public String getInpourAmount() {
		return inpourAmount;
	}

	public void setInpourAmount(String inpourAmount) {
		this.inpourAmount = inpourAmount;
	}

	public String getPresentAmount() {
		return presentAmount;
	}

	public void setPresentAmount(String presentAmount) {
		this.presentAmount = presentAmount;
	}

}
