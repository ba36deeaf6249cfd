package com.external.utils;

import android.view.View;

/**
 * 实现FooterView与HeaderView的实体类
 */
public class FixedViewInfo {
	
    /** 视图对象*/
    public View view;
    /** 数据*/
    public Object data;
    /** 是否可选中*/
    public boolean isSelectable;
}
