/*
 * Result of a member's order query: status and error fields, paging position and one page of
 * orders.
 */
package com.obletix.eprint.entity;

import java.util.List;

/**
 * 会员订单查询返回结果
 */
public class QueryorderRes {

	/** 结果，1-成功 0-失败 */
	private String result;
	/** 错误信息 */
	private String errorMsg;
	/** 总页数 */
	private String totalPage;
	/** 当前页 */
	private String pageNumber;
	/** 订单列表 */
	private List<OrderList> orderList;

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
	 * Paging numbers are strings here, unlike the Integers in QueryprinterorderRes, so parse them
	 * before comparing; as text, "3" sorts after "10".
	 */
	public String getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	public String getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(String pageNumber) {
		this.pageNumber = pageNumber;
	}

	public List<OrderList> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<OrderList> orderList) {
		this.orderList = orderList;
	}

}
