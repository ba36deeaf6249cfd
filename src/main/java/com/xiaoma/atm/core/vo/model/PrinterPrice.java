/*
 * Holds a printer's unit price as a string.
 */
package com.xiaoma.atm.core.vo.model;

/**
 * 打印机价格
 */
public class PrinterPrice {

	/** 单价 */
	private String price;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
