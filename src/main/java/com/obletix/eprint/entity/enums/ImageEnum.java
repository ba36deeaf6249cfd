/*
 * Lists image sizes, each with a file name and display text. getByName finds one by its constant
 * identifier and returns null for an unknown or null name.
 */
package com.obletix.eprint.entity.enums;

/**
 * 图片规格
 * 
 */
public enum ImageEnum {
	source("source.", "原图"), large("large.jpg", "大图"), medium("medium.jpg", "中图"), thumbnail("thumbnail.jpg", "小图");

	// 成员变量
	private final String url;
	private final String description;

	// 构造方法
	private ImageEnum(String url, String description) {
		this.url = url;
		this.description = description;
	}
	// 普通方法

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * 根据name，返回对应的枚举
	 */

	public static ImageEnum getByName(String name) {
		// For example, "large" returns large, whose url is "large.jpg".
		for (ImageEnum yesNo : values()) {
			if (yesNo.name().equals(name)) {
				return yesNo;
			}
		}
		return null;
	}
}
