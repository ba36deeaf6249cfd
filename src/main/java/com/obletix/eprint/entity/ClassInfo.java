/*
 * Serializable book category that nests subcategories in childList, forming a tree; the category
 * adapter treats a null or empty childList as a leaf and passes instances as Intent extras.
 */
package com.obletix.eprint.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 图书分类
 */
public class ClassInfo implements Serializable {

	private static final long serialVersionUID = 1842607329516730459L;

	/** 分类代码 */
	private String classCode;
	/** 分类名称 */
	private String className;
	/** 子分类 */
	private List<ClassInfo> childList;

	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public List<ClassInfo> getChildList() {
		return childList;
	}

	public void setChildList(List<ClassInfo> childList) {
		this.childList = childList;
	}

}
