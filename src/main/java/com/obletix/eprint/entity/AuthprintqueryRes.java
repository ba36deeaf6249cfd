package com.obletix.eprint.entity;

import java.util.List;

/** 
* @ClassName: AuthprintqueryRes 
* @Description: 认证打印查询返回结果类
*/
public class AuthprintqueryRes extends BaseRes {

	private static final long serialVersionUID = 5072544994292584924L;

	/** 认证打印订单号 */
    private String authPrintOrderNo;
    /** 终端编号 */
    private String printerCode;
    /** 打印总页数 */
    private String printTotalPage;
    /** 打印总金额 */
    private String printTotalAmount;
    /** 打印状态 */
    private String status;
    /** 已打印总页数 */
    private String printedTotalPage;
    /** 已打印总金额 */
    private String printedTotalAmount;
    /** 打印失败页 */
    private String printFailPage;
    /** 打印时间 */
    private String printDate;
    /** 已打印页数 */
    private String printedPage;
    /** 打印订单列表 */
    private List<ChildOrderList> printOrderList;
    /** 打印总数量 */
    private Integer printTotalCount;
    /** 已打印总数量 */
	private Integer printedTotalCount;

    
    /**
     * @return authPrintOrderNo
     */
	public String getAuthPrintOrderNo() {
		return authPrintOrderNo;
	}
	/**
     * @param authPrintOrderNo 要设置的 authPrintOrderNo
     */
	public void setAuthPrintOrderNo(String authPrintOrderNo) {
		this.authPrintOrderNo = authPrintOrderNo;
	}
	/**
     * @return printerCode
     */
	public String getPrinterCode() {
		return printerCode;
	}
	/**
     * @param printerCode 要设置的 printerCode
     */
	public void setPrinterCode(String printerCode) {
		this.printerCode = printerCode;
	}
	/**
     * @return printTotalPage
     */
	public String getPrintTotalPage() {
		return printTotalPage;
	}
	/**
     * @param printTotalPage 要设置的 printTotalPage
     */
	public void setPrintTotalPage(String printTotalPage) {
		this.printTotalPage = printTotalPage;
	}
	/**
     * @return printTotalAmount
     */
	public String getPrintTotalAmount() {
		return printTotalAmount;
	}
	/**
     * @param printTotalAmount 要设置的 printTotalAmount
     */
	public void setPrintTotalAmount(String printTotalAmount) {
		this.printTotalAmount = printTotalAmount;
	}
	/**
     * @return status
     */
	public String getStatus() {
		return status;
	}
	/**
     * @param status 要设置的 status
     */
	public void setStatus(String status) {
		this.status = status;
	}
	/**
     * @return printedTotalPage
     */
	public String getPrintedTotalPage() {
		return printedTotalPage;
	}
	/**
     * @param printedTotalPage 要设置的 printedTotalPage
     */
	public void setPrintedTotalPage(String printedTotalPage) {
		this.printedTotalPage = printedTotalPage;
	}
	/**
     * @return printedTotalAmount
     */
	public String getPrintedTotalAmount() {
		return printedTotalAmount;
	}
	/**
     * @param printedTotalAmount 要设置的 printedTotalAmount
     */
	public void setPrintedTotalAmount(String printedTotalAmount) {
		this.printedTotalAmount = printedTotalAmount;
	}
	/**
     * @return printFailPage
     */
	public String getPrintFailPage() {
		return printFailPage;
	}
	/**
     * @param printFailPage 要设置的 printFailPage
     */
	public void setPrintFailPage(String printFailPage) {
		this.printFailPage = printFailPage;
	}
	/**
     * @return printDate
     */
	public String getPrintDate() {
		return printDate;
	}
	/**
     * @param printDate 要设置的 printDate
     */
	public void setPrintDate(String printDate) {
		this.printDate = printDate;
	}
	/**
     * @return printedPage
     */
	public String getPrintedPage() {
		return printedPage;
	}
	/**
     * @param printedPage 要设置的 printedPage
     */
	public void setPrintedPage(String printedPage) {
		this.printedPage = printedPage;
	}
	/**
     * @return printOrderList
     */
	public List<ChildOrderList> getPrintOrderList() {
		return printOrderList;
	}
	/**
     * @param printOrderList 要设置的 printOrderList
     */
	public void setPrintOrderList(List<ChildOrderList> printOrderList) {
		this.printOrderList = printOrderList;
	}
	/**
     * @return printTotalCount
     */
	public Integer getPrintTotalCount() {
		return printTotalCount;
	}
	/**
     * @param printTotalCount 要设置的 printTotalCount
     */
	public void setPrintTotalCount(Integer printTotalCount) {
		this.printTotalCount = printTotalCount;
	}
	/**
     * @return printedTotalCount
     */
	public Integer getPrintedTotalCount() {
		return printedTotalCount;
	}
	/**
     * @param printedTotalCount 要设置的 printedTotalCount
     */
	public void setPrintedTotalCount(Integer printedTotalCount) {
		this.printedTotalCount = printedTotalCount;
	}

}
