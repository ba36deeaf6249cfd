/*
 * Lists printer kinds with two-digit codes "00" to "02" and display texts. getByNo finds one by
 * code and returns null when none match. Every constant has a null parent.
 */
package com.obletix.eprint.entity.enums;

import com.obletix.eprint.scanning.StringUtils;

import java.io.Serializable;

/**
 * 打印机类型
 * 
 * 
 */
public enum PrintModelEnum implements Serializable {
	/** 00本地 */
	LOCAL("00", "本地", null),
	/** 01可升级 */
	XL("01", "可升级", null),
	/** 02强制升级 */
	XC("02", "强制升级", null);
	private final String no; // 对应编号
	private final String des; // 描述(显示用)
	private final Enum parent; // 父节点

	private PrintModelEnum(String no, String des, Enum parent) {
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
	 * 根据No，返回对应的枚举
	 */
	public static PrintModelEnum getByNo(String no) {
		// Codes keep their leading zero, so "01" returns XL but "1" returns null; input that
		// StringUtils.isNull rejects returns null first.
		if (StringUtils.isNull(no)) {
			return null;
		} else {
			for (PrintModelEnum menum : PrintModelEnum.values()) {
				if (menum.getNo().equals(no)) {
					return menum;
				}
			}
			return null;
		}
	}
}
