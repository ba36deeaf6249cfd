/*
 * Stand-in (replacement) for the KJFrame library's view-binding annotation: the field gets the view
 * with this id once the activity's layout is set (see KJFrameActivity).
 */
package org.kymjs.kjframe.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindView {
	int id();
}
