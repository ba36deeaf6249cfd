/*
 * Row bean for the order list: number, time in milliseconds, print type, status, amount and
 * discount, every field a string, so the time must be parsed to a long and the amounts to numbers
 * before use.
 */
package com.obletix.eprint.entity;

/**
 * 订单列表项
 */
public class OrderList {

	/** 订单号 */
	private String orderNo;
	/** 下单时间（毫秒） */
	private String orderDate;
	/** 打印类型 */
	private String printType;
	/** 订单状态 */
	private String orderStatus;
	/** 金额 */
	private String amount;
	/** 优惠金额 */
	private String discount;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * A millisecond timestamp as text; Long.parseLong turns it into the value a Date needs, e.g.
	 * "1000" is one second after the epoch.
	 */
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

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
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

}
