/*
 * Lists print methods, by copy and by sheet, with codes "A" and "B" and display texts. It finds
 * one by Java name, text or code, returning null when none match.
 */
package com.obletix.eprint.entity.enums;

import com.obletix.eprint.scanning.StringUtils;

/**
 * 打印方式
 * 
 * 
 */
public enum PrintMethodEnum {
	A("A","按份打印"), 
	B("B","按张打印");

	private final String no; // 对应编号
	private final String des; // 描述(显示用)

	private PrintMethodEnum(String no, String des) {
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

	public static PrintMethodEnum getByName(String name) {
		// Matches name(), the constant identifier. Each constant's name equals its code, so
		// getByName("B") and getByNo("B") both return B. A null name returns null.
		for (PrintMethodEnum yesNo : values()) {
			if (yesNo.name().equals(name)) {
				return yesNo;
			}
		}
		return null;
	}
	
	
	/**
	 * 根据描述，返回对应的枚举
	 */
	public static PrintMethodEnum getByDescription(String des) {
		// Exact equals on des after the StringUtils.isNull check.
		if (StringUtils.isNull(des)) {
			return null;
		} else {
			for (PrintMethodEnum menum : PrintMethodEnum.values()) {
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
	public static PrintMethodEnum getByNo(String no) {
		if (StringUtils.isNull(no)) {
			return null;
		} else {
			for (PrintMethodEnum menum : PrintMethodEnum.values()) {
				if (menum.getNo().equals(no)) {
					return menum;
				}
			}
			return null;
		}
	}
}
