/*
 * Result of the printer order query: status and error fields, paging position as Integers, and one
 * page of extended orders.
 */
package com.obletix.eprint.entity;

import java.util.List;

/**
 * 打印机订单查询返回结果
 */
public class QueryprinterorderRes {

	/** 结果，1-成功 0-失败 */
	private String result;
	/** 错误信息 */
	private String errorMsg;
	/** 总页数 */
	private Integer totalPage;
	/** 当前页 */
	private Integer pageNumber;
	/** 订单列表 */
	private List<OrderExt> orderList;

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
	 * These are Integer, not int: a page count that was never set stays null, and unboxing it into
	 * an int throws NullPointerException.
	 */
	public Integer getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(Integer totalPage) {
		this.totalPage = totalPage;
	}

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

	public List<OrderExt> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<OrderExt> orderList) {
		this.orderList = orderList;
	}

}
