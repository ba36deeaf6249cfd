/*
 * Serializable line of an order detail with rate, page count and copies all as strings, so any
 * arithmetic needs parsing first; it must be Serializable because OrderdetailRes holds a list of
 * it.
 */
package com.obletix.eprint.entity;

import java.io.Serializable;

/**
 * 订单文件
 */
public class FileList implements Serializable {

	private static final long serialVersionUID = -5923467014718836201L;

	/** 单价 */
	private String printRate;
	/** 页数 */
	private String totalPage;
	/** 份数 */
	private String printCount;

	public String getPrintRate() {
		return printRate;
	}

	public void setPrintRate(String printRate) {
		this.printRate = printRate;
	}

	public String getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	public String getPrintCount() {
		return printCount;
	}

	public void setPrintCount(String printCount) {
		this.printCount = printCount;
	}

}
