/*
 * Plain bean for one book: code, name, summary, price and file type.
 */
package com.obletix.eprint.entity;

import java.math.BigDecimal;

/**
 * 图书
 */
public class Book {

	/** 书码 */
	private String productCode;
	/** 书名 */
	private String productName;
	/** 简介 */
	private String remarks;
	/** 价格 */
	private BigDecimal price;
	/** 文件类型 */
	private String fileType;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	/**
	 * Price is a BigDecimal, unlike the string amounts in the order and recharge beans, so it can
	 * be compared or summed without parsing; it is null until set.
	 */
	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

}
