package com.obletix.eprint.entity;

import java.io.Serializable;
import java.util.List;

/** 
* @ClassName: ChildOrderList 
* @Description: 打印子订单列表
*/
public class ChildOrderList implements Serializable {

	private static final long serialVersionUID = -1644567589729709372L;
	/**
     * 自助打印订单号
     */
    private String printOrderNo;

    /**
     * 会员代码
     */
    private String memberCode;
    
    /**
     * 会员姓名
     */
    private String memberName;

    /**
     * 订单金额
     */
    private String orderAmount;

    /**
     * 已支付金额
     */
    private String paidAmount;
    
    /**
     * 打印页数
     */
    private String printPage;
    
    /**
     * 已打印页数
     */
    private String printedPage;
    
    /** 终端编号 */
    private String printerCode;
    
    /** 打印终端名称 */
    private String printerName;

    /**
     * 订单支付状态，0-新建，1-成功2-失败3-支付中4-排队中5-打印中6-异常，7-部分失败
     */
    private String status;
    /**
     * 打印方式，0-定点打印1-自由打印
     */
    private String printMethod;

    /**
     * 出帐方式，0-授权扣费1-现场扣费
     */
    private String billingMethod;
    /**
     * 子订单明细
     */
    private List<OrderItem> printItemList;

	/**
     * @return printOrderNo
     */
	public String getPrintOrderNo() {
		return printOrderNo;
	}
	/**
     * @param printOrderNo 要设置的 printOrderNo
     */
	public void setPrintOrderNo(String printOrderNo) {
		this.printOrderNo = printOrderNo;
	}
	/**
     * @return memberCode
     */
	public String getMemberCode() {
		return memberCode;
	}
	/**
     * @param memberCode 要设置的 memberCode
     */
	public void setMemberCode(String memberCode) {
		this.memberCode = memberCode;
	}
	/**
     * @return memberName
     */
	public String getMemberName() {
		return memberName;
	}
	/**
     * @param memberName 要设置的 memberName
     */
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	/**
     * @return orderAmount
     */
	public String getOrderAmount() {
		return orderAmount;
	}
	/**
     * @param orderAmount 要设置的 orderAmount
     */
	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}
	/**
     * @return printPage
     */
	public String getPrintPage() {
		return printPage;
	}
	/**
     * @param printPage 要设置的 printPage
     */
	public void setPrintPage(String printPage) {
		this.printPage = printPage;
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
     * @return paidAmount
     */
	public String getPaidAmount() {
		return paidAmount;
	}
	/**
     * @param paidAmount 要设置的 paidAmount
     */
	public void setPaidAmount(String paidAmount) {
		this.paidAmount = paidAmount;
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
     * @return printItemList
     */
	public List<OrderItem> getPrintItemList() {
		return printItemList;
	}
	/**
     * @param printItemList 要设置的 printItemList
     */
	public void setPrintItemList(List<OrderItem> printItemList) {
		this.printItemList = printItemList;
	}
	/**
     * @return printMethod
     */
	public String getPrintMethod() {
		return printMethod;
	}
	/**
     * @param printMethod 要设置的 printMethod
     */
	public void setPrintMethod(String printMethod) {
		this.printMethod = printMethod;
	}
	/**
     * @return billingMethod
     */
	public String getBillingMethod() {
		return billingMethod;
	}
	/**
     * @param billingMethod 要设置的 billingMethod
     */
	public void setBillingMethod(String billingMethod) {
		this.billingMethod = billingMethod;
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
     * @return printerName
     */
	public String getPrinterName() {
		return printerName;
	}
	/**
     * @param printerName 要设置的 printerName
     */
	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

}
