/*
 * Groups the printers of one print point with the point's name, address, coordinates and distance,
 * plus a flag for whether every printer in the group is shown.
 */
package com.obletix.eprint.entity;

import java.util.List;

/**
 * 打印机分组（打印点）
 */
public class PrinterGroup {

	/** 分组名称 */
	private String groupName;
	/** 地址 */
	private String address;
	/** 距离（米） */
	private String distance;
	/** 纬度 */
	private String latitude;
	/** 经度 */
	private String longitude;
	/** 打印机列表 */
	private List<PrinterList> printerList;
	/** 是否展开全部打印机 */
	private boolean createtype;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Distance in metres is kept as text, so it must be parsed before comparing or sorting
	 * numerically.
	 */
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * Latitude and longitude are strings as well and need parsing before use as numbers.
	 */
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public List<PrinterList> getPrinterList() {
		return printerList;
	}

	public void setPrinterList(List<PrinterList> printerList) {
		this.printerList = printerList;
	}

	/**
	 * createtype starts false, so a new group is not expanded until setCreatetype(true) is called.
	 */
	public boolean isCreatetype() {
		return createtype;
	}

	public void setCreatetype(boolean createtype) {
		this.createtype = createtype;
	}

}
