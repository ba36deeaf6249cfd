/*
 * Describes one printer in a list: its position, identifiers, network address, type, states,
 * remaining count and contact mobile, plus a list of ParamList entries. It is a mutable bean with
 * no logic, and each setter stores its argument unchanged.
 */
package com.obletix.eprint.entity;

import java.util.List;

public class PrinterListOld {
	/**
	 * This is a primitive int, so it reads 0 until set, unlike the String fields, which read null.
	 */
	private int index;
	/**
	 * Kept apart from printerStatus; both are free text and the class does not relate them.
	 */
	private String realStatus;
	private String printerId;
	private String printerName;
	
	private String printerCode;
	
	private String printDevSn;
	
	
	private String printerIp;
	private String printType;
	private String printerStatus;
	/**
	 * Stored as text, so callers must parse it before doing arithmetic.
	 */
	private String surplusCount;
	private String mobile;

	/**
	 * The list is held by reference, and setParamList does not copy it.
	 */
	private List<ParamList> paramList;
	
	
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getRealStatus() {
		return realStatus;
	}
	public void setRealStatus(String realStatus) {
		this.realStatus = realStatus;
	}
	public String getPrinterId() {
		return printerId;
	}
	public void setPrinterId(String printerId) {
		this.printerId = printerId;
	}
	public String getPrinterName() {
		return printerName;
	}
	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}
	public String getPrinterCode() {
		return printerCode;
	}
	public void setPrinterCode(String printerCode) {
		this.printerCode = printerCode;
	}
	public String getPrintDevSn() {
		return printDevSn;
	}
	public void setPrintDevSn(String printDevSn) {
		this.printDevSn = printDevSn;
	}
	public String getPrinterIp() {
		return printerIp;
	}
	public void setPrinterIp(String printerIp) {
		this.printerIp = printerIp;
	}
	public String getPrintType() {
		return printType;
	}
	public void setPrintType(String printType) {
		this.printType = printType;
	}
	public String getPrinterStatus() {
		return printerStatus;
	}
	public void setPrinterStatus(String printerStatus) {
		this.printerStatus = printerStatus;
	}
	public List<ParamList> getParamList() {
		return paramList;
	}
	public void setParamList(List<ParamList> paramList) {
		this.paramList = paramList;
	}
	public String getSurplusCount() {
		return surplusCount;
	}
	public void setSurplusCount(String surplusCount) {
		this.surplusCount = surplusCount;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
}
