/*
 * Lists order states from unpaid through printed to cancelled, each with a digit code "1" to "4"
 * and a display text. It finds one by text or code, returning null when none match. Every constant
 * has a null parent.
 */
package com.obletix.eprint.entity.enums;

import com.obletix.eprint.scanning.StringUtils;

import java.io.Serializable;

/**
 * 订单状态
 * 
 * 
 */
public enum OrderStatusEnum implements Serializable {

	un_payment("1", "未支付", null),
	/** 待打印 */
	un_print("2", "未打印", null),
	/** 完成打印 */
	finish_order("3", "已完成", null),
	/** 取消等情况的订单 */
	cancel_order("4", "已取消", null);
	private final String no; // 对应编号
	private final String des; // 描述(显示用)
	private final Enum parent; // 父节点

	private OrderStatusEnum(String no, String des, Enum parent) {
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
	public static OrderStatusEnum getByDescription(String des) {
		if (StringUtils.isNull(des)) {
			return null;
		} else {
			for (OrderStatusEnum menum : OrderStatusEnum.values()) {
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
	public static OrderStatusEnum getByNo(String no) {
		// Codes are strings, so getByNo("2") returns un_print but "02" returns null; input that
		// StringUtils.isNull rejects returns null before the scan.
		if (StringUtils.isNull(no)) {
			return null;
		} else {
			for (OrderStatusEnum menum : OrderStatusEnum.values()) {
				if (menum.getNo().equals(no)) {
					return menum;
				}
			}
			return null;
		}
	}
}
