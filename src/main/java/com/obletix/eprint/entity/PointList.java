/*
 * Print point bean with a name, latitude and longitude as strings, and its list of PrinterListOld
 * entries; the coordinates need parsing, e.g. with Double.parseDouble, before any distance work.
 */
package com.obletix.eprint.entity;

import java.util.List;

/**
 * 打印点
 */
public class PointList {

	/** 打印点名称 */
	private String pointName;
	/** 纬度 */
	private String lat;
	/** 经度 */
	private String lon;
	/** 打印机列表 */
	private List<PrinterListOld> printerList;

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public List<PrinterListOld> getPrinterList() {
		return printerList;
	}

	public void setPrinterList(List<PrinterListOld> printerList) {
		this.printerList = printerList;
	}

}
