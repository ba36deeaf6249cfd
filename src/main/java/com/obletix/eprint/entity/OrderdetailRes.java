/*
 * Serializable full view of one order: the result and error text of the query, the order header
 * fields shared with OrderList, the payment type, the list of FileList lines, print progress and a
 * print status. All scalar fields are strings, so counts, amounts and the millisecond date need
 * parsing before comparison or arithmetic. Being Serializable lets the whole object, file list
 * included, be stored or passed on as one value.
 */
package com.obletix.eprint.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情返回结果
 */
public class OrderdetailRes implements Serializable {

	private static final long serialVersionUID = 8620178469935725153L;

	/** 结果，1-成功 0-失败 */
	private String result;
	/** 错误信息 */
	private String errorMsg;
	/** 订单号 */
	private String orderNo;
	/** 下单时间（毫秒） */
	private String orderDate;
	/** 打印类型 */
	private String printType;
	/** 付款方式 */
	private String paymentType;
	/** 文件列表 */
	private List<FileList> fileList;
	/** 打印总数 */
	private String totalCount;
	/** 已打印数 */
	private String succCount;
	/** 金额 */
	private String amount;
	/** 优惠金额 */
	private String discount;
	/** 订单状态 */
	private String orderStatus;
	/** 打印状态，3-完成 4-失败 */
	private String printStatus;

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

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getPrintType() {
		return printType;
	}

	public void setPrintType(String printType) {
		this.printType = printType;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	/**
	 * Returns the stored list itself, so changes to it show in this object; null until set.
	 */
	public List<FileList> getFileList() {
		return fileList;
	}

	public void setFileList(List<FileList> fileList) {
		this.fileList = fileList;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * Read together with totalCount for progress, e.g. succCount "3" against totalCount "5" means
	 * three of five printed so far.
	 */
	public String getSuccCount() {
		return succCount;
	}

	public void setSuccCount(String succCount) {
		this.succCount = succCount;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getPrintStatus() {
		return printStatus;
	}

	public void setPrintStatus(String printStatus) {
		this.printStatus = printStatus;
	}

}
