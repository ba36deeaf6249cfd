/*
 * Carries the result of a print-amount calculation: page, surface and paper counts as ints; price
 * and fee figures as strings next to a currency code; and a success flag with error code, error
 * message and a sign string. Every member is a direct field read or write, with no derivation,
 * rounding or validation between fields.
 */
package com.obletix.eprint.entity;

public class GetPrintAmountResponseVo {
	
	/**
	 * Unset int counts read as 0, while the unset string amounts below read as null.
	 */
	private int printPage;            //打印页数
	private int printSurface;         //打印面数
	private String currencyCode;      //货币简码
	private int printPapers;          //打印张数
	/**
	 * Monetary values stay strings here, so any decimal or currency arithmetic happens outside
	 * this class.
	 */
	private String printPrice;        //打印单价
	private String totalPrintFee;     //打印总费用
	private String totalCopyrightFee; //版权总费用
	private String totalAmount;       //总金额
	/**
	 * Starts as true, so a new instance reports success until setSuccess(false) is called. A
	 * failure must clear this flag explicitly as well as setting errorCode and errorMsg.
	 */
	private boolean success = true;   //返回状态标志    true 成功，false 失败
	private String errorCode;         //错误编码
	private String errorMsg;          //错误信息
	private String signStr;
	
	public int getPrintPage() {
		return printPage;
	}
	public void setPrintPage(int printPage) {
		this.printPage = printPage;
	}
	public int getPrintSurface() {
		return printSurface;
	}
	public void setPrintSurface(int printSurface) {
		this.printSurface = printSurface;
	}
	public String getCurrencyCode() {
		return currencyCode;
	}
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	public int getPrintPapers() {
		return printPapers;
	}
	public void setPrintPapers(int printPapers) {
		this.printPapers = printPapers;
	}
	public String getPrintPrice() {
		return printPrice;
	}
	public void setPrintPrice(String printPrice) {
		this.printPrice = printPrice;
	}
	public String getTotalPrintFee() {
		return totalPrintFee;
	}
	public void setTotalPrintFee(String totalPrintFee) {
		this.totalPrintFee = totalPrintFee;
	}
	public String getTotalCopyrightFee() {
		return totalCopyrightFee;
	}
	public void setTotalCopyrightFee(String totalCopyrightFee) {
		this.totalCopyrightFee = totalCopyrightFee;
	}
	public String getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public String getSignStr() {
		return signStr;
	}
	public void setSignStr(String signStr) {
		this.signStr = signStr;
	}
	

}
