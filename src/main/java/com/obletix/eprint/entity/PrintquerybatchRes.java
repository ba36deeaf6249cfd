/*
 * Carries the result of a batch print query on top of BaseRes: the batch order number and sizes,
 * requested and printed page, surface and paper counts, amounts and a status. Every value is a
 * String that is stored and returned unchanged. Comparing requested with printed counts, or total
 * with paid amounts, is left to the caller.
 */
package com.obletix.eprint.entity;

public class PrintquerybatchRes extends BaseRes {
	/**
	 * Fixed serialization version for this response type.
	 */
	private static final long serialVersionUID = 5072544994292584924L;

	private String batchPrintOrderNo;
	private String batchCount;
	/**
	 * These requested counts pair with printedPage, printedSurface and printedPapers below, which
	 * the class keeps as separate fields with no check between them.
	 */
	private String printPage;
	private String printSurface;
	private String printPapers;
	
	/**
	 * 总金额
	 */
	private String totalAmount;
	
	private String status;
	
	private String paidAmount;
	
	private String batchSuccessCount;
	
	private String printedPage;
	private String printedSurface;
	
	
	public String getBatchPrintOrderNo() {
		return batchPrintOrderNo;
	}
	public void setBatchPrintOrderNo(String batchPrintOrderNo) {
		this.batchPrintOrderNo = batchPrintOrderNo;
	}
	public String getBatchCount() {
		return batchCount;
	}
	public void setBatchCount(String batchCount) {
		this.batchCount = batchCount;
	}
	public String getPrintPage() {
		return printPage;
	}
	public void setPrintPage(String printPage) {
		this.printPage = printPage;
	}
	public String getPrintSurface() {
		return printSurface;
	}
	public void setPrintSurface(String printSurface) {
		this.printSurface = printSurface;
	}

	
	public String getPrintPapers() {
		return printPapers;
	}
	public void setPrintPapers(String printPapers) {
		this.printPapers = printPapers;
	}
	public String getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPaidAmount() {
		return paidAmount;
	}
	public void setPaidAmount(String paidAmount) {
		this.paidAmount = paidAmount;
	}
	public String getBatchSuccessCount() {
		return batchSuccessCount;
	}
	public void setBatchSuccessCount(String batchSuccessCount) {
		this.batchSuccessCount = batchSuccessCount;
	}
	public String getPrintedPage() {
		return printedPage;
	}
	public void setPrintedPage(String printedPage) {
		this.printedPage = printedPage;
	}
	public String getPrintedSurface() {
		return printedSurface;
	}
	public void setPrintedSurface(String printedSurface) {
		this.printedSurface = printedSurface;
	}
	public String getPrintedPapers() {
		return printedPapers;
	}
	public void setPrintedPapers(String printedPapers) {
		this.printedPapers = printedPapers;
	}
	/**
	 * Declared after its accessors. Java field order does not affect access, so getPrintedPapers
	 * and setPrintedPapers work on this field like the others.
	 */
	private String printedPapers;
	
	
}
