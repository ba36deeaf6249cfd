/*
 * Lists paper types, an image type with code "0" and A4 with "1", and finds one by display text or
 * code, returning null when none match.
 */
package com.obletix.eprint.entity.enums;

import com.obletix.eprint.scanning.StringUtils;

import java.io.Serializable;

/**
 * 纸张类型
 * 
 * 
 */
public enum PaperTypeEnum implements Serializable {
	img("0", "图片", null),
	A4("1", "A4", null);
	private final String no; // 对应编号
	private final String des; // 描述(显示用)
	private final Enum parent; // 父节点

	private PaperTypeEnum(String no, String des, Enum parent) {
		this.no = no;
		this.des = des;
		this.parent = parent;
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
	 * 获取父栏目
	 */
	public Enum getParent() {

		return parent;
	}

	/**
	 * 根据描述，返回对应的枚举
	 */
	public static PaperTypeEnum getByDescription(String des) {
		// Exact equals on des, so "A4" matches but "a4" returns null; input that
		// StringUtils.isNull rejects returns null first.
		if (StringUtils.isNull(des)) {
			return null;
		} else {
			for (PaperTypeEnum menum : PaperTypeEnum.values()) {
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
	public static PaperTypeEnum getByNo(String no) {
		// The same scan on codes, so "1" returns A4.
		if (StringUtils.isNull(no)) {
			return null;
		} else {
			for (PaperTypeEnum menum : PaperTypeEnum.values()) {
				if (menum.getNo().equals(no)) {
					return menum;
				}
			}
			return null;
		}
	}
}
