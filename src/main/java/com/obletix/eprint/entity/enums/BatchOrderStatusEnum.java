/*
 * Maps batch-order print states to one-letter codes and display texts, with lookups by either that
 * return null when nothing matches. Every constant has a null parent.
 */
package com.obletix.eprint.entity.enums;

import com.obletix.eprint.scanning.StringUtils;

import java.io.Serializable;

/**
 * 批量订单打印状态
 *
 *
 */
public enum BatchOrderStatusEnum implements Serializable {
	N("N", "未打印", null),
	I("I", "打印中", null),
	S("S", "打印成功", null),
	F("F", "打印失败", null);
	private final String no; // 对应编号
	private final String des; // 描述(显示用)
	private final Enum parent; // 父节点

	private BatchOrderStatusEnum(String no, String des, Enum parent) {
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
	public static BatchOrderStatusEnum getByDescription(String des) {
		// Linear scan with exact, case-sensitive equals; input that StringUtils.isNull rejects
		// returns null before the scan.
		if (StringUtils.isNull(des)) {
			return null;
		} else {
			for (BatchOrderStatusEnum menum : BatchOrderStatusEnum.values()) {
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
	public static BatchOrderStatusEnum getByNo(String no) {
		// Same scan on the code, so "S" returns S while "s" returns null.
		if (StringUtils.isNull(no)) {
			return null;
		} else {
			for (BatchOrderStatusEnum menum : BatchOrderStatusEnum.values()) {
				if (menum.getNo().equals(no)) {
					return menum;
				}
			}
			return null;
		}
	}
}
