package com.obletix.eprint.entity;

import java.io.Serializable;

/** 
* @ClassName: BatchPrintOrder 
* @Description: 批次订单列表
*/
public class BatchPrintOrder implements Serializable {

	private static final long serialVersionUID = 8794892625253495039L;
	
	/** 批次打印订单号 */
    private String batchPrintOrderNo;
    
    /** 批次号总数 */
    private Integer batchCount;
    
    /** 批次订单总页数 */
    private Integer printPage;
    
    /** 批次订单总面数 */
    private Integer printSurface;
    
    /** 批次订单总张数 */
    private Integer printPapers;
    
    /** 批次订单总金额 */
    private String totalAmount;
    
    /** 支付状态，0-新建，1-成功 2-失败 3-支付中 4-排队中 5-打印中 */
	private String status;
	
	/** 已支付金额*/
	private String paidAmount;
    
    /** 批次号成功数  */
    private Integer batchSuccessCount;
    
    /** 批次订单已打印总页数 */
    private Integer printedPage;
    
    /** 批次订单已打印总面数 */
    private Integer printedSurface;
    
    /** 批次订单已打印总张数 */
    private Integer printedPapers;
    
    /**
     * @return batchPrintOrderNo
     */
	public String getBatchPrintOrderNo() {
		return batchPrintOrderNo;
	}

	/**
     * @param batchPrintOrderNo 要设置的 batchPrintOrderNo
     */
	public void setBatchPrintOrderNo(String batchPrintOrderNo) {
		this.batchPrintOrderNo = batchPrintOrderNo;
	}

	/**
     * @return batchCount
     */
	public Integer getBatchCount() {
		return batchCount;
	}

	/**
     * @param batchCount 要设置的 batchCount
     */
	public void setBatchCount(Integer batchCount) {
		this.batchCount = batchCount;
	}

	/**
     * @return printPage
     */
	public Integer getPrintPage() {
		return printPage;
	}

	/**
     * @param printPage 要设置的 printPage
     */
	public void setPrintPage(Integer printPage) {
		this.printPage = printPage;
	}

	/**
     * @return printSurface
     */
	public Integer getPrintSurface() {
		return printSurface;
	}

	/**
     * @param printSurface 要设置的 printSurface
     */
	public void setPrintSurface(Integer printSurface) {
		this.printSurface = printSurface;
	}

	/**
     * @return printPapers
     */
	public Integer getPrintPapers() {
		return printPapers;
	}

	/**
     * @param printPapers 要设置的 printPapers
     */
	public void setPrintPapers(Integer printPapers) {
		this.printPapers = printPapers;
	}

	/**
     * @return totalAmount
     */
	public String getTotalAmount() {
		return totalAmount;
	}

	/**
     * @param totalAmount 要设置的 totalAmount
     */
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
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
     * @return batchSuccessCount
     */
	public Integer getBatchSuccessCount() {
		return batchSuccessCount;
	}

	/**
     * @param batchSuccessCount 要设置的 batchSuccessCount
     */
	public void setBatchSuccessCount(Integer batchSuccessCount) {
		this.batchSuccessCount = batchSuccessCount;
	}

	/**
     * @return printedPage
     */
	public Integer getPrintedPage() {
		return printedPage;
	}

	/**
     * @param printedPage 要设置的 printedPage
     */
	public void setPrintedPage(Integer printedPage) {
		this.printedPage = printedPage;
	}

	/**
     * @return printedSurface
     */
	public Integer getPrintedSurface() {
		return printedSurface;
	}

	/**
     * @param printedSurface 要设置的 printedSurface
     */
	public void setPrintedSurface(Integer printedSurface) {
		this.printedSurface = printedSurface;
	}

	/**
     * @return printedPapers
     */
	public Integer getPrintedPapers() {
		return printedPapers;
	}

	/**
     * @param printedPapers 要设置的 printedPapers
     */
	public void setPrintedPapers(Integer printedPapers) {
		this.printedPapers = printedPapers;
	}
	
}
