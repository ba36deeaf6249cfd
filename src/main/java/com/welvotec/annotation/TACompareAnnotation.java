package com.welvotec.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记此属性参于所标记字段比较
 * <p><br/>如果在多个地方标记，比较时将按照标记顺序比较。注意：所有拥有同一顺序标记的属性都参于此属性的比较.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER,ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface TACompareAnnotation {
	
	/**
	 * 排序
	 */
	int sortFlag() default 0;
}
