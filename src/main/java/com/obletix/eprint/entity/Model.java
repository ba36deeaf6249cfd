/*
 * A one-element array, so callers index 0 for the only heading.
 */
package com.obletix.eprint.entity;

/**
 * 会员分组选择页的分组标题
 */
public class Model {

	public static final String[] EXPANDABLE_GRIDVIEW_TXT = { "会员分组" };

}
