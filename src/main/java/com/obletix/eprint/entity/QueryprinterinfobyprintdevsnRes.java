/*
 * Result of looking up printers by device serial number: a success string, an error message and
 * the matching printers.
 */
package com.obletix.eprint.entity;

import java.util.List;

/**
 * 按设备号查询打印机返回结果
 */
public class QueryprinterinfobyprintdevsnRes {

	/** "true" 成功 */
	private String success;
	/** 错误信息 */
	private String errorMsg;
	/** 打印机列表 */
	private List<PrinterInfoExt> printerList;

	/**
	 * success is the string "true" rather than a boolean or "1", so check it with
	 * "true".equals(...).
	 */
	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public List<PrinterInfoExt> getPrinterList() {
		return printerList;
	}

	public void setPrinterList(List<PrinterInfoExt> printerList) {
		this.printerList = printerList;
	}

}
