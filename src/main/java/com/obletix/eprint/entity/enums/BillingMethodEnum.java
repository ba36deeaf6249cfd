/*
 * Lists billing methods, each with a code and display text, and finds a constant by Java name,
 * text or code, returning null when none match.
 */
package com.obletix.eprint.entity.enums;

import com.obletix.eprint.scanning.StringUtils;

/**
 * 计费方式
 * 
 * 
 */
public enum BillingMethodEnum {
	A("A","按张计费"), 
	B("B","按页计费");

	private final String no; // 对应编号
	private final String des; // 描述(显示用)

	private BillingMethodEnum(String no, String des) {
		this.no = no;
		this.des = des;
	}

	/**
	 * 获取字段对应编号
	 */
	public String getNo() {

		return no;
	}

	/**
	 * 获取字段对应描述
	 */
	public String getDes() {

		return des;
	}

	/**
	 * 根据name，返回对应的枚举
	 */

	public static BillingMethodEnum getByName(String name) {
		// Compares against name(), the constant identifier, not no. Here both are "A" and "B", so
		// getByName and getByNo agree. A null name matches nothing and returns null.
		for (BillingMethodEnum yesNo : values()) {
			if (yesNo.name().equals(name)) {
				return yesNo;
			}
		}
		return null;
	}
	
	
	/**
	 * 根据描述，返回对应的枚举
	 */
	public static BillingMethodEnum getByDescription(String des) {
		if (StringUtils.isNull(des)) {
			return null;
		} else {
			for (BillingMethodEnum menum : BillingMethodEnum.values()) {
				if (menum.getDes().equals(des)) {
					return menum;
				}
			}
			return null;
		}
	}

	/**
	 * 根据No，返回对应的枚举
	 */
	public static BillingMethodEnum getByNo(String no) {
		// Input that StringUtils.isNull rejects returns null before scanning.
		if (StringUtils.isNull(no)) {
			return null;
		} else {
			for (BillingMethodEnum menum : BillingMethodEnum.values()) {
				if (menum.getNo().equals(no)) {
					return menum;
				}
			}
			return null;
		}
	}
}
