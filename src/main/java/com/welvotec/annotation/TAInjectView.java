package com.welvotec.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入控件
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TAInjectView {

	/**
	 * 控件ID
	 */
	int id() default -1;

	/**
	 * 绑定点击事件
	 */
	String click() default "";

	/**
	 * 绑定长按事件
	 */
	String longClick() default "";

	/**
	 * 绑定Touch事件
	 */
	String Touch() default "";
	
	/**
	 * 绑定键盘事件
	 */
	String key() default "";
	
	/**
	 * 绑定焦点变化事件
	 */
	String focuschange()default "";

}
