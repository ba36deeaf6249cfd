/*
 * Lists duplex modes as int codes 0 to 2 with display texts, and finds a constant by text or code,
 * returning null when none match.
 */
package com.obletix.eprint.entity.enums;

import com.obletix.eprint.scanning.StringUtils;

import java.io.Serializable;

/**
 * 双面方式
 * 
 * 
 * 
 */

public enum DuplexModeEnum implements Serializable {

	SIMPLEX(0, "单面", null),
	DUPLEX_Horizontal(1, "单面横行", null),
	DUPLEXTOP_vertical(2, "单面纵向", null);

	private final int no; // 对应编号
	private final String des; // 描述(显示用)
	private final Enum parent; // 父节点

	private DuplexModeEnum(int no, String des, Enum parent) {
		this.no = no;
		this.des = des;
		this.parent = parent;
	}

	/**
	 * 获取字段对应编号
	 */
	public int getNo() {

		return no;
	}

	

	/**
	 * 获取字段对应描述
	 */
	public String getDes() {

		return des;
	}

	/**
	 * 获取父栏目
	 */
	public Enum getParent() {

		return parent;
	}

	/**
	 * 根据描述，返回对应的枚举
	 */
	public static DuplexModeEnum getByDescription(String des) {
		// Exact equals on des; input that StringUtils.isNull rejects returns null without
		// scanning.
		if (StringUtils.isNull(des)) {
			return null;
		} else {
			for (DuplexModeEnum menum : DuplexModeEnum.values()) {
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
	public static DuplexModeEnum getByNo(int no) {

		// An int needs no null check; any code outside 0 to 2, such as 3, falls through to null.
		for (DuplexModeEnum menum : DuplexModeEnum.values()) {
			if (menum.getNo() == no) {
				return menum;
			}
		}
		return null;
	}
}
