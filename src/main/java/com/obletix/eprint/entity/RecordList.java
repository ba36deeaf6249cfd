/*
 * Describes one inpour record: its type, status, order number, amounts, resulting balance, date,
 * user code and payment status. It is a plain mutable bean, and every field is a String that
 * setters store unchanged, null included.
 */
package com.obletix.eprint.entity;

public class RecordList {
	private String inpourType;
	private String inpourStatus;
	private String inpourOrderNo;
	private String inpourAmount;
	private String totalAmount;
	private String balance;
	/**
	 * Held as text rather than a date type, so ordering or comparing records by date needs parsing
	 * first.
	 */
	private String inpourDate;
	private String userCode;
	
	
	/**
	 * Kept separately from inpourStatus, and the class does not relate the two.
	 */
	private String paymentStatus;
	
	
	/**
	 * Each amount is a separate String, with no check that the amounts add up to totalAmount or
	 * balance.
	 */
	private String presentAmount;
	

	public String getUserCode() {
		return userCode;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
	public String getInpourType() {
		return inpourType;
	}
	public void setInpourType(String inpourType) {
		this.inpourType = inpourType;
	}
	public String getPaymentStatus() {
		return paymentStatus;
	}
	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}
	public String getInpourStatus() {
		return inpourStatus;
	}
	public void setInpourStatus(String inpourStatus) {
		this.inpourStatus = inpourStatus;
	}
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
	public String getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getInpourDate() {
		return inpourDate;
	}
	public void setInpourDate(String inpourDate) {
		this.inpourDate = inpourDate;
	}
	public String getInpourOrderNo() {
		return inpourOrderNo;
	}
	public void setInpourOrderNo(String inpourOrderNo) {
		this.inpourOrderNo = inpourOrderNo;
	}
	
}
