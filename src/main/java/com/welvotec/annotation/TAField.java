/*
 * Runtime annotation on a field or method that gives a name and a default value as strings, both
 * empty unless set.
 */
package com.welvotec.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface TAField {

	/**字段名称*/
	String name() default "";

	/**默认值*/
	String defaultValue() default "";
}
