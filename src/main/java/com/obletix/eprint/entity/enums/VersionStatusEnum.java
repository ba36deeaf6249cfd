/*
 * Maps version statuses to their two-character codes; NO maps to "00".
 */
package com.obletix.eprint.entity.enums;

/**
 * 版本状态
 * 
 */
public enum VersionStatusEnum {
	/** 00无需升级 */
	NO("00");
	private final String no; // 对应编号

	private VersionStatusEnum(String no) {
		this.no = no;
	}

	/**
	 * 获取字段对应编号
	 */
	public String getNo() {

		return no;
	}
}
