/*
 * Extends OrderList with print-order figures: an order number, amounts kept as strings, and page
 * and surface counts kept as Integer, each with a plain getter and setter.
 */
package com.obletix.eprint.entity;

public class OrderExt extends OrderList {

	private String printOrderNo;
	/**
	 * Amounts are stored as text, so any arithmetic needs the caller to parse them, and nothing
	 * here checks their format.
	 */
	private String totalAmount;
	/**
	 * Integer rather than int, so these counts are null when never set, and unboxing them into an
	 * int would then throw.
	 */
	private Integer printSurface;
	private String status;
	private Integer printedPage;
	private Integer printedSurface;
	private String paidAmount;
	public String getPrintOrderNo() {
		return printOrderNo;
	}
	public void setPrintOrderNo(String printOrderNo) {
		this.printOrderNo = printOrderNo;
	}
	public String getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	public Integer getPrintSurface() {
		return printSurface;
	}
	public void setPrintSurface(Integer printSurface) {
		this.printSurface = printSurface;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Integer getPrintedPage() {
		return printedPage;
	}
	public void setPrintedPage(Integer printedPage) {
		this.printedPage = printedPage;
	}
	public Integer getPrintedSurface() {
		return printedSurface;
	}
	public void setPrintedSurface(Integer printedSurface) {
		this.printedSurface = printedSurface;
	}
	public String getPaidAmount() {
		return paidAmount;
	}
	public void setPaidAmount(String paidAmount) {
		this.paidAmount = paidAmount;
	}
	
}
