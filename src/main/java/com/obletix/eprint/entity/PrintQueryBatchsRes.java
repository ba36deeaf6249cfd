/*
 * Holds one page of batch print orders, adding the order list to the paging fields inherited from
 * PageBaseRes.
 */
package com.obletix.eprint.entity;

import java.util.List;

/**
 * 打印机批次订单查询返回结果
 */
public class PrintQueryBatchsRes extends PageBaseRes {

	private static final long serialVersionUID = -3459108765112003487L;

	/** 批次订单列表 */
	private List<BatchPrintOrder> orderList;

	public List<BatchPrintOrder> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<BatchPrintOrder> orderList) {
		this.orderList = orderList;
	}

}
