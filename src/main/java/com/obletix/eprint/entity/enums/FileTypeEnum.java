/*
 * Lists upload file types with codes "1" and "2" and display texts, and finds a constant by text
 * or code, returning null when none match.
 */
package com.obletix.eprint.entity.enums;

import com.obletix.eprint.scanning.StringUtils;

import java.io.Serializable;

/**
 * 上传文件类型
 * 
 * 
 */
public enum FileTypeEnum implements Serializable {
	pdf("1", "pdf", null),
	img("2", "图片", null);
	private final String no; // 对应编号
	private final String des; // 描述(显示用)
	private final Enum parent; // 父节点

	private FileTypeEnum(String no, String des, Enum parent) {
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
	public static FileTypeEnum getByDescription(String des) {
		// For pdf the text equals the constant's name, so getByDescription("pdf") returns pdf,
		// while getByNo("pdf") returns null because its code is "1".
		if (StringUtils.isNull(des)) {
			return null;
		} else {
			for (FileTypeEnum menum : FileTypeEnum.values()) {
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
	public static FileTypeEnum getByNo(String no) {
		// Input that StringUtils.isNull rejects returns null before the scan over codes.
		if (StringUtils.isNull(no)) {
			return null;
		} else {
			for (FileTypeEnum menum : FileTypeEnum.values()) {
				if (menum.getNo().equals(no)) {
					return menum;
				}
			}
			return null;
		}
	}
}
