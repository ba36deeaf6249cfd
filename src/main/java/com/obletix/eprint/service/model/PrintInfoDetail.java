/*
 * Carries print-service parameters as a Serializable bean: order number, QR code value, printer
 * IP, duplex mode and a bound-print flag, each with a plain getter and setter.
 */
package com.obletix.eprint.service.model;

import java.io.Serializable;

/**
 * 打印服务传参
 */
public class PrintInfoDetail implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = -395516243305287061L;

	/** 订单号 */
	private String orderNo;
	/** 二维码标识 */
	private String authCode;
	/** 打印机IP */
	private String ip;
	/** 双面模式 */
	private int mduplexMode;
	/** 是否绑定打印 */
	private boolean bandPrint;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getMduplexMode() {
		return mduplexMode;
	}

	public void setMduplexMode(int mduplexMode) {
		this.mduplexMode = mduplexMode;
	}

	public boolean isBandPrint() {
		return bandPrint;
	}

	public void setBandPrint(boolean bandPrint) {
		this.bandPrint = bandPrint;
	}

}
