package com.obletix.eprint.entity;

import java.util.List;

/** 
* @ClassName: AuthprintcontinueRes 
* @Description: 例外处理继续操作类
*/
public class AuthprintcontinueRes extends BaseRes {

	private static final long serialVersionUID = 5072544994292584924L;

	/** 认证打印订单号 */
    private String authPrintOrderNo;
    /** 二维码标识 */
    private String authCode;
    /** 打印订单列表 */
    private List<ContinuePrintOrder> printOrderDetails;
    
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
     * @return authCode
     */
	public String getAuthCode() {
		return authCode;
	}
	/**
     * @param authCode 要设置的 authCode
     */
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
	/**
     * @return printOrderDetails
     */
	public List<ContinuePrintOrder> getPrintOrderDetails() {
		return printOrderDetails;
	}
	/**
     * @param printOrderDetails 要设置的 printOrderDetails
     */
	public void setPrintOrderDetails(List<ContinuePrintOrder> printOrderDetails) {
		this.printOrderDetails = printOrderDetails;
	}

}
