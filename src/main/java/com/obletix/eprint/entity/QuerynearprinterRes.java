/*
 * Result of the nearby-printer query: a result flag and PrinterListOld records, which lack the
 * price list that PrinterList adds.
 */
package com.obletix.eprint.entity;

import java.util.List;

/**
 * 附近打印机查询返回结果
 */
public class QuerynearprinterRes {

	/** 结果，1-成功 0-失败 */
	private String result;
	/** 打印机列表 */
	private List<PrinterListOld> printerList;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<PrinterListOld> getPrinterList() {
		return printerList;
	}

	public void setPrinterList(List<PrinterListOld> printerList) {
		this.printerList = printerList;
	}

}
