package com.obletix.eprint.entity;

import java.io.Serializable;

/** 
* @ClassName: ContinuePrintOrder 
* @Description: 继续打印打印订单类
*/
public class ContinuePrintOrder extends BaseRes implements Serializable {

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
	
}
