/*
 * Result of the library category query, adding the category list to the status fields inherited
 * from BaseRes.
 */
package com.obletix.eprint.entity;

import java.util.List;

/**
 * 图书馆分类查询返回结果
 */
public class QueryClassesRes extends BaseRes {

	private static final long serialVersionUID = -838217476305549563L;

	/** 分类列表 */
	private List<ClassInfo> classList;

	public List<ClassInfo> getClassList() {
		return classList;
	}

	public void setClassList(List<ClassInfo> classList) {
		this.classList = classList;
	}

}
