/*
 * Extends the PrinterListOld printer record with its price list, one PriceList entry per
 * paper-type price.
 */
package com.obletix.eprint.entity;

import java.util.List;

/**
 * 打印机分组中的打印机，带价格策略
 */
public class PrinterList extends PrinterListOld {

	/** 价格策略 */
	private List<PriceList> priceList;

	public List<PriceList> getPriceList() {
		return priceList;
	}

	public void setPriceList(List<PriceList> priceList) {
		this.priceList = priceList;
	}

}
