/*
 * Lists print file types, image and PDF, each with a code and display text, and finds one by text
 * or code, returning null when none match.
 */
package com.obletix.eprint.entity.enums;

import com.obletix.eprint.scanning.StringUtils;

import java.io.Serializable;

/**
 * 打印文件类型
 * 
 * 
 */
public enum PrintFileTypeEnum implements Serializable {
	/** 图片 */
	IMG("IMG", "图片", null),
	/** PDF */
	PDF("PDF", "PDF", null);
	private final String no; // 对应编号
	private final String des; // 描述(显示用)
	private final Enum parent; // 父节点

	private PrintFileTypeEnum(String no, String des, Enum parent) {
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
	public static PrintFileTypeEnum getByDescription(String des) {
		// For PDF the code and the text are both "PDF", so either lookup finds it. Matching is
		// case-sensitive, so "pdf" returns null from both.
		if (StringUtils.isNull(des)) {
			return null;
		} else {
			for (PrintFileTypeEnum menum : PrintFileTypeEnum.values()) {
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
	public static PrintFileTypeEnum getByNo(String no) {
		// Input that StringUtils.isNull rejects returns null before the scan.
		if (StringUtils.isNull(no)) {
			return null;
		} else {
			for (PrintFileTypeEnum menum : PrintFileTypeEnum.values()) {
				if (menum.getNo().equals(no)) {
					return menum;
				}
			}
			return null;
		}
	}
}
