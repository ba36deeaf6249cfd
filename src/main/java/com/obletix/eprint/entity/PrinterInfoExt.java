/*
 * Holds one printer's descriptive data together with its sales figures for the day, the month and
 * all time, as a plain bean that is filled and read through its getters and setters. Every figure,
 * amounts and counts included, is kept as a String, so no parsing, rounding or summing happens
 * here and callers must convert values themselves. Nothing is computed or checked between fields,
 * and each setter stores exactly what it is given, null included.
 */
package com.obletix.eprint.entity;

import com.xiaoma.atm.core.vo.model.PrinterPrice;

import java.util.Date;
import java.util.List;

public class PrinterInfoExt
{
    private static final long serialVersionUID = 1L;

    private String printerCode;
    
    private String printerName;

    private String printerType;
    
    private String printerdevSn;

    private String printerStatus;
    
    /**
     * Coordinates are stored as text, so their format and range are whatever the caller supplies.
     */
    private String longitude;
    
    private String latitude;
    
    private String wifiSsid;
    
    /**
     * Held as a plain String and returned unchanged by getWifiPassword.
     */
    private String wifiPassword;
    
    private String ip;

    /**
     * Day, month and total figures follow the same pattern of amount, order count and page count,
     * and each is kept separately with no link between them.
     */
    private String dayAmount;
    
    private String dayOrderCount;
    
    private String dayPageCount;

    /**
     * The list reference is stored as given, so changes made through it after setPriceList are
     * visible to every holder of this object.
     */
    private List<PrinterPrice> priceList;
    /**
     * 月相关数据
     */
    private String monthAmount;
    private String monthOrderCount;
    private String monthPageCount;
    /**
     * 总相关数据
     */
    private String totalAmount;
    private String totalOrderCount;
    private String totalPageCount;
    
    /**
     * This is the only Date-typed field. The getter and setter pass the same Date object, so
     * mutating that object changes this bean's value.
     */
    private Date createTime;
    
    private String address;

	public String getPrinterCode() {
		return printerCode;
	}

	public void setPrinterCode(String printerCode) {
		this.printerCode = printerCode;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public String getPrinterType() {
		return printerType;
	}

	public void setPrinterType(String printerType) {
		this.printerType = printerType;
	}

	public String getPrinterdevSn() {
		return printerdevSn;
	}

	public void setPrinterdevSn(String printerdevSn) {
		this.printerdevSn = printerdevSn;
	}

	public String getPrinterStatus() {
		return printerStatus;
	}

	public void setPrinterStatus(String printerStatus) {
		this.printerStatus = printerStatus;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getWifiSsid() {
		return wifiSsid;
	}

	public void setWifiSsid(String wifiSsid) {
		this.wifiSsid = wifiSsid;
	}

	public String getWifiPassword() {
		return wifiPassword;
	}

	public void setWifiPassword(String wifiPassword) {
		this.wifiPassword = wifiPassword;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getDayOrderCount() {
		return dayOrderCount;
	}

	public void setDayOrderCount(String dayOrderCount) {
		this.dayOrderCount = dayOrderCount;
	}

	public List<PrinterPrice> getPriceList() {
		return priceList;
	}

	public void setPriceList(List<PrinterPrice> priceList) {
		this.priceList = priceList;
	}

	public String getDayAmount() {
		return dayAmount;
	}

	public void setDayAmount(String dayAmount) {
		this.dayAmount = dayAmount;
	}

	public String getDayPageCount() {
		return dayPageCount;
	}

	public void setDayPageCount(String dayPageCount) {
		this.dayPageCount = dayPageCount;
	}


	/**
	 * Assigns dayPageCount, the same field that setDayPageCount writes, and changes none of the
	 * month or total fields.
	 */
	public void Total(String dayPageCount) {
		this.dayPageCount = dayPageCount;
	}

	public String getMonthOrderCount() {
		return monthOrderCount;
	}

	public void setMonthOrderCount(String monthOrderCount) {
		this.monthOrderCount = monthOrderCount;
	}

	public String getMonthAmount() {
		return monthAmount;
	}

	public void setMonthAmount(String monthAmount) {
		this.monthAmount = monthAmount;
	}

	public String getMonthPageCount() {
		return monthPageCount;
	}

	public void setMonthPageCount(String monthPageCount) {
		this.monthPageCount = monthPageCount;	
	}

	public String getTotalOrderCount() {
		return totalOrderCount;
	}

	public void setTotalOrderCount(String totalOrderCount) {
		this.totalOrderCount = totalOrderCount;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getTotalPageCount() {
		return totalPageCount;
	}

	public void setTotalPageCount(String totalPageCount) {
		this.totalPageCount = totalPageCount;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
    
	

}
